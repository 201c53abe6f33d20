package unnamed;

/** The answer to a user's system command, with the label to show; the label may be null. */
public class UserSystemCommandResponse {
	private final String responseLabel;

	public UserSystemCommandResponse(String responseLabel) {
		this.responseLabel = responseLabel;
	}

	public String getResponseLabel() {
		return responseLabel;
	}
}
