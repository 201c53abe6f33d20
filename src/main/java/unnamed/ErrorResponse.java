package unnamed;

/** A response telling that a request failed, with the reason. */
public class ErrorResponse {
	private final String errorText;

	public ErrorResponse(String errorText) {
		this.errorText = errorText;
	}

	public String getErrorText() {
		return errorText;
	}
}
