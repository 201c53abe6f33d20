/*
 * Downloads images on one background thread. enqueue and enqueueWithSource wrap the caller's data
 * in a DownloadRequest that fixes the target file and the remote URL, append it to a shared list
 * and wake the thread through a separate monitor object. The thread takes requests in arrival
 * order, fetches the whole body over HTTP with HttpFetcher, writes it through the subclass's
 * openOutput and reports success through onDownloaded. Subclasses supply the user agent, the
 * storage directory and the output stream. The list's own monitor guards adds, scans and removals,
 * while lock is used only for waiting and waking, and building an instance starts the thread at
 * once.
 */
package unnamed;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("WeakerAccess")
public abstract class ImageDownloader {

    /**
     * Pending requests in arrival order. takeRequest removes from index 0, so requests are served
     * first in, first out.
     */
    private final ArrayList<DownloadRequest> queue = new ArrayList<>();
    /**
     * Monitor used only to park the download thread while the queue is empty and to wake it after
     * an add; it is separate from the queue's own monitor.
     */
    private final Object lock = new Object();
    private final DownloadThread downloadThread;

    private final Logger logger;

    /**
     * The logger is assigned before the thread is created, and the queue and lock are set by field
     * initializers that run before this body. The thread started inside DownloadThread's
     * constructor therefore already sees all three.
     */
    public ImageDownloader(Logger logger) {
        this.logger = logger;
        this.downloadThread = new DownloadThread();
    }

