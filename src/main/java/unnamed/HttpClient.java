package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Simple single-threaded HTTP client that can request web resources
 * via GET and send form data via multipart POST requests.
 */
public class HttpClient {

    private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
            .toCharArray();

    private static final Random random = new Random();

    private static int  DEFAULT_CONNECT_TIMEOUT = 10000;

    private static int DEFAULT_READ_TIMEOUT = 30000;

    private static String DEFAULT_USER_AGENT =
            "Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.7.3) Gecko/20041002 Firefox/0.10";

    private final LinkedHashMap requestHeaders = new LinkedHashMap();

    /**
     * Values are String, File or byte[], as added by addFormField, addFile and addFileBytes.
     * Insertion order gives the part order of the multipart body.
     */
    private final LinkedHashMap formParams = new LinkedHashMap();

    private int connectTimeout = DEFAULT_CONNECT_TIMEOUT;

    private int readTimeout = DEFAULT_READ_TIMEOUT;

    private String userAgent = DEFAULT_USER_AGENT;

    private URL url = null;

    private String encoding = "UTF-8";

    /**
     * -1 means no If-Modified-Since header is sent.
     */
    private long ifModifiedSince = -1;

    private boolean useCaches = false;

    private int responseCode = 0;

    private long date = 0;

    private long lastModified = 0;

    private long contentLength = 0;

    private String contentType = null;

    private String contentEncoding = null;

    private Map<String, String> responseHeaders = new LinkedHashMap<String, String>();

    public HttpClient() {
        connectTimeout = DEFAULT_CONNECT_TIMEOUT;
        readTimeout = DEFAULT_READ_TIMEOUT;
    }

