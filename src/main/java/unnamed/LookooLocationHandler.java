package unnamed;

import android.location.Location;
import android.location.LocationManager;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.service.PingService;

/**
 * The app's location source: each new location goes to the device and user configs, to the sync
 * requests and to the long poll.
 */
public class LookooLocationHandler extends LocationQueryHandler {
	private final LocationUpdater updater;
	private final SyncEngine2 transport;
	private volatile PingService pingService;

	public LookooLocationHandler(LookooApplication app, LocationManager locationManager, LocationUpdater updater,
			SyncEngine2 transport) {
		super(app, locationManager, false);
		this.updater = updater;
		this.transport = transport;
	}

	public void setPingService(PingService pingService) {
		this.pingService = pingService;
	}

	@Override
	protected void onLocation(Location location) {
		updater.onLocationChanged(location);
		transport.setLocation(location);
		PingService service = pingService;
		if (service != null) {
			service.setLocation(location);
		}
	}
}
