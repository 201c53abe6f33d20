package unnamed;

import java.io.File;

/**
 * The app's image loader; images lie in the node store beside their node.
 */
public class LookooImageLoader extends ImageLoader {
	private final NodeFiler nodeStore;

	public LookooImageLoader(Logger logger, NodeFiler nodeStore) {
		super(logger);
		this.nodeStore = nodeStore;
	}

	@Override
	protected File getStorageDir(ImageSource source) {
		return nodeStore.nodeDirFor(source.getText());
	}
}
