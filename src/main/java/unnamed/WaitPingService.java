/*
 * Runs a long-poll loop against a server on a low-priority thread that the constructor starts.
 * Every five seconds the thread decides whether enough time has passed since the last request. The
 * pause depends on failureCount and on the subclass's last success time. When it has passed,
 * doWait runs under a 15-minute limit. It has the subclass fill a WaitRequest, posts it gzipped,
 * and on a content reply parses the gunzipped XML into a WaitResponse for onWaitResponse. Static
 * counters and response-time averages are shared by all instances, and the averages are reported
 * in each request.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.UnknownHostException;

public abstract class WaitPingService {

	public static long requestCount = 0;
	public static long noContentCount = 0;
	public static long successCount = 0;
	public static long errorCount = 0;
	public static long bytesReceived = 0;	
	/**
	 * True only while the blocking POST in doWait is in progress.
	 */
	public static boolean waiting = false;
	private static long successTimeSum = 0;
	private static long successTimeCount = 0;
	private static long successTimeOverride = 0;
	private static long errorTimeSum = 0;
	private static long errorTimeCount = 0;
	private static long errorTimeOverride = 0;
	
	private final PingThread pingThread = new PingThread();
	public InputStream responseStream = null;
	private int pingPeriod = 0;
	private long lastRequestTime = 0;
	/**
	 * Consecutive failed waits. It lengthens the pause in pingLoop and is reset by any 201 or 204
	 * response.
	 */
	private long failureCount = 0;
	private volatile boolean running = true;
	
	/** Creates a new instance and starts the ping thread. */
	public WaitPingService(int currentPingPeriod) {
		super();
		this.pingPeriod = currentPingPeriod;
		running = true;
		pingThread.start();
	}
    
	/**
	 * Non-positive values are ignored, so once set the override can be replaced but not cleared.
	 */
	public static void setSuccessTimeOverride(long timeInMs) {
		if (timeInMs > 0) {
			successTimeOverride = timeInMs;
		}
	}
	
    private void processResponse(InputStream in) throws IOException, XmlParseException {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	StreamUtil.copy(in, baos);
		final byte[] dataBytes = baos.toByteArray();
		byte[] unzipdataBytes = GzipUtil.gunzip(dataBytes);    			
    	// Bodies of four bytes or fewer after gunzip are skipped. Running is checked again after
    	// parsing, so a stop during parsing still suppresses the callback.
    	if (unzipdataBytes.length > 4 && running) {
	    	ByteArrayInputStream dataInStream = new ByteArrayInputStream(unzipdataBytes);	    	
	    	final XmlIterator xmlIter = new XmlIterator(dataInStream, "/waitresponse");
			final WaitResponse waitResponse = new WaitResponse();
			waitResponse.readFrom(xmlIter);
			if (! running) return;
			String messageLogMessage = "wait response (" + (int) ((System.currentTimeMillis() - lastRequestTime) / 1000 + 0.5) + "s) - Content";    			        			
			log(messageLogMessage);
	    	try {
	    		// Exceptions from the subclass callback are printed and swallowed, so they do not
	    		// count as a failed wait.
	    		onWaitResponse(waitResponse);
			} catch (Exception e) {
				System.err.println("Error in wait reponse data.");
				e.printStackTrace();
			}     		    		
    	}    	
    }    
    
	public static void setErrorTimeOverride(long timeInMs) {
		if (timeInMs > 0) {
			errorTimeOverride = timeInMs;
		}
	}

	/**
	 * Discards its argument, so the messages passed to it are not output anywhere.
	 */
	private static void log(String string) {
	}
	
	private static final int toSeconds(long ms) {
		// ms / 1000 is integer division, so adding 0.5 and casting truncates: 1999 ms yields 1.
		return (int) (ms /1000 + 0.5d);
	}
	
	private static void recordSuccessTime(long timeInMs) {
		// Responses under half a second are not counted. The sum guard skips a sample that would
		// make the total overflow to a non-positive value.
		if (timeInMs < 500) return;
		if (successTimeSum + timeInMs > 0) {
			successTimeSum += timeInMs;
			successTimeCount ++;
		}
	}
	
	public static long getAverageSuccessTime() {
		if (successTimeCount == 0) return 0;
		long averageTime = successTimeSum / successTimeCount;
		// With an override the result is the mean of the measured average and the override; for
		// example, 40000 and 60000 give 50000.
		if (successTimeOverride > 0)
			averageTime = (averageTime + successTimeOverride) >> 1;
		return averageTime;
	}
	
	private static void recordErrorTime(long timeInMs) {
		if (timeInMs < 500) return;
		if (errorTimeSum + timeInMs > 0) {
			errorTimeSum += timeInMs;
			errorTimeCount ++;
		}
		
		// Each error also takes 500 ms per recorded success off the success total, floored at
		// zero. For example, 3 successes summing 90000 become 88500, dropping the average from
		// 30000 to 29500.
		if (successTimeCount > 0) {
			successTimeSum -= successTimeCount * 500;
			if (successTimeSum < 0) successTimeSum = 0;
		}
	}
	
	public static long getAverageErrorTime() {
		if (errorTimeCount == 0) return 0;
		long averageTime = errorTimeSum / errorTimeCount;
		if (errorTimeOverride > 0)
			averageTime = (averageTime + errorTimeOverride) >> 1;		
		return averageTime;
	}	
	
	public void stop() {
		running = false;
		pingThread.cancel();
	}
	
	protected abstract void onWaitResponse(WaitResponse waitResponse);
	
	protected abstract boolean prepareRequest(WaitRequest waitRequest);
		
	public boolean isRunning() {
		return running;
	}
	
	protected abstract long getLastSuccessTime();
		
	void doWait() {
    	lastRequestTime = System.currentTimeMillis();
		try {
    		WaitRequest waitRequest = new WaitRequest();
    		// A false return skips the request without counting it or changing failureCount.
    		boolean hasClientId = prepareRequest(waitRequest);
    		
			if (hasClientId) {    			
				requestCount ++;    			
				waitRequest.setAverageSuccessTime(toSeconds(getAverageSuccessTime()));
				waitRequest.setAverageErrorTime(toSeconds(getAverageErrorTime()));
				HttpClient httpClient = new HttpClient() {
					public void onProgress(int n, int total) {
						bytesReceived += n;
					}
				};
				// The 15-minute read timeout matches the 15-minute limit pingLoop gives
				// ControlledFunction.
				httpClient.setConnectTimeout(15000);
				httpClient.setReadTimeout(15 * 60 * 1000);
				final String requestBody = XmlSerializer.serialize(waitRequest);
				try {
					byte[] bytesrc = requestBody.getBytes("UTF-8");
					byte[] bytegzip = GzipUtil.gzip(bytesrc);
					// Sent gzipped as a file part named request; the form-field fallback sends the
					// XML uncompressed.
					httpClient.addFileBytes("request", bytegzip);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					httpClient.addFormField("request", requestBody);
				}								
				log("wait start....");
				waiting = true;
				responseStream = httpClient.openPostStream(new URL("https://sync.pingservice.example/wait.html"));
				waiting = false;
				final int responseCode = httpClient.getResponseCode();	    									
				// After stop the response is neither counted nor processed, though the finally
				// block still closes the stream.
				if (! running) return;    											
				switch (responseCode) {
				// 201 is a reply with content and 204 an empty one. Both count as success and
				// reset failureCount; any other status is an error that also lengthens the pause.
				case 201: {
					failureCount = 0;
					successCount++;			
					recordSuccessTime(System.currentTimeMillis() - lastRequestTime);
					processResponse(responseStream);
					break;
				}
				case 204: {
					failureCount = 0;			
					String messageLogMessage = "wait response (" + toSeconds(System.currentTimeMillis() - lastRequestTime) + "s) - NoContent";
					log(messageLogMessage);
					noContentCount++;
					recordSuccessTime(System.currentTimeMillis() - lastRequestTime);
					break;
				}
				default: {
					failureCount ++;
					String messageLogMessage = "wait response (" + toSeconds(System.currentTimeMillis() - lastRequestTime) + "s) - ResetContent";
					log(messageLogMessage);
					errorCount++; 		
					recordErrorTime(System.currentTimeMillis() - lastRequestTime);	        			
				}
				}					
			} else {
				log("no clientid, so no wait .");
			}
		} catch (final FileNotFoundException e) {
			// Missing resources and unknown hosts raise failureCount, and so the pause. They are
			// not counted in errorCount or in the error-time average.
			failureCount ++;
			String messageLogMessage = "wait response (" + toSeconds(System.currentTimeMillis() - lastRequestTime) + "s) - Exception " + e;
			log(messageLogMessage);
		} catch (final UnknownHostException e) {
			failureCount ++;
			String messageLogMessage = "wait response (" + toSeconds(System.currentTimeMillis() - lastRequestTime) + "s) - Exception " + e;
			log(messageLogMessage);
		} catch (final Exception e) {
			failureCount ++;
			String messageLogMessage = "wait response (" + toSeconds(System.currentTimeMillis() - lastRequestTime) + "s) - Exception " + e;
			log(messageLogMessage);
			errorCount ++;
			recordErrorTime(System.currentTimeMillis() - lastRequestTime);
		} finally {
			String messageLogMessage;
			waiting = false;
			// Reset to the end of the wait, so pingLoop measures its pause from when the previous
			// request finished.
			lastRequestTime = System.currentTimeMillis();
			if (responseStream != null) {
	        	try {responseStream.close();} catch (IOException ignore) {}    				        			
	    	}    				
			messageLogMessage = "wait ready.";
			log(messageLogMessage);
		}
	}
	
	class PingThread extends Thread {
		private long startTime = System.currentTimeMillis();
				
		public PingThread() {
			super("PingProcess");
			setPriority(MIN_PRIORITY);
		}
		
		private void pingLoop() {		
			while (running) {				
				try {
					sleep(5000);
			   	} catch (final Exception e) {
			   	}
				if (! running) {
					log("thread terminated.");
					return;
				}
				long time = System.currentTimeMillis();
				// The pause grows by 15 s per failure from 10 s: 3 failures give 55 s, and from 40
				// failures the 10-minute cap applies.
				long errorWaitTime = 10000 + failureCount * 15 * 1000;
				long maxErrorWaitTime = 10 * 60 * 1000;
				errorWaitTime = (errorWaitTime > maxErrorWaitTime) ? maxErrorWaitTime : errorWaitTime;
				long lastSuccessTime = getLastSuccessTime();
				// Without any recorded success, no tier below applies. Before 10 minutes
				// lastSuccessTime stays non-positive, and after them it is set to now, a
				// difference of zero.
				if (lastSuccessTime <= 0) {
					// if no success at all, 
					// check if the app is running for 10 minutes
					if (time - startTime > 10 * 60 * 1000) {
						lastSuccessTime = time;
					}
				} else {
					lastSuccessTime = getLastSuccessTime();
				}
				if (lastSuccessTime > 0) {
					// The longer ago the last success, the higher the minimum pause. For example,
					// a success 6 hours ago raises a 10 s pause to 5 minutes, and one over 5 days
					// ago raises it to an hour.
					if ((time - lastSuccessTime) > 5 * 24 * 3600 * 1000) {
						errorWaitTime = Math.max(errorWaitTime, 3600 * 1000);
					} else
					if ((time - lastSuccessTime) > 2* 24 * 3600 * 1000) {
						errorWaitTime = Math.max(errorWaitTime, 30 * 60 * 1000);
					} else
					if ((time - lastSuccessTime) > 30 * 3600 * 1000) {
						errorWaitTime = Math.max(errorWaitTime, 20 * 60 * 1000);
					} else
					if ((time - lastSuccessTime) > 10 * 3600 * 1000) {
						errorWaitTime = Math.max(errorWaitTime, 10 * 60 * 1000);
					} else
					if ((time - lastSuccessTime) > 5 * 3600 * 1000) {
						errorWaitTime = Math.max(errorWaitTime, 5 * 60 * 1000);
					} else               
					if ((time - lastSuccessTime) > 3600 * 1000) {
						errorWaitTime = Math.max(errorWaitTime, 4 * 60 * 1000);
					} else               
					if ((time - lastSuccessTime) > 1800 * 1000) {
						errorWaitTime = Math.max(errorWaitTime, 2 * 60 * 1000);
					}
				}
				String messageLogMessage;
				// Because of the 5-second sleep, a request starts at the first check after the
				// pause has elapsed, up to 5 s late.
				if (time - lastRequestTime >= errorWaitTime) {					
					WaitPingService.ControlledFunction pingFuntion = new WaitPingService.ControlledFunction(15 * 60) {												
						public void execute() {
							String messageLogMessage2 = "wait function";
							log(messageLogMessage2);
							doWait();
						}					
					};
					messageLogMessage = "wait function interrupted.";
					try {
						pingFuntion.runWithTimeout();
						// A completed wait loops straight to the next sleep without logging.
						continue;
					} catch (InterruptedException e) {								
					} catch (final Exception e) {
						messageLogMessage = "wait function exception: " + e;
					}
				} else {
					messageLogMessage = "sleep.";
				}
				log(messageLogMessage);				
			}
		}
		
		public void cancel() {
			try {
				// Wakes the sleep in pingLoop. If the thread is inside runWithTimeout's join, the
				// join ends early and the still-alive request thread is stopped.
				interrupt();
			} catch (final Exception e) {
			}	
		}
		
		public void run() {
			try {
				pingLoop();	
			} finally {
				// Makes isRunning report false however the loop ends, including by an exception.
				running = false;
			}		
		}
	}
	
	abstract public class ControlledFunction implements Runnable {

		private Exception failure = null;

		private final int timeoutSeconds;

		public ControlledFunction(int timeoutSeconds) {
			this.timeoutSeconds = timeoutSeconds;
		}

		/**
		 * Runs execute on a new thread and waits up to timeoutSeconds. A thread still alive
		 * afterwards is stopped and reported as InterruptedException. Otherwise any exception
		 * captured by run is rethrown on the caller's thread.
		 */
		public void runWithTimeout() throws Exception {
			Thread thread = new Thread(this);
			thread.start();
			try {
				thread.join(timeoutSeconds * 1000);
			} catch (InterruptedException brutal) {
			}
			if (thread.isAlive()) {				
				thread.stop();
				throw new InterruptedException("ControlledFunction: interrupted after " + timeoutSeconds + "s.");			
			} else if (failure != null) {
				throw failure;
			}
		}

		abstract protected void execute();

		public void run() {
			try {
				execute();
			} catch (Exception e) {
				// an interrupted run is not reported as failure
				if (!(e instanceof InterruptedException)) {
					failure = e;
				}
			}
		}

	}
	
}
