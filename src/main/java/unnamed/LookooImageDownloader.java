package unnamed;

import android.content.Context;

import com.renrolio.android.Lookoo.intents.NodeModifiedIntent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

/**
 * The app's image downloader: fetches an image that is not yet on the device into the node store,
 * keyed like every stored file, and announces the node as changed by the server.
 */
public class LookooImageDownloader extends ImageDownloader {
	private final NodeFiler nodeStore;
	private final SyncEngine2 transport;
	private final Context context;

	public LookooImageDownloader(Logger logger, NodeFiler nodeStore, SyncEngine2 transport, Context context) {
		super(logger);
		this.nodeStore = nodeStore;
		this.transport = transport;
		this.context = context;
	}

	public boolean enqueue(String tag, ImageItem image, UserConfig owner) {
		return enqueueWithSource(tag, image, owner);
	}

	public boolean handleImageFailure(String tag, ImageItem image, UserConfig owner) {
		return enqueueWithSource(tag, image, owner);
	}

	public boolean enqueuePhoto(String tag, EventItem event) {
		return enqueue(tag, event);
	}

	public boolean handleEventFailure(String tag, EventItem event) {
		return enqueue(tag, event);
	}

	@Override
	protected String getUserAgent() {
		return transport.getDeviceId();
	}

	@Override
	protected File getStorageDir(ImageSource source) {
		return nodeStore.nodeDirFor(source.getText());
	}

	@Override
	protected OutputStream openOutput(File file) throws FileNotFoundException {
		return NodeFiler.openOutputStream(file);
	}

	@Override
	protected void onDownloaded(String key, MessageType type) {
		context.sendBroadcast(new NodeModifiedIntent(key, type, NodeFiler.NodeLocation.Server));
	}
}
