package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.renrolio.android.Lookoo.LookooApplication;

import java.util.List;

public abstract class LocationQueryHandler
{
  private final LookooApplication app;
  private final LocationManager locationManager;
  private ProviderListener listener = null;
  private boolean online = false;
  private Location lastLocation = null;


  
  class ProviderListener implements LocationListener
  {
    private final String provider;
    
    public ProviderListener(String provider)
    {
      this.provider = provider;
    }
    
    public String getProvider()
    {
      return provider;
    }

    
    @Override
    public void onLocationChanged(Location location)
    {
      app.getLogger().debug("LocationQueryHandler onLocationChanged "+provider+": "+location);
      lastLocation = location;
      onLocation(location);
    }
    
    @Override
    public void onProviderDisabled(String provider)
    {
      app.getLogger().info("LocationQueryHandler onProviderDisabled "+provider);
      requestUpdates();
    }
    
    @Override
    public void onProviderEnabled(String provider)
    {
      app.getLogger().info("LocationQueryHandler onProviderEnabled "+provider);
      requestUpdates();
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
      app.getLogger().debug("LocationQueryHandler onStatusChanged "+provider);
    }
  }

  
  
  public LocationQueryHandler(LookooApplication app, LocationManager locationManager, boolean online)
  {
    this.app = app;
    this.locationManager = locationManager;
    setOnline(online);
  }

  
  
  private Location lastKnownFromProviders(List<String> providers)
  {
    if (providers == null)
      return null;
    for (String provider: providers)
    {
      try
      {
        Location l = locationManager.getLastKnownLocation(provider);
        if (l != null)
          return l;
      }
      catch(SecurityException e)
      {
        app.getLogger().debug("LocationQueryHandler no permission to "+provider+".");
        online = false;
        updateListener(null);
      }
    }
    return null;
  }
  
  
  
  public static boolean hasLocationPermission(Context context)
  {
    boolean hasPermission = false;
    hasPermission |= ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    hasPermission |= ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    return hasPermission;
  }

  
  
  private boolean isProviderUsable(String provider)
  {
    try
    {
      return locationManager.isProviderEnabled(provider);
    }
    catch(Exception e)
    {
      app.getLogger().warn("LocationQueryHandler Provider "+provider+" not testable: "+e);
      return false;
    }
  }

  
  
  private String chooseBestProvider()
  {
    Criteria criteria = new Criteria();
    criteria.setCostAllowed(false);
    criteria.setAltitudeRequired(false);
    criteria.setBearingRequired(false);
    criteria.setSpeedRequired(false);
    criteria.setAccuracy(Criteria.ACCURACY_FINE);
    String provider = locationManager.getBestProvider(criteria,true);
    if (provider != null && isProviderUsable(provider))
    {
      app.getLogger().debug("LocationQueryHandler BestProvider(fine) "+provider);
      return provider;
    }  

    criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
    provider = locationManager.getBestProvider(criteria,true);
    if (provider != null && isProviderUsable(provider))
    {
      app.getLogger().debug("LocationQueryHandler BestProvider(medium) "+provider);
      return provider;
    }  
    
    criteria.setAccuracy(Criteria.ACCURACY_LOW);
    provider = locationManager.getBestProvider(criteria,true);
    if (provider != null && isProviderUsable(provider))
    {
      app.getLogger().info("LocationQueryHandler BestProvider(low) "+provider);
      return provider;
    }  

    List<String> enabledProviders = locationManager.getProviders(true);
    if (enabledProviders != null)
    {
      for (String p: enabledProviders)
      {
        if (p != null && isProviderUsable(p))
        {
          app.getLogger().debug("LocationQueryHandler Provider(all) "+p);
          return p;
        }
      }
    }

    if (isProviderUsable(LocationManager.GPS_PROVIDER))
    {
      app.getLogger().debug("LocationQueryHandler Provider GPS");
      return LocationManager.GPS_PROVIDER;
    }
    
    return null;
  }
  
  
  