    /**
     * Blocks the download thread until the queue has at least one entry, then removes and returns
     * the oldest one. The wait sits in a loop because a wake-up can arrive without a new entry; an
     * interrupt is printed and the wait resumes.
     */
    private DownloadRequest takeRequest() {

        // waiting for request
        synchronized (lock) {
            while (queue.isEmpty()) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        synchronized (queue) {
            return queue.remove(0);
        }
    }

    /**
     * notifyAll must be called while holding the lock monitor, which is why the call sits inside
     * the synchronized block; it wakes every thread waiting there.
     */
    private void notifyQueue() {
        synchronized (lock) {
            try {
                lock.notifyAll();
            } catch (Exception e) {
                // ignore
            }
        }
    }

    /**
     * Handed to HttpFetcher as its device id for each download.
     */
    protected abstract String getUserAgent();

    /**
     * Directory that holds a request's file; called while each DownloadRequest is built, on the
     * enqueuing thread.
     */
    protected abstract File getStorageDir(ImageSource source);

    /**
     * Opens the stream the downloaded bytes are written to; returning null makes saveBytes skip
     * the write and report the image as not saved.
     */
    protected abstract OutputStream openOutput(File file) throws FileNotFoundException;

    /**
     * Called on the download thread, only after the bytes for a request with a non-null key have
     * been written.
     */
    protected abstract void onDownloaded(String key, MessageType type);

    /**
     * Linear scan comparing tags with equals; a null tag is never queued, so it returns false at
     * once.
     */
    public boolean isQueued(String tag) {
        if (tag == null)
            return false;
        synchronized (queue) {
            for (DownloadRequest request : queue) {
                if (request.getTag().equals(tag))
                    return true;
            }
            return false;
        }
    }

    /**
     * Returns false without adding when a request with the same tag is already pending, so
     * repeated calls for one tag give a single download. Otherwise it adds the request, wakes the
     * thread and returns true. The file and URL are fixed now, in the DownloadRequest constructor.
     */
    public boolean enqueue(String tag, ImageRequest imageRequest) {
        if (tag == null)
            throw new IllegalArgumentException("Unable to process null for loading image in #" + imageRequest.getId() + " (" + imageRequest.getType() + ").");

        if (isQueued(tag))
            return false;

        // The logged count is the size before the add plus one, which is the size once this
        // request is in.
        logger.onText("ImageDownloader: queue " + tag + " (" + (queue.size() + 1) + " elements)");

        synchronized (queue) {
            queue.add(new DownloadRequest(tag, imageRequest));
        }

        // The wake-up comes after the add has released the queue monitor, so the woken thread
        // finds the entry when it rechecks isEmpty.
        notifyQueue();

        return true;
    }

    /**
     * Same flow as enqueue, but the request is built from an ImageItem's file name, and the
     * optional source supplies the key and type passed to onDownloaded.
     */
    public boolean enqueueWithSource(String tag, ImageItem item, ImageSource source) {
        if (tag == null)
            throw new IllegalArgumentException("Unable to process null for loading image in #" + item.getBaseName() + " (" + item.getType() + ").");

        if (isQueued(tag))
            return false;

        logger.onText("ImageDownloader: queue " + tag + " (" + (queue.size() + 1) + " elements)");

        synchronized (queue) {
            queue.add(new DownloadRequest(tag, item, source));
        }

        notifyQueue();

        return true;
    }

    /**
     * Removes every pending request with this tag, not only the first, and returns whether any was
     * removed; a request the thread has already taken keeps running.
     */
    public boolean cancel(String tag) {
        if (tag == null)
            return false;

        logger.onText("ImageDownloader: cancel " + tag + " (" + (queue.size() + 1) + " elements)");

        synchronized (queue) {

            if (queue.size() == 0)
                return false;

            boolean result = false;

            Iterator<DownloadRequest> iterator = queue.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getTag().equals(tag)) {
                    iterator.remove();
                    logger.onText("ImageDownloader: cancel " + tag);
                    result = true;
                }
            }

            return result;
        }
    }


    /**
     * Created once by the outer constructor; it names itself, lowers its priority and starts in
     * its own constructor, so no separate start call is needed.
     */
    class DownloadThread extends Thread {
        private boolean running = true;

        public DownloadThread() {
            super("ImageDownloadThread");
            setPriority(Thread.MIN_PRIORITY);
            start();
        }

        @Override
        @SuppressWarnings({"InfiniteLoopStatement"})
        public void run() {
            // Each pass takes one request, downloads it and writes it; any Throwable from a pass
            // is printed and the loop goes on with the next request.
            while (running) {
                try {

                    DownloadRequest request = takeRequest();
                    if (request == null)
                        continue;

                    logger.printVerbose("Downloading image " + request.getTag() + " from " + request.getUrl() + " to " + request.file + " (" + (queue.size() + 1) + " elements).");
                    if (request.getUrl() == null) {
                        logger.onEntity("Unable to download image " + request.getTag() + " without request url to " + request.file + " (" + (queue.size() + 1) + " elements).");
                        break;
                    }
                    boolean saved = saveBytes(request.getUrl(), request.file);

                    // This callback runs only when the image was written. It runs on the download
                    // thread.
                    if (saved && request.getKey() != null) {
                        onDownloaded(request.getKey(), request.getType());
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Reads the whole body into memory before writing. A null result is logged and no file is
         * opened. A null stream from openOutput skips the write. The stream is always closed in
         * finally. Returns whether the bytes were written.
         */
        private boolean saveBytes(URL url, File file) {

            // Anonymous HttpFetcher whose device id is the subclass's user agent; a new one is
            // made for each download.
            HttpFetcher fetcher = new HttpFetcher() {
                @Override
                protected String getDeviceId() {
                    return getUserAgent();
                }
            };

            boolean saved = false;
            byte[] buffer = fetcher.download(url);
            if (buffer == null) {
                logger.onEntity("ImageDownloader: No result from " + url + ".");
                return false;
            }

            OutputStream out = null;
            try {

                out = openOutput(file);
                if (out != null) {
                    out.write(buffer, 0, buffer.length);
                    saved = true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return saved;
        }
    }

    /**
     * One download: the queue tag for dedup and cancel, the local target file, the remote URL
     * (null if it could not be built), and the key and type passed to onDownloaded.
     */
    class DownloadRequest {
        private final String tag;
        private final String key;
        private final File file;
        private URL url;
        private final MessageType type;

        public DownloadRequest(String tag, ImageRequest imageRequest) {
            this.tag = tag;

            // The base name is the request id plus the extension of its file; for id 42 and an
            // extension of jpg this gives 42.jpg, the same name ImageLoader reads for the same
            // request.
            String extension = FileUtil.getExtension(imageRequest.getFile());
            String baseName = imageRequest.getId() + "." + extension;
            this.file = new File(getStorageDir(imageRequest), baseName);

            try {
                // The URL is built from the same base name under the events path; a malformed
                // result leaves url null, and the run loop then does not download.
                this.url = new URL("http://img.app.example/" + "events/" + baseName);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                this.url = null;
            }

            key = imageRequest.getKey();
            type = imageRequest.getType();
        }

        public DownloadRequest(String tag, ImageItem item, ImageSource source) {
            this.tag = tag;

            // Here the item's own file name serves both as the local name and as the URL path,
            // with no events segment.
            String baseName = item.getFileName();
            this.file = new File(getStorageDir(item), baseName);

            try {
                this.url = new URL("http://img.app.example/" + baseName);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                this.url = null;
            }

            // A null source gives no key, so onDownloaded is never called, and the type is
            // Undefined.
            key = source == null ? null : source.getText();
            //noinspection DataFlowIssue
            type = source == null ? MessageType.Undefined : source.getType();
        }

        public String getTag() {
            return tag;
        }

        public URL getUrl() {
            return url;
        }

        public File getFile() {
            return file;
        }

        public String getKey() {
            return key;
        }

        public MessageType getType() {
            return type;
        }
    }

}
