package unnamed;

import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.zip.GZIPInputStream;

public abstract class SyncEngine2
{
  private static final String ANONYMOUS_ID = DeviceIds.getAnonymousHashedId();
  private static final ModulusKey modulusKey = new ModulusKey();
  public static int successCount = 0;
  public static int errorCount = 0;
  public static int totalProgress = 0;
  public static int totalBytesSent = 0;
  public static int requestSequence = 0;
  private static int pendingCount = 0;
  private static long localAddressValue = 0;
  private Location lastLocation;
  private final SyncThread syncThread = new SyncThread();
  private Date lastInteraction = null;
  private volatile boolean syncPending = false;
  private volatile boolean canSleep = true;
  private ConnectivityManager connectivityManager;

  static {
    try {
      InetAddress inetAddress = new LocalAddressFinder().findLocalAddress();
      if (inetAddress != null) {
        localAddressValue = DateTools.addressToLong(inetAddress);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public SyncEngine2(ConnectivityManager connectivityManager) {

    this.connectivityManager = connectivityManager;

    init();

    syncThread.start();

  }

  class SyncThread extends Thread
  {
    private boolean running = true;
    private long lastActivity = 0;
    private long requestAt = 0;
    private long sentAt = 0;
    private long progressBytes = 0;
    private long consecutiveFailures = 0;
    
    private boolean busy = false;
    
    public SyncThread()
    {
      super("SyncProcess");
      setPriority(Thread.MIN_PRIORITY);
    }

    
    private void performSync()
    {
      busy = true;
      
      lastActivity = System.currentTimeMillis();
      progressBytes = 0;
      
      try
      {
        LookooRequest lookooRequest = new LookooRequest();
        lookooRequest.setCreated(new Date(System.currentTimeMillis()));
        lookooRequest.setDeviceId(getDeviceId());
        lookooRequest.setSecret(getSecret());
        lookooRequest.setClientIp(localAddressValue);
        lookooRequest.setUniqueHash(ANONYMOUS_ID);
        lookooRequest.setSoftwareVersion("1.69 (16.03.2019)");
        lookooRequest.setMajorChange(1);
        lookooRequest.setMinorChange(0);
        lookooRequest.setAccessSequence(requestSequence);
        requestSequence++;
        
        if (lastLocation != null)
        {
          lookooRequest.setGpsLatitude(lastLocation.getLatitude());
          lookooRequest.setGpsLongitude(lastLocation.getLongitude());
        }
        
        if (lastInteraction != null)
        {
          lookooRequest.setLastInteraction(lastInteraction);
        }
        
        requestAt = System.currentTimeMillis();

        HttpClient httpClient = new HttpClient()
        {
          @Override
          protected void onProgress(int progress, int bytes)
          {
            totalProgress += progress;
            progressBytes += progress;
            int rate = currentRate();
            if (rate >= 0)
              onTransferRate(rate);
          }
        };
        prepareRequest(lookooRequest, httpClient);

        final String requestXml = XmlSerializer.serialize(lookooRequest);

        try
        {
          byte[] encrypted = GzipUtil.gzip(requestXml.getBytes("UTF-8"));
          encrypted = modulusKey.xor(encrypted);
          httpClient.addFileBytes("request", encrypted);
          totalBytesSent += encrypted.length;
        }
        catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
          httpClient.addFormField("request", requestXml);
        }
        catch (IOException e)
        {
          e.printStackTrace();
          httpClient.addFormField("request", requestXml);
        }

        sentAt = System.currentTimeMillis();
        ProgressByteReader progressByteReader = new ProgressByteReader()
        {
          @Override
          protected void onProgress(int progress)
          {
            totalProgress += progress;
            progressBytes += progress;
            int rate = currentRate();
            if (rate >= 0)
              onTransferRate(rate);
          }
        };
        
        try
        {
          URL url = new URL("http://sync.service.example/ask.html");
          InputStream inputStream = httpClient.openPostStream(url);
          if (httpClient.getResponseCode() != 200)
          {
            errorCount++;
            consecutiveFailures += 1;
            onError("Bad response code " + httpClient.getResponseCode(), true);
            return;
          }

          /// Lese gezipte Antwort
          byte[] response;
          
          GZIPInputStream in = null;
          try
          {
            in = new GZIPInputStream(inputStream, 16384); // 16k Buffer für GZIP-Stream
            response = progressByteReader.readAll(in);
          }
          finally
          {
            if (in != null)
            {
              try
              {
                in.close();
              }
              catch (IOException ignore)
              {
              }
            }
          }

          if (progressBytes > 8000)
          {
            int rate = currentRate();
            if (rate >= 0)
              onTransferRate(rate);
          }

          ByteArrayInputStream bais = new ByteArrayInputStream(response);
          XmlIterator xmlIterator = new XmlIterator(bais, "/lookooresponse");
          LookooResponse lookooResponse = new LookooResponse();
          lookooResponse.readFrom(xmlIterator);


          handleResponse(lookooResponse);

          successCount++;
          consecutiveFailures = 0;

        }
        catch (OutOfMemoryError e)
        {
          System.gc();
          errorCount++;
          consecutiveFailures += 1;
          onError(e.toString(), true);
        }
        catch (UnknownHostException e)
        {
          errorCount++;
          consecutiveFailures += 1;
          onError(e.toString(), true);
        }
        catch (ConnectException e)
        {
          errorCount++;
          consecutiveFailures += 1;
          onError(e.toString(), true);
        }
        catch (SocketTimeoutException e)
        {
          errorCount++;
          consecutiveFailures += 1;
          onError(e.toString(), false);
        }
        catch (SocketException e)
        {
          errorCount++;
          consecutiveFailures += 1;
          onError(e.toString(), false);
        }
        catch (InterruptedIOException e)
        {
          errorCount++;
          consecutiveFailures += 1;
          onError(e.toString(), false);
        }
        catch (Exception e)
        {
          errorCount++;
          consecutiveFailures += 1;
          onError(e.toString(),true);
        }
      }
      finally
      {
        busy = false;
        lastActivity = System.currentTimeMillis();
        requestAt = 0;
        sentAt = 0;
        progressBytes = 0;
      }
    }
    
    
    public int currentRate()
    {
      if (!busy)
        return -1;
      if (progressBytes < 5000)
        return -1;
      long end;
      long start;
      if (sentAt > 0)
      {
        end = System.currentTimeMillis();
        start = sentAt;
      }
      else if (requestAt > 0)
      {
        end = System.currentTimeMillis();
        start = requestAt;
      }
      else
      {
        end = System.currentTimeMillis();
        start = lastActivity;
      }
      double duration = end - start;
      if (duration < 2000)
        return -1;
      return (int)((progressBytes+0.0) / duration * 1000.0);
    }
    
    
    
    @Override
    public void run()
    {
      while(running)
      {
        // schon mal hingucken, wenn er dann überhaupt stattfinden kann
        if (canSleep)
        {
          try
          {
            sleep(15000);
          }
          catch(Exception e)
          {
          }
        }
        canSleep = true;
        if (!running)
          break;
        
        if (busy)
        {
          continue;
        }
          
        if (!syncPending)
        {
          continue;
        }

        // Delay je nach Fehlerzahl berechnen
        long minimumDelay = consecutiveFailures * 5 * 1000;
        if (minimumDelay > 5 * 60 * 1000)
        {
          minimumDelay = 5 * 60 * 1000;
        }

        if (System.currentTimeMillis() - lastActivity < minimumDelay)
        {
          continue;
        }
        if (!isNetworkAvailable())
        {
          continue;
        }

        try
        {
          syncPending = consecutiveFailures > 0;
          performSync();
        }
        catch(Throwable ex)
        {
          // noinspection CallToPrintStackTrace
          ex.printStackTrace();
        }
      }
    }
  }

  private void init()
  {

  }

  protected abstract String getDeviceId();

  protected abstract void onTransferRate(double rate);

  public void setLocation(Location location) {
    if (location == null)
    {
      return;
    }
    lastLocation = location;
  }

  protected abstract void prepareRequest(LookooRequest request, HttpClient httpClient);

  protected abstract void handleResponse(Object response);

  protected abstract void onError(String error, boolean resend);

  public void setLastInteraction(Date d) {
    lastInteraction = d;
  }

  protected abstract String getSecret();

  public boolean isNetworkAvailable() {
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    return networkInfo != null && networkInfo.isConnected();
  }

  public void requestSync()
  {
    syncPending = true;
    if (isNetworkAvailable())
    {
      try
      {
        canSleep = false;
        syncThread.interrupt();
      }
      catch (Exception e)
      {
      }
    }
  }

    public void setSyncPending() {
      syncPending = true;
    }


}