  private synchronized void updateListener(String provider)
  {
    if (provider == null)
    { 
      //  alter listener vorhanden?
      if (listener != null)
      { 
        app.getLogger().debug("LocationQueryHandler listener REMOVE "+listener.getProvider()+".");
        locationManager.removeUpdates(listener);
        listener = null;
      }
      return;
    }

    // alter listener vorhanden?
    if (listener != null)
    {
      //provider noch gleich?
      if (provider.equals(listener.getProvider()))
      { 
        app.getLogger().debug("LocationQueryHandler listener KEEP "+listener.getProvider()+".");
        return;
      }
      app.getLogger().debug("LocationQueryHandler listener REMOVE "+listener.getProvider()+".");
      locationManager.removeUpdates(listener);
      listener = null;
    }

    // überhaupt Location-permission?
    if (!hasLocationPermission(this.app))
    {
      app.getLogger().debug("LocationQueryHandler no permission to LOCATION.");
      online = false;
      return;
    }
    
    app.getLogger().info("LocationQueryHandler listener SET "+provider+" 90000ms.");
    listener = new ProviderListener(provider);

    // für current einen guten Immediatestart machen - ohne Wiederholungen
    try
    {
      locationManager.requestLocationUpdates(listener.getProvider(), 0,0, listener, Looper.getMainLooper());
      Location l = locationManager.getLastKnownLocation(listener.getProvider());
      if (l != null)
      {
        lastLocation = l;
      }
    }
    catch(SecurityException e)
    {
      app.getLogger().debug("LocationQueryHandler no permission to "+provider+".");
      online = false;
    }
    locationManager.removeUpdates(listener);
  
    try
    {
      // Alle 90 Sekunden oder 10 Meter
      locationManager.requestLocationUpdates(listener.getProvider(), 90000,10, listener, Looper.getMainLooper());
    }
    catch(SecurityException e)
    {
      app.getLogger().debug("LocationQueryHandler no permission to "+provider+".");
      online = false;
    }
  }

  
  
  private void requestUpdates()
  {
    String provider = chooseBestProvider();
    if (provider == null)
    {
      app.getLogger().info("LocationQueryHandler NO Provider");
      updateListener(null);
    }
    else
    {
      updateListener(provider);
    }
  }

  
  
  private void fetchLastKnown()
  {
    ProviderListener l = listener;
    Location newLocation = null;
    if (l != null)
    {
      try
      {
        newLocation = locationManager.getLastKnownLocation(l.getProvider());
        if (newLocation != null)
        {
          app.getLogger().debug("LocationQueryHandler last known by current "+l.getProvider()+": "+newLocation);
          this.lastLocation = newLocation;
          onLocation(newLocation);
        }
      }
      catch(SecurityException e)
      {
        app.getLogger().debug("LocationQueryHandler no permission to "+l.getProvider()+".");
        online = false;
        updateListener(null);
      }
    }

    if ((newLocation = lastKnownFromProviders(locationManager.getProviders(true))) != null)
    {
      app.getLogger().debug("LocationQueryHandler last known by enabled "+newLocation);
      this.lastLocation = newLocation;
      onLocation(newLocation);
    }

    // schau mal, ob irgendwas aktuelles anderswo rumliegt
    else if ((newLocation = lastKnownFromProviders(locationManager.getProviders(false))) != null)
    {
      app.getLogger().debug("LocationQueryHandler last known by others: "+newLocation);
      this.lastLocation = newLocation;
      onLocation(newLocation);
    }
    
    // gibt es einen zuletzt gemerkten Wert?
    else if (this.lastLocation != null)
    { 
      app.getLogger().debug("LocationQueryHandler last known: "+lastLocation);
      onLocation(this.lastLocation);
    }
  }

  
  
  protected abstract void onLocation(Location location);
  
  
  
  public void setOnline(boolean online)
  {
    if (this.online == online)
    {
      return;
    }
    
    this.online = online;
    
    if (online)
    {
      app.getLogger().info("LocationQueryHandler turn online");
      requestUpdates();
      fetchLastKnown();
    }
    else
    {
      app.getLogger().info("LocationQueryHandler turn offline");
      updateListener(null);
    }
  }

  
  
  public boolean isOnline()
  {
    return online;
  }
}
