package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The dominion of a device: the ids of its own user configs and device configs.
 */
public class DominionItem implements Payload {

	private String id = null;
	private Date created = null;
	private Date lastAccess = null;
	private Date lastInteraction = null;
	private ItemState ownerState = ItemState.Undefined;
	private ItemState systemState = ItemState.Undefined;
	private boolean adminUser = false;
	private boolean testUser = false;
	private final List<String> userConfigIds = new ArrayList<String>();
	private final List<String> deviceConfigIds = new ArrayList<String>();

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
	public void setId(String id) {
		this.id = id;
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
	public Date getLastInteraction() {
		return lastInteraction;
	}
	public void setLastInteraction(Date lastInteraction) {
		this.lastInteraction = lastInteraction;
	}
	public ItemState getOwnerState() {
		return ownerState;
	}
	public void setOwnerState(ItemState ownerState) {
		this.ownerState = ownerState;
	}
	public ItemState getSystemState() {
		return systemState;
	}
	public void setSystemState(ItemState systemState) {
		this.systemState = systemState;
	}
	public boolean isAdminUser() {
		return adminUser;
	}
	public void setAdminUser(boolean adminUser) {
		this.adminUser = adminUser;
	}
	public boolean isTestUser() {
		return testUser;
	}
	public void setTestUser(boolean testUser) {
		this.testUser = testUser;
	}
	public List<String> getUserConfigIds() {
		return userConfigIds;
	}
	public List<String> getDeviceConfigIds() {
		return deviceConfigIds;
	}

	// True when the user config id is one of this device's own.
	public boolean containsUserConfigId(String id) {
		return userConfigIds.contains(id);
	}
}
