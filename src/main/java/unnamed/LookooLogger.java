package unnamed;

import com.renrolio.android.Lookoo.service.PingService;

/**
 * The app's logger. Errors also go to the server with the next long poll of the bound PingService.
 */
public class LookooLogger extends Logger {
	private volatile PingService pingService;

	public void setPingService(PingService pingService) {
		this.pingService = pingService;
	}

	@Override
	protected void recordError(String text) {
		PingService service = pingService;
		if (service != null) {
			service.appendMessage(text);
		}
	}
}
