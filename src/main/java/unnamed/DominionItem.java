package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The dominion of a device: the ids of its own user configs (names) and device configs (tags).
 */
public class DominionItem implements Payload {

	private String id = null;
	private Date start = null;
	private Date end = null;
	private Date updated = null;
	private ItemState status = ItemState.Undefined;
	private ItemState mode = ItemState.Undefined;
	private boolean enabled = false;
	private boolean visible = false;
	private final List<String> names = new ArrayList<String>();
	private final List<String> tags = new ArrayList<String>();

	public DominionItem() {}

	@Override
	public String getText() {
		return id;
	}

	@Override
	public MessageType getType() {
		return MessageType.Dominion;
	}

	public String getId() {
		return id;
	}
	public String getPath() {
		return id;
	}
	public void setKey(String id) {
		this.id = id;
	}
	public Date getStart() {
		return start;
	}
	public void setStart(Date start) {
		this.start = start;
	}
	public Date getEnd() {
		return end;
	}
	public void setEnd(Date end) {
		this.end = end;
	}
	public Date getUpdated() {
		return updated;
	}
	public void setUpdated(Date updated) {
		this.updated = updated;
	}
	public ItemState getStatus() {
		return status;
	}
	public void setStatus(ItemState status) {
		this.status = status;
	}
	public ItemState getMode() {
		return mode;
	}
	public void setMode(ItemState mode) {
		this.mode = mode;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	public boolean isVisible() {
		return visible;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public List<String> getNames() {
		return names;
	}
	public List<String> getTags() {
		return tags;
	}

	// True when the user config id is one of this device's own.
	public boolean containsItem(String id) {
		return names.contains(id);
	}
}