    private int sendMultipart(HttpURLConnection conn) throws IOException {
        OutputStream fos = null;
        int totalBytes = 0;
        try {
            // Forwards part-writing progress to this client's overridable onProgress.
            MultipartPost multipart = new MultipartPost() {
                @Override
                public void onProgress(int done, int total) {
                    HttpClient.this.onProgress(done, total);
                }
            };
            for (String k: (Set<String>)this.formParams.keySet()) {
                multipart.addPart(k, formParams.get(k));
            }
            multipart.setCharset(encoding);
            totalBytes = multipart.getTotalLength();
            // Above 512 KiB (524288 bytes) the body is streamed with a fixed length instead of
            // being buffered whole by HttpURLConnection. This must be set before getOutputStream
            // opens the connection.
            if (totalBytes > 512 * 1024) {
                conn.setFixedLengthStreamingMode(totalBytes);
            }
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + multipart.getBoundary());
            conn.setRequestProperty("Content-Length", "" + totalBytes);
            try {
                fos = conn.getOutputStream();
                multipart.writeTo(fos);
                fos.flush();
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                e.printStackTrace();
                throw new IOException("Error on post request: " + e);
            }
        } finally {
            // Closes the request body stream even when writing fails.
            if (fos != null) fos.close();
        }
        // A final total/total report follows a complete write, whatever the multipart object
        // reported last.
        onProgress(totalBytes, totalBytes);
        return totalBytes;
    }

    /**
     * Reads headers from response.
     */
    private void readResponseHeaders(HttpURLConnection conn) {
        date = conn.getDate();
        lastModified = conn.getLastModified();
        contentLength = conn.getHeaderFieldInt("content-length", 0);
        contentType = conn.getHeaderField("content-type");
        contentEncoding = conn.getContentEncoding();
        // The charset from Content-Type is used only when there is no Content-Encoding header. The
        // +8 skips "charset=", so "text/html; charset=UTF-8" gives "UTF-8". This must run before
        // the next block strips the parameters.
        if (contentEncoding == null && contentType != null) {
            int i = contentType.indexOf("charset=");
            if (i > 0) {
                contentEncoding = contentType.substring(i + 8);
            }
        }
        if (contentType != null) {
            // Drops parameters, so "text/html; charset=UTF-8" becomes "text/html".
            int i = contentType.indexOf(";");
            if (i > 0) {
                contentType = contentType.substring(0, i);
            }
        }
        // Keys are lowercased. For a repeated header, getHeaderField keeps only the last value.
        responseHeaders.clear();
        Map<String, List<String>> m = conn.getHeaderFields();
        if (m != null) {
            // walk through headers, skipping the status line's null key
            for (String key : m.keySet()) {
                if (key == null) {
                    continue;
                }
                responseHeaders.put(key.toLowerCase(), conn.getHeaderField(key));
            }
        }
    }

    private HttpURLConnection openConnection(URL url) throws IOException {
        HttpURLConnection conn = null;
        this.url = url;
        try {
            conn = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Unable to open '" + url + "': " + e);
        }
        if (conn == null) {
            throw new IOException("Unable to open connection to '" + url + "'.");
        }
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        conn.setAllowUserInteraction(false);
        // Output is enabled by default; openStream turns it off for GET.
        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setUseCaches(useCaches);
        if (ifModifiedSince >= 0) {
            conn.addRequestProperty("If-Modified-Since", DateTools.format(new Date(ifModifiedSince)));
        }
        // Caller headers are applied after this one, so a caller-supplied Date or
        // If-Modified-Since replaces the value set here.
        conn.setRequestProperty("Date", DateTools.format(new Date(System.currentTimeMillis())));
        for (String s: (Set<String>)this.requestHeaders.keySet()) {
            conn.setRequestProperty(s, (String)requestHeaders.get(s));
        }
        // The check matches the exact key "User-Agent". The default is added only when the caller
        // used none under that spelling.
        if (!requestHeaders.containsKey("User-Agent")) {
            conn.setRequestProperty("User-Agent", userAgent);
        }
        if (!requestHeaders.containsKey("Accept")) {
            conn.setRequestProperty("Accept", "*/*");
        }
        return conn;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Reads a web page as a string from the specified url, decoding
     * it with the client's encoding.
     *
     * @param url   The URL resource providing the text.
     *
     * @return text provided by the URL.
     * @throws IOException
     */
    public String fetchString(URL url) throws IOException {
        // Decodes with the client's encoding, not the charset read from the response headers.
        this.url = url;
        InputStream in = openStream(url);
        int len;
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        try {
            while ((len = in.read(buffer)) >= 0) {
                s.write(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        return s.toString(encoding);
    }

    /**
     * Sets the timeout used when opening a connection.
     *
     * @param timeout   maximum time to wait in milliseconds.
     */
    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    /**
     * Called with the number of bytes sent while doing a multipart POST.
     *
     * Subclasses can use this method to notify the UI or whatever
     * of the number of bytes sent.
     *
     */
    protected void onProgress(int bytesSent, int totalBytes) { }

    /**
     * Adds the contents of the specified file to the form parameters.
     *
     * @param name  form field parameter name.
     * @param file  the file to add to form data.
     */
    public void addFile(String name, File file) {
        this.formParams.put(name, file);
    }

    /**
     * Adds an HTTP header parameter.
     *
     * @param key   header key.
     * @param value header value.
     */
    public void addHeader(String key, String value) {
        this.requestHeaders.put(key, value);
    }

    /**
     * Adds an array of bytes as a form parameter.
     *
     * @param filename  The form parameter name.
     * @param data      A byte array containing the data.
     */
    public void addFileBytes(String filename, byte[] data) {
        this.formParams.put(filename, data);
    }

    /**
     * Returns an input stream that reads the response of a GET request. A
     * SocketTimeoutException can be thrown when reading from the
     * returned input stream if the read timeout expires before data
     * is available for read.
     *
     * @throws IOException if the stream cannot be created.
     * @return the response body stream.
     */
    public InputStream openStream(final URL url) throws IOException {

        HttpURLConnection conn = null;
        Throwable ex = null;
        InputStream in = null;
        try {
            try {
                conn = openConnection(url);
                // Turns off the output enabled in openConnection so the request stays a bodiless
                // GET.
                conn.setDoOutput(false);
                conn.setRequestMethod("GET");
                in = new ConnectionInputStream(conn);
                // Creating the stream above sends the request. For an error status, getInputStream
                // throws there and the connection is disconnected in finally. A failed status read
                // is only logged: responseCode keeps its previous value and the stream is still
                // returned.
                try {
                    responseCode = conn.getResponseCode();
                } catch (IOException e) {
                    System.err.println("Unable to get response code for '" + url + "': " + e);
                }
                readResponseHeaders(conn);
                return in;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("Unable to open '" + url + "': " + e);
            }
        } catch (Throwable _t) {
            ex = _t;
            if (_t instanceof Error) {
                throw (Error) _t;
            }
            throw (IOException) _t;
        } finally {
            // On success the connection stays open; the returned ConnectionInputStream disconnects
            // it on close.
            if (ex != null) {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Sets the timeout value to be used when reading from the connection.
     *
     * @param timeout   the time to wait in milliseconds.
     */
    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    /**
     * Adds a String form field parameter.
     *
     * @param key   field parameter's name.
     * @param value field parameter's value.
     */
    public void addFormField(String key, String value) {
        this.formParams.put(key, value);
    }

    /**
     *
     * This method allows you to run a fairly standard HTTP POST request
     * and read the response as a stream. The {@link #addFormField(String, String)},
     * {@link #addFile(String, java.io.File)} and {@link #addFileBytes(String, byte[])}
     * methods should be called before this method to fill in the parameters.
     *
     * @param url   The URL to perform the POST.
     *
     * @throws IOException
     * @return the response body stream.
     */
    public InputStream openPostStream(final URL url) throws IOException {

        HttpURLConnection conn = null;
        Throwable ex = null;
        InputStream in = null;
        try {
            try {
                conn = openConnection(url);
                // With no form fields no body is written and the request method is left as
                // openConnection set it.
                if (this.formParams.size() > 0) {
                    sendMultipart(conn);
                }
                in = new ConnectionInputStream(conn);
                try {
                    responseCode = conn.getResponseCode();
                } catch (IOException e) {
                    System.err.println("Unable to get response code for '" + url + "': " + e);
                }
                readResponseHeaders(conn);
                return in;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException("Unable to open '" + url + "': " + e);
            }
        } catch (Throwable _t) {
            ex = _t;
            if (_t instanceof Error) {
                throw (Error) _t;
            }
            throw (IOException) _t;
        } finally {
            if (ex != null) {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }


    class ConnectionInputStream extends FilterInputStream {

        private final HttpURLConnection con;

        public ConnectionInputStream(HttpURLConnection con) throws IOException {
            super(con.getInputStream());
            this.con = con;
        }

        @Override
        public void close() throws IOException {
            // Closes the body stream first, then disconnects the connection it came from.
            super.close();
            this.con.disconnect();
        }
    }
}
