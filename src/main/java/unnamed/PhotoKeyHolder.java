package unnamed;

/**
 * A list row holder whose image work runs under a key, so a recycled row can cancel it.
 */
public interface PhotoKeyHolder {

	public String getPhotoKey();
}
