/*
 * Downloads URLs into byte arrays through one preconfigured HTTP client. The constructor sets
 * connect and read timeouts and identifying headers, one of them carrying a device id from the
 * subclass. download returns the body only for a 200 response.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class HttpFetcher
{

	private final HttpClient		client;
	private final ModulusKey		requestHolder	= new ModulusKey();

	public HttpFetcher()
	{
		client = new HttpClient()
		{

			@Override
			public void onProgress( int current, int total )
			{
				System.out.println( "notifyTransmission " + current + " of " + total );
			}
		};
		// Timeouts are in milliseconds: 15 seconds to connect and 45 seconds to read.
		client.setConnectTimeout( 15000 );
		client.setReadTimeout( 45000 );
		client.addHeader( "User-Agent", "lookoo" );
		client.addHeader( "Lookoo-Device", getDeviceId() );
		client.addHeader( "Lookoo-Version", "1.69 (16.03.2019)" );
		client.addHeader( "Lookoo-Release", "1.69" );
		client.addHeader( "Lookoo-ProtocolVersion", "1" );
	}

	/**
	 * This is called from the constructor, so an override runs before the subclass's own fields
	 * are initialized and must not depend on them.
	 */
	protected abstract String getDeviceId();

	/**
	 * Returns null for any non-200 response code and for any exception, which is printed. A null
	 * result therefore covers every kind of failure.
	 */
	public byte[] download( URL url )
	{
		InputStream is = null;
		try
		{
			is = client.openStream( url );
			int responseCode = client.getResponseCode();
			if ( responseCode == HttpURLConnection.HTTP_OK )
			{
				return readAll( is );
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		finally
		{
			if ( is != null )
			{
				try
				{
					is.close();
				}
				catch ( IOException e )
				{
				}
			}
		}
		return null;
	}

	/**
	 * Buffers the whole stream in memory and closes it before returning the bytes.
	 */
	public static byte[] readAll( InputStream in ) throws IOException
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StreamUtil.copy( in, bos );
		in.close();
		bos.close();
		return bos.toByteArray();
	}

}
