/*
 * Reacts to system broadcasts. After a normal or quick boot it starts PingService with a "boot"
 * source extra. On connectivity or location provider changes it reads the current state and
 * rebroadcasts it as the app's own active or inactive intent.
 */
package com.renrolio.android.Lookoo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renrolio.android.Lookoo.intents.LocationIsActiveIntent;
import com.renrolio.android.Lookoo.intents.NetworkIsActiveIntent;

public class LookooBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context ctx, Intent intent) {
		// Without a context or an intent there is nothing to act on, so the call returns quietly.
		if (ctx == null || intent == null) {
			return;
		}
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || "android.intent.action.QUICKBOOT_POWERON".equals(intent.getAction())) {
			Intent anIntent = new Intent(ctx, PingService.class);
			anIntent.putExtra("source", "boot");
			ctx.startService(anIntent);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// A missing active network (null) counts as inactive, and so does a network that
			// exists but is not yet connected.
			boolean isActive = netInfo != null && netInfo.isConnected();
			ctx.sendBroadcast(new NetworkIsActiveIntent(isActive));
		} else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
			LocationManager locMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
			// Location counts as active when either the GPS or the network provider is enabled;
			// the non-short-circuit | queries both providers every time.
			boolean isActive = locMan.isProviderEnabled(LocationManager.GPS_PROVIDER) | locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER); 
			ctx.sendBroadcast(new LocationIsActiveIntent(isActive));
		} else if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
		} else if (Intent.ACTION_BATTERY_OKAY.equals(intent.getAction())) {
		}
	}

}
