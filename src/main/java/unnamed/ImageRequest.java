package unnamed;

/**
 * An image to load or download: its id (the base name of its file), the file name that gives the
 * extension, and the key reported when the download is done.
 */
public interface ImageRequest extends ImageSource {

    public String getId();

    public String getFile();

    public String getKey();
}
