/*
 * Builds a multipart/form-data request body from named parts (strings, files, byte arrays or
 * ByteArrayOutputStreams) and streams it to an OutputStream. addPart and setCharset record the
 * data and clear activeBoundary. prepare, called first by getBoundary, getTotalLength and writeTo,
 * then computes the content length, picks a boundary, renders one header segment per part plus a
 * closing segment, and sums the lengths. writeTo writes each segment followed by its part's body,
 * in insertion order, and reports progress through onProgress.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Random;

public class MultipartPost
	{
	/**
	 * Boundary characters are drawn from these 62 letters and digits.
	 */
	private final static char[]	alphabet	= "1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private static final Random	random		= new Random();

	/**
	 * Builds len characters, each picked uniformly from alphabet by the shared Random.
	 */
	private static String randomString(int len)
		{
		StringBuilder rand = new StringBuilder();
		int l = alphabet.length;
		for (int i = 0; i < len; i++)
			{
			rand.append(alphabet[random.nextInt(l)]);
			}
		return rand.toString();
		}

	/**
	 * Static, so both boundaries are generated once when the class loads and are shared by every
	 * instance.
	 */
	private final static String	shortBoundary	= "boundary-" + randomString(40);

	private final static String	longBoundary	= "boundary-" + randomString(80);

	/**
	 * Insertion order fixes both the write order and the segment index of each part; re-adding a
	 * name replaces its value but keeps its first position.
	 */
	private final LinkedHashMap	parts			= new LinkedHashMap();

	private String				charset			= "UTF-8";

	/**
	 * Always contentLength plus headerLength once prepare has run.
	 */
	private int					totalLength		= 0;

	private int					contentLength	= 0;

	private int					headerLength	= 0;

	/**
	 * Null marks the rendered segments and lengths as stale, so the next prepare call rebuilds
	 * them.
	 */
	private String				activeBoundary	= null;

	/**
	 * One header byte array per part, in parts order, followed by the closing-boundary segment.
	 */
	private ArrayList<byte[]>	segments		= new ArrayList();

	/**
	 * Falls back to the platform default encoding when charset is not supported.
	 */
	private final byte[] encodeString(String s)
		{
		try
			{
			return s.getBytes(charset);
			}
		catch (UnsupportedEncodingException e)
			{
			return s.getBytes();
			}
		}

	/** Computes the lengths and pre-renders the part headers and the closing boundary. */
	private void prepare()
		{
		if (activeBoundary != null)
			return; // content has already been prepared ..

		contentLength = 0;
		headerLength = 0;

		// determine the content length from all parts' length ..

		for (Object name : parts.keySet())
			{
			Object content = parts.get(name);
			if (content instanceof String)
				{
				String part = (String) content;
				contentLength += encodeString(part).length;
				}
			else if (content instanceof File)
				{
				File file = (File) content;
				contentLength += file.length();
				}
			else if (content instanceof byte[])
				{
				byte[] part = (byte[]) content;
				contentLength += part.length;
				}
			else if (content instanceof ByteArrayOutputStream)
				{
				ByteArrayOutputStream b = (ByteArrayOutputStream) content;
				contentLength += b.size();
				}
			else
				{
				continue;
				}
			}

		// For example, 100 KB of content gets the 49-character short boundary, while 600 KB gets
		// the 89-character long one.
		activeBoundary = (contentLength <= 512 * 1024) ? shortBoundary : longBoundary;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintWriter writer = null;
		try
			{
			writer = new PrintWriter(new OutputStreamWriter(out, charset), true);
			}
		catch (UnsupportedEncodingException e)
			{
			e.printStackTrace();
			writer = new PrintWriter(new OutputStreamWriter(out), true);
			}
		// Cleared so that a re-prepare replaces the segments rather than appending to them.
		segments.clear();
		for (Object name : parts.keySet())
			{
			Object content = parts.get(name);

			writer.append("--" + activeBoundary).append("\r\n");
			if (content instanceof String)
				{
				writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append("\r\n");
				writer.append("Content-Type: text/plain; charset=\"" + charset + "\"").append("\r\n");
				}
			else if (content instanceof File)
				{
				File file = (File) content;
				MimeTypeResolver mtr = new MimeTypeResolver(file);
				String mime = (mtr.getMimeType() == null) ? "application/octet-stream" : mtr.getMimeType();

				Date md = new Date(file.lastModified());

				writer.append(
						"Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"; modification-date=\""
								+ DateTools.format(md) + "\"; size=" + file.length()).append("\r\n");
				writer.append("Content-Type: " + mime).append("\r\n");
				writer.append("Content-Transfer-Encoding: binary").append("\r\n");
				}
			else if (content instanceof byte[])
				{
				byte[] bytes = (byte[]) content;
				writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"data\"; size=" + bytes.length).append("\r\n");
				writer.append("Content-Type: application/octet-stream").append("\r\n");
				writer.append("Content-Transfer-Encoding: binary").append("\r\n");
				}
			else if (content instanceof ByteArrayOutputStream)
				{
				ByteArrayOutputStream bytes = (ByteArrayOutputStream) content;
				writer.append("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"data\"; size=" + bytes.size()).append("\r\n");
				writer.append("Content-Type: application/octet-stream").append("\r\n");
				writer.append("Content-Transfer-Encoding: binary").append("\r\n");
				}
			else
				{
				// should never happen ..
				continue;
				}

			// The empty line ends the part headers; the segment is captured and out is reset so
			// that the next segment starts empty.
			writer.append("\r\n");
			writer.flush();

			segments.add(out.toByteArray());
			headerLength += out.size();
			out.reset();

			// Written after the reset, this CRLF becomes the start of the next segment and ends
			// the previous part's body before the next "--boundary" line.
			writer.append("\r\n");
			}
		// last segment holds the closing boundary ..
		writer.append("--" + activeBoundary + "--").append("\r\n");
		writer.flush();
		segments.add(out.toByteArray());
		headerLength += out.size();
		out.reset();

		// For one string part "abc", this is 3 plus the header segment's bytes plus the closing
		// segment's bytes.
		totalLength = contentLength + headerLength;

		writer.close();
		}

	public String getBoundary()
		{
		prepare();
		return activeBoundary;
		}

	/** Progress hook for subclasses; does nothing by default. */
	protected void onProgress(int written, int contentLength)
		{
		}

	/**
	 * Relies on prepare having built the segments in the same order that parts is iterated here,
	 * so each header pairs with its body; segment advances only in the branches that match.
	 */
	public void writeTo(OutputStream oStream) throws IOException
		{
		prepare();
		PrintWriter writer = new PrintWriter(new OutputStreamWriter(oStream, charset), true);
		byte[] BUF = new byte[4096];
		int bytesRead;
		int written = 0;

		int segment = 0;
		for (Object name : parts.keySet())
			{
			// Reported before each part, so the callers see progress even for parts that are
			// written in one call.
			onProgress(written, totalLength);

			byte[] bytes;
			Object content = parts.get(name);
			if (content instanceof String)
				{
				String txt = (String) content;
				bytes = segments.get(segment++);
				oStream.write(bytes);
				written += bytes.length;

				byte[] txtData = encodeString(txt);
				oStream.write(txtData);
				written += txtData.length;
				}
			else if (content instanceof File)
				{
				File file = (File) content;

				MimeTypeResolver mtr = new MimeTypeResolver(file);
				String mime = (mtr.getMimeType() == null) ? "application/octet-stream" : mtr.getMimeType();

				Date md = new Date(file.lastModified());

				bytes = segments.get(segment++);
				oStream.write(bytes);
				written += bytes.length;

				FileInputStream iStream = new FileInputStream(file);
				try
					{
					// Copies the file in 4096-byte chunks, flushing and reporting progress after
					// each chunk.
					while ((bytesRead = iStream.read(BUF)) != -1)
						{
						oStream.write(BUF, 0, bytesRead);
						oStream.flush();
						written += bytesRead;
						onProgress(written, totalLength);
						}
					}
				finally
					{
					iStream.close();
					}

				oStream.flush();
				}
			else if (content instanceof byte[])
				{
				byte[] binary = (byte[]) content;
				bytes = segments.get(segment++);
				oStream.write(bytes);
				written += bytes.length;
				oStream.write(binary);
				written += binary.length;

				oStream.flush();
				}
			else if (content instanceof ByteArrayOutputStream)
				{
				ByteArrayOutputStream bytes2 = (ByteArrayOutputStream) content;
				bytes = segments.get(segment++);
				oStream.write(bytes);
				written += bytes.length;

				bytes2.writeTo(oStream);
				written += bytes2.size();

				oStream.flush();
				}
			else
				{
				// Only reachable if parts holds a type that addPart rejects.
				throw new IllegalArgumentException("ERROR UrlPost.post: unsupported type '" + content.getClass().getName()
						+ "' for request value of '" + name + "'.");
				}
			}

		// the last segment is "--"+boundary+"--" to terminate the list of parts ...
		byte[] last = segments.get(segment++);
		oStream.write(last);
		written += last.length;
		oStream.flush();

		onProgress(written, totalLength);
		}

	/** Sets the charset; an unsupported charset is rethrown unchecked as UnsupportedEncodingException. */
	public void setCharset(String charset)
		{
		// Probes the charset by encoding a sample string, so an unknown name fails here rather
		// than later during prepare.
		try
			{
			"äÖß".getBytes(charset);
			}
		catch (UnsupportedEncodingException e)
			{
			// sneakyThrow lets the checked UnsupportedEncodingException escape although this
			// method declares no checked exception.
			throw MultipartPost.<RuntimeException> sneakyThrow(e);
			}
		// Stored upper-cased and clears activeBoundary, so the headers are re-rendered with the
		// new charset name.
		this.charset = charset.toUpperCase();
		this.activeBoundary = null;
		}

	public void addPart(String name, Object data)
		{
		// Cleared before validation, so even a rejected call forces the next prepare to rebuild.
		activeBoundary = null; // needs to be re-computed
		if (data == null)
			throw new NullPointerException();
		else if ((data instanceof String) || (data instanceof File) || (data instanceof byte[]) || (data instanceof ByteArrayOutputStream))
			parts.put(name, data);
		else
			throw new IllegalArgumentException("Unknown type '" + data.getClass().getName() + "'.");
		}

	public int getTotalLength()
		{
		prepare();
		return totalLength;
		}

	/**
	 * The cast to T is erased, so any Throwable, checked or not, is thrown unchanged; the
	 * RuntimeException return type lets callers write "throw" to satisfy flow analysis.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
		{
		throw (T) thrown;
		}
	}
