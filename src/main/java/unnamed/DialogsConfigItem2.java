package unnamed;

import java.util.Date;

/**
 * The message and mail counters, held by the DialogsConfigItem drawer row.
 */
public class DialogsConfigItem2 implements Payload {

	private String id = null;
	private int width = 0;
	private int height = 0;
	private int padding = 0;
	private String title = null;
	private int flags = 0;
	private int style = 0;
	private int layout = 0;
	private Date updated = null;

	public DialogsConfigItem2() {}

	@Override
	public String getText() {
		return id;
	}

	@Override
	public MessageType getType() {
		return MessageType.DialogsConfig;
	}

	public String getId() {
		return id;
	}
	public void setKey(String id) {
		this.id = id;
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
	public int getPadding() {
		return padding;
	}
	public void setPadding(int padding) {
		this.padding = padding;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getFlags() {
		return flags;
	}
	public void setFlags(int flags) {
		this.flags = flags;
	}
	public int getStyle() {
		return style;
	}
	public void setStyle(int style) {
		this.style = style;
	}
	public int getLayout() {
		return layout;
	}
	public void setLayout(int layout) {
		this.layout = layout;
	}
	public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}
}
