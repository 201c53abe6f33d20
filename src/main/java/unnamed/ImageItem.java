package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One image. The base name is the node id; the file name is base name and extension. dominionId holds
 * the dominion id, referNodeId the id of the node the image belongs to.
 */
public class ImageItem implements ImageSource {

	private String baseName = null;
	private String dominionId = null;
	private String referNodeId = null;
	private String extension = null;
	private char kind = 0;
	private String checksum = null;
	private long size = 0L;
	private int width = 0;
	private int height = 0;
	private int rotation = 0;
	private final List<ImageEntry> faces = new ArrayList<ImageEntry>();
	private Date created = null;
	private Date lastAccess = null;

	public ImageItem() {}

	@Override
	public String getText() {
		return baseName;
	}

	@Override
	public MessageType getType() {
		return MessageType.Image;
	}

	public String getBaseName() {
		return baseName;
	}
	public void setKey(String baseName) {
		this.baseName = baseName;
	}
	public String getFileName() {
		return extension == null ? baseName : baseName + "." + extension;
	}
	public String getDominionId() {
		return dominionId;
	}
	public void setDominionId(String dominionId) {
		this.dominionId = dominionId;
	}
	public String getReferNodeId() {
		return referNodeId;
	}
	public void setReferNodeId(String referNodeId) {
		this.referNodeId = referNodeId;
	}
	public String getExtension() {
		return extension;
	}
	public void setExtension(String extension) {
		this.extension = extension;
	}
	public char getKind() {
		return kind;
	}
	public void setKind(char kind) {
		this.kind = kind;
	}
	public String getChecksum() {
		return checksum;
	}
	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}
	public long getSize() {
		return size;
	}
	public void setSize(long size) {
		this.size = size;
	}
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getRotation() {
		return rotation;
	}
	public void setRotation(int rotation) {
		this.rotation = rotation;
	}
	public List<ImageEntry> getFaces() {
		return faces;
	}
	public Date getCreated() {
		return created;
	}
	public void setCreated(Date created) {
		this.created = created;
	}
	public Date getLastAccess() {
		return lastAccess;
	}
	public void setLastAccess(Date lastAccess) {
		this.lastAccess = lastAccess;
	}
}
