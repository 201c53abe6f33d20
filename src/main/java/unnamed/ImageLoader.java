/*
 * Loads image files from local storage into ImageViews on one background thread and hands each
 * decoded bitmap to the main thread. enqueue and enqueueFile clear the view, record in the view's
 * tag which file it now expects, and queue a LoadRequest that holds a weak reference to the view.
 * The thread takes requests oldest first, decodes a bitmap scaled by the request's size (through
 * NodeFiler for encrypted files) and posts the request to a shared main-looper handler. The
 * handler sets the bitmap only if the view still exists and still expects that file, so a view
 * reused for another image ignores a late result.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressWarnings("WeakerAccess")
public abstract class ImageLoader {

    /**
     * One handler shared by all loaders, bound to the main looper and created on first use in
     * getHandler.
     */
    private static Handler mainHandler;
    private final ArrayList<LoadRequest> queue = new ArrayList<>();
    private final Object lock = new Object();
    private final LoadThread loadThread;

    private final Logger logger;

    public ImageLoader(Logger logger) {
        this.logger = logger;
        this.loadThread = new LoadThread();
    }

    /**
     * Waits on lock until the queue is non-empty, then removes the oldest entry under the queue's
     * own monitor. A cancel can empty the queue between those two blocks, so the removal returns
     * null in that case and the run loop simply waits again.
     */
    private LoadRequest takeRequest() {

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
            return queue.isEmpty() ? null : queue.remove(0);
        }
    }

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
     * Returns the shared handler, creating it once. The unsynchronized first check avoids the
     * monitor after creation, and the second check inside the monitor keeps two threads from each
     * creating one.
     */
    private static Handler getHandler() {
        if (mainHandler != null)
            return mainHandler;

        synchronized (ImageLoader.class) {
            if (mainHandler == null)
                mainHandler = new ResultHandler();
            return mainHandler;
        }
    }

    protected abstract File getStorageDir(ImageSource source);

    public boolean isQueued(String tag) {
        if (tag == null)
            return false;
        synchronized (queue) {
            for (LoadRequest request : queue) {
                if (request.getTag().equals(tag))
                    return true;
            }
            return false;
        }
    }

    /**
     * Returns false if the tag is already pending. Otherwise it clears the view so no old picture
     * shows while loading, stores the expected file name on the view and queues the request; both
     * view calls run here on the caller's thread.
     */
    public boolean enqueue(String tag, ImageRequest imageRequest, ImageView view, int size) {
        if (tag == null)
            throw new IllegalArgumentException("Unable to process null for loading image in #" + imageRequest.getId() + " (" + imageRequest.getType() + ").");

        if (isQueued(tag))
            return false;

        logger.onText("ImageLoader: queue " + tag + " (" + (queue.size() + 1) + " elements)");

        BitmapViews.setBitmapSafely(view, null);

        LoadRequest request = new LoadRequest(tag, imageRequest, view, size);
        // The file name is stored before queuing, so the tag is in place before the loader thread
        // can post a result for it.
        remember(view, request);
        synchronized (queue) {
            queue.add(request);
        }

        notifyQueue();

        return true;
    }

    /**
     * Like enqueue, but for a given file; needCrypt decides whether it is read through NodeFiler
     * or as a plain file.
     */
    public boolean enqueueFile(String tag, File file, boolean needCrypt, ImageView view, int size) {
        if (tag == null)
            throw new IllegalArgumentException("Unable to process null tag for loading image '" + file + "'.");

        if (isQueued(tag))
            return false;

        logger.onText("ImageLoader: queue " + tag + " (" + (queue.size() + 1) + " elements)");

        BitmapViews.setBitmapSafely(view, null);

        LoadRequest request = new LoadRequest(tag, file, needCrypt, view, size);
        remember(view, request);
        synchronized (queue) {
            queue.add(request);
        }

        notifyQueue();

        return true;
    }

    // tag key remembering which file was last requested for this view; set on the caller's (UI)
    // thread, as a view's tags may not be touched from the loader thread
    private static void remember(ImageView view, LoadRequest request) {
        // A null view is skipped. Only the file name is stored, so two files with the same name in
        // different directories count as the same expectation.
        if (view != null)
            view.setTag(346325672, request.getFile().getName());
    }

    /**
     * Removes every pending request with this tag and returns whether any was removed. A request
     * already being decoded still posts its result, which the handler applies if the view still
     * expects that file.
     */
    public boolean cancel(String tag) {
        if (tag == null)
            return false;

        logger.onText("ImageLoader: cancel " + tag + " (" + (queue.size() + 1) + " elements)");

        synchronized (queue) {

            if (queue.size() == 0)
                return false;

            boolean result = false;

            Iterator<LoadRequest> iterator = queue.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getTag().equals(tag)) {
                    iterator.remove();
                    logger.onText("ImageLoader: cancel " + tag);
                    result = true;
                }
            }

            return result;
        }
    }

    /**
     * Runs on the main thread. It drops a message if the request, its view reference or the view
     * is gone, or if the view's tag no longer equals this request's file name because a later
     * enqueue replaced it.
     */
    static class ResultHandler extends Handler {
        public ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            LoadRequest request = (LoadRequest) msg.obj;
            if (request == null)
                return;
            if (request.getViewRef() == null)
                return;

            ImageView view = request.getViewRef().get();
            if (view == null)
                return;
            if (!request.getFile().getName().equals(view.getTag(346325672)))
                return;

            BitmapViews.setBitmapSafely(view, request.getBitmap());
        }
    }

    class LoadThread extends Thread {
        private boolean running = true;

        public LoadThread() {
            super("ImageLoadThread");
            setPriority(Thread.MIN_PRIORITY);
            start();
        }

        /**
         * Returns early without decoding when the view has already been collected. The view is
         * checked again after decoding, because decoding can take long and the view may be
         * released meanwhile.
         */
        private void loadImage(LoadRequest request) {
            final WeakReference<ImageView> ref = request.getViewRef();
            if (ref == null)
                return;

            final File file = request.getFile();
            final String name = file.getName();

            ImageView view = ref.get();
            if (view == null)
                return;

            // Decoder set up with the request's size; its openStream picks the encrypted or the
            // plain reader for each request.
            ScaledBitmapLoader streamLoader = new ScaledBitmapLoader(0, request.getSize()) {
                @Override
                protected InputStream openStream() throws FileNotFoundException {
                    //noinspection resource
                    return request.isCrypt() ? NodeFiler.openInputStream(file) : new FileInputStream(file);
                }
            };

            try {

                logger.onText("ImageLoader: load " + (request.isCrypt() ? "crypt " : "") + "image " + file + " (" + (queue.size() + 1) + " elements)");
                Bitmap bitmap = streamLoader.decodeBitmap();

                // The bitmap travels on the request itself, which becomes the message object for
                // the handler.
                request.setBitmap(bitmap);

                // double check: view still available?
                if (ref.get() == null)
                    return;

                Handler handler = getHandler();
                if (handler == null)
                    return;

                // The main thread applies it only if the view still expects this file name.
                handler.obtainMessage(0, request).sendToTarget();

            } catch (Exception e) {
                e.printStackTrace();
                // Failures are printed and also passed to onEntity, which records them as errors;
                // the view then keeps the cleared image set in enqueue.
                logger.onEntity("Unable to load " + (request.isCrypt() ? "crypt " : "") + "image " + file + ": " + e);
            }

        }

        @Override
        @SuppressWarnings({"InfiniteLoopStatement"})
        public void run() {
            // Any Throwable from one request is printed and the loop continues with the next.
            while (running) {
                try {

                    LoadRequest r = takeRequest();
                    if (r == null)
                        continue;

                    loadImage(r);

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * One pending load: the tag for dedup and cancel, the source file, whether to decrypt, the
     * requested size, and a weak view reference so that a queued request does not keep a discarded
     * view alive. bitmap is set on the loader thread and read on the main thread after the message
     * is sent.
     */
    class LoadRequest {
        private final String tag;
        private final File file;
        private final boolean crypt;
        private Bitmap bitmap = null;
        private final WeakReference<ImageView> viewRef;
        private final int size;

        public LoadRequest(String tag, ImageRequest imageRequest, ImageView view, int size) {
            this.tag = tag;
            // Requests built from an ImageRequest are always read as encrypted, from the storage
            // directory plus id and extension, the same path ImageDownloader writes for that
            // request.
            this.crypt = true;
            this.viewRef = new WeakReference<>(view);
            this.size = size;

            String extension = FileUtil.getExtension(imageRequest.getFile());
            String baseName = imageRequest.getId() + "." + extension;
            this.file = new File(getStorageDir(imageRequest), baseName);
        }

        public LoadRequest(String tag, File file, boolean needCrypt, ImageView view, int size) {
            this.tag = tag;
            this.file = file;
            this.crypt = needCrypt;
            this.viewRef = new WeakReference<>(view);
            this.size = size;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public String getTag() {
            return tag;
        }

        public boolean isCrypt() {
            return crypt;
        }

        public int getSize() {
            return size;
        }

        public WeakReference<ImageView> getViewRef() {
            return viewRef;
        }

        public File getFile() {
            return file;
        }
    }

}
