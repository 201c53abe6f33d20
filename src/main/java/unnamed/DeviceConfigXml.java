package unnamed;

import java.io.PrintWriter;

/**
 * Writes a DeviceInfo as one flat element per field. A field is written only when it differs from
 * its default (null, 0, false or Undefined). readFrom sets only fields whose element is present.
 * So an omitted value reads back as the default only into a fresh DeviceInfo.
 */
public class DeviceConfigXml implements DataHolder, XmlWritable {

	public static final String TAG = MessageType.DeviceConfig.getName();

	private final DeviceInfo deviceConfig;

	public DeviceConfigXml(DeviceInfo deviceConfig) {
		this.deviceConfig = deviceConfig;
	}

	@Override
	public Payload getData() {
		return getDeviceConfig();
	}

	@Override
	public void writeXml(PrintWriter out) {
		boolean indent = out instanceof IndentingWriter;
		// attributes
		out.println("<" + TAG + ">");
		if (indent) {
			((IndentingWriter) out).indent();
		}
		// Each write here is paired with the readFrom branch for the same element, and the two must
		// change together.
		if (deviceConfig.getId() != null) {
			out.println("<deviceconfigid>" + deviceConfig.getId() + "</deviceconfigid>");
		}
		if (deviceConfig.getSyncPointId() != 0) {
			out.println("<syncpointid>" + deviceConfig.getSyncPointId() + "</syncpointid>");
		}
		if (deviceConfig.getSecret() != null) {
			out.println("<secret>" + deviceConfig.getSecret() + "</secret>");
		}
		if (deviceConfig.getLastSecret() != null) {
			out.println("<lastsecret>" + deviceConfig.getLastSecret() + "</lastsecret>");
		}

		// Only true is written. False is expressed by leaving the element out, and readFrom then
		// leaves currentDevice as it was.
		if (deviceConfig.isCurrentDevice()) {
			out.println("<currentdevice>true</currentdevice>");
		}

		if (deviceConfig.getSyncNodeUrl() != null) {
			out.println("<syncnodeurl>" + deviceConfig.getSyncNodeUrl() + "</syncnodeurl>");
		}
		if (deviceConfig.getWaitSocketUrl() != null) {
			out.println("<waitsocketurl>" + deviceConfig.getWaitSocketUrl() + "</waitsocketurl>");
		}
		// Enums are written by label and parsed back with fromLabel, so labels must stay stable
		// across versions of the data.
		if (deviceConfig.getOwnerState() != ItemState.Undefined) {
			out.println("<ownerstate>" + deviceConfig.getOwnerState().getLabel() + "</ownerstate>");
		}
		if (deviceConfig.getSystemState() != ItemState.Undefined) {
			out.println("<systemstate>" + deviceConfig.getSystemState().getLabel() + "</systemstate>");
		}
		if (deviceConfig.getCreated() != null) {
			// Every date goes through DateTools.formatFileTimestamp, and asDate must accept that
			// format on read.
			out.println("<created>" + DateTools.formatFileTimestamp(deviceConfig.getCreated()) + "</created>");
		}
		if (deviceConfig.getDeviceTime() != null) {
			out.println("<devicetime>" + DateTools.formatFileTimestamp(deviceConfig.getDeviceTime()) + "</devicetime>");
		}
		if (deviceConfig.getLastAccess() != null) {
			out.println("<lastaccess>" + DateTools.formatFileTimestamp(deviceConfig.getLastAccess()) + "</lastaccess>");
		}
		if (deviceConfig.getLastInteraction() != null) {
			out.println("<lastinteraction>" + DateTools.formatFileTimestamp(deviceConfig.getLastInteraction()) + "</lastinteraction>");
		}
		// The software version is a float compared against 0.f, so a version of exactly 0 is not
		// written.
		if (deviceConfig.getSoftwareVersion() != 0.f) {
			out.println("<softwareversion>" + deviceConfig.getSoftwareVersion() + "</softwareversion>");
		}
		if (deviceConfig.getCurrentMenuSelection() != null) {
			out.println("<currentmenuselection>" + deviceConfig.getCurrentMenuSelection() + "</currentmenuselection>");
		}
		if (deviceConfig.getCurrentUserConfigId() != null) {
			out.println("<currentuserconfigid>" + deviceConfig.getCurrentUserConfigId() + "</currentuserconfigid>");
		}
		if (deviceConfig.getMenuSearchPhraseQueryId() != null) {
			out.println("<menusearchphrasequeryid>" + deviceConfig.getMenuSearchPhraseQueryId() + "</menusearchphrasequeryid>");
		}
		if (deviceConfig.getNotificationMessageSound() != 0) {
			out.println("<notificationmessagesound>" + deviceConfig.getNotificationMessageSound() + "</notificationmessagesound>");
		}
		if (deviceConfig.getNotificationMessageVibrate() != null) {
			out.println("<notificationmessagevibrate>" + deviceConfig.getNotificationMessageVibrate() + "</notificationmessagevibrate>");
		}
		// Doubles equal to 0.0, including -0.0, are skipped, so a latitude or longitude of exactly
		// 0 is not stored. NaN compares unequal to 0 and is written as the text NaN.
		if (deviceConfig.getGpsLatitude() != 0.) {
			out.println("<gpslatitude>" + deviceConfig.getGpsLatitude() + "</gpslatitude>");
		}
		if (deviceConfig.getGpsLongitude() != 0.) {
			out.println("<gpslongitude>" + deviceConfig.getGpsLongitude() + "</gpslongitude>");
		}
		if (deviceConfig.getGpsLastModified() != null) {
			out.println("<gpslastmod>" + DateTools.formatFileTimestamp(deviceConfig.getGpsLastModified()) + "</gpslastmod>");
		}
		if (deviceConfig.getLocationDetectMode() != LocationSource.Undefined) {
			out.println("<locationdetectmode>" + deviceConfig.getLocationDetectMode().getLabel() + "</locationdetectmode>");
		}
		if (deviceConfig.getLocationLatitude() != 0.) {
			out.println("<locationlatitude>" + deviceConfig.getLocationLatitude() + "</locationlatitude>");
		}
		if (deviceConfig.getLocationLongitude() != 0.) {
			out.println("<locationlongitude>" + deviceConfig.getLocationLongitude() + "</locationlongitude>");
		}
		if (deviceConfig.getLocationLastModified() != null) {
			out.println("<locationlastmod>" + DateTools.formatFileTimestamp(deviceConfig.getLocationLastModified()) + "</locationlastmod>");
		}
		if (deviceConfig.getLocationDescription() != null) {
			out.println("<locationdescription>" + deviceConfig.getLocationDescription() + "</locationdescription>");
		}
		if (deviceConfig.getLocationLeaveAreaStep1km() != 0) {
			// Each step group (1, 5, 10, 20 and 50 km) takes one int followed by two doubles, in
			// the same order on both sides.
			out.println("<locationleaveareastep1km>" + deviceConfig.getLocationLeaveAreaStep1km() + "</locationleaveareastep1km>");
		}
		if (deviceConfig.getLocationLatitudeStep1km() != 0.) {
			out.println("<locationlatitudestep1km>" + deviceConfig.getLocationLatitudeStep1km() + "</locationlatitudestep1km>");
		}
		if (deviceConfig.getLocationLongitudeStep1km() != 0.) {
			out.println("<locationlongitudestep1km>" + deviceConfig.getLocationLongitudeStep1km() + "</locationlongitudestep1km>");
		}
		if (deviceConfig.getLocationLeaveAreaStep5km() != 0) {
			out.println("<locationleaveareastep5km>" + deviceConfig.getLocationLeaveAreaStep5km() + "</locationleaveareastep5km>");
		}
		if (deviceConfig.getLocationLatitudeStep5km() != 0.) {
			out.println("<locationlatitudestep5km>" + deviceConfig.getLocationLatitudeStep5km() + "</locationlatitudestep5km>");
		}
		if (deviceConfig.getLocationLongitudeStep5km() != 0.) {
			out.println("<locationlongitudestep5km>" + deviceConfig.getLocationLongitudeStep5km() + "</locationlongitudestep5km>");
		}
		if (deviceConfig.getLocationLeaveAreaStep10km() != 0) {
			out.println("<locationleaveareastep10km>" + deviceConfig.getLocationLeaveAreaStep10km() + "</locationleaveareastep10km>");
		}
		if (deviceConfig.getLocationLatitudeStep10km() != 0.) {
			out.println("<locationlatitudestep10km>" + deviceConfig.getLocationLatitudeStep10km() + "</locationlatitudestep10km>");
		}
		if (deviceConfig.getLocationLongitudeStep10km() != 0.) {
			out.println("<locationlongitudestep10km>" + deviceConfig.getLocationLongitudeStep10km() + "</locationlongitudestep10km>");
		}
		if (deviceConfig.getLocationLeaveAreaStep20km() != 0) {
			out.println("<locationleaveareastep20km>" + deviceConfig.getLocationLeaveAreaStep20km() + "</locationleaveareastep20km>");
		}
		if (deviceConfig.getLocationLatitudeStep20km() != 0.) {
			out.println("<locationlatitudestep20km>" + deviceConfig.getLocationLatitudeStep20km() + "</locationlatitudestep20km>");
		}
		if (deviceConfig.getLocationLongitudeStep20km() != 0.) {
			out.println("<locationlongitudestep20km>" + deviceConfig.getLocationLongitudeStep20km() + "</locationlongitudestep20km>");
		}
		if (deviceConfig.getLocationLeaveAreaStep50km() != 0) {
			out.println("<locationleaveareastep50km>" + deviceConfig.getLocationLeaveAreaStep50km() + "</locationleaveareastep50km>");
		}
		if (deviceConfig.getLocationLatitudeStep50km() != 0.) {
			out.println("<locationlatitudestep50km>" + deviceConfig.getLocationLatitudeStep50km() + "</locationlatitudestep50km>");
		}
		if (deviceConfig.getLocationLongitudeStep50km() != 0.) {
			out.println("<locationlongitudestep50km>" + deviceConfig.getLocationLongitudeStep50km() + "</locationlongitudestep50km>");
		}
		if (deviceConfig.getNotificationApkUpdateLastTry() != null) {
			out.println("<notificationapkupdatelasttry>" + DateTools.formatFileTimestamp(deviceConfig.getNotificationApkUpdateLastTry()) + "</notificationapkupdatelasttry>");
		}
		if (deviceConfig.getNotificationProtocolErrorLastTry() != null) {
			out.println("<notificationprotocolerrorlasttry>" + DateTools.formatFileTimestamp(deviceConfig.getNotificationProtocolErrorLastTry()) + "</notificationprotocolerrorlasttry>");
		}
		if (indent) {
			((IndentingWriter) out).outdent();
		}
		out.println("</" + TAG + ">");
	}

	@Override
	public void readFrom(XmlIterator in) throws XmlParseException {
		// opening tag
		if (!in.expect(TAG)) {
			throw new XmlParseException("No '" + TAG + "' found: " + in.getSourceType());
		}
		// The cast relies on expect() having matched TAG. A mismatch throws XmlParseException
		// before reaching it.
		XmlTagOpen entity = (XmlTagOpen) in.next();

		// contents
		while (in.hasNext()) {
			// Loops to the end of the iterator and ignores unknown names silently. Branch order
			// does not matter because every name is distinct.
			XmlNode xmlNode = in.next();
			// skip nested tags
			if (!(xmlNode instanceof XmlAttributeRef)) {
				continue;
			}
			XmlAttributeRef content = (XmlAttributeRef) xmlNode;
			String name = content.getSimpleName();
			String value = content.getContent();
			if (name.equals("deviceconfigid")) {
				deviceConfig.setId(value);
			} else if (name.equals("syncpointid")) {
				// Read with asLong so a value outside the int range is kept.
				deviceConfig.setSyncPointId(content.asLong(0));
			} else if (name.equals("secret")) {
				deviceConfig.setSecret(value);
			} else if (name.equals("lastsecret")) {
				deviceConfig.setLastSecret(value);
			} else if (name.equals("currentdevice")) {
				deviceConfig.setCurrentDevice(content.asBoolean(false));
			} else if (name.equals("syncnodeurl")) {
				deviceConfig.setSyncNodeUrl(value);
			} else if (name.equals("waitsocketurl")) {
				deviceConfig.setWaitSocketUrl(value);
			} else if (name.equals("ownerstate")) {
				// A null from fromLabel is replaced by Undefined, so the status is never set to
				// null.
				ItemState state = ItemState.fromLabel(value);
				if (state == null) {
					state = ItemState.Undefined;
				}
				deviceConfig.setOwnerState(state);
			} else if (name.equals("systemstate")) {
				ItemState status = ItemState.fromLabel(value);
				if (status == null) {
					status = ItemState.Undefined;
				}
				deviceConfig.setSystemState(status);
			} else if (name.equals("created")) {
				deviceConfig.setCreated(content.asDate(null));
			} else if (name.equals("devicetime")) {
				deviceConfig.setDeviceTime(content.asDate(null));
			} else if (name.equals("lastaccess")) {
				deviceConfig.setLastAccess(content.asDate(null));
			} else if (name.equals("lastinteraction")) {
				deviceConfig.setLastInteraction(content.asDate(null));
			} else if (name.equals("softwareversion")) {
				deviceConfig.setSoftwareVersion(content.asFloat(0f));
			} else if (name.equals("currentmenuselection")) {
				deviceConfig.setCurrentMenuSelection(value);
			} else if (name.equals("currentuserconfigid")) {
				deviceConfig.setCurrentUserConfigId(value);
			} else if (name.equals("menusearchphrasequeryid")) {
				deviceConfig.setMenuSearchPhraseQueryId(value);
			} else if (name.equals("notificationmessagesound")) {
				deviceConfig.setNotificationMessageSound(content.asInt(0));
			} else if (name.equals("notificationmessagevibrate")) {
				deviceConfig.setNotificationMessageVibrate(value);
			} else if (name.equals("gpslatitude")) {
				deviceConfig.setGpsLatitude(content.asDouble(0.));
			} else if (name.equals("gpslongitude")) {
				deviceConfig.setGpsLongitude(content.asDouble(0.));
			} else if (name.equals("gpslastmod")) {
				deviceConfig.setGpsLastModified(content.asDate(null));
			} else if (name.equals("locationdetectmode")) {
				// Same fallback as above: an unrecognized label stores Undefined rather than null.
				LocationSource source = LocationSource.fromLabel(value);
				if (source == null) {
					source = LocationSource.Undefined;
				}
				deviceConfig.setLocationDetectMode(source);
			} else if (name.equals("locationlatitude")) {
				deviceConfig.setLocationLatitude(content.asDouble(0.));
			} else if (name.equals("locationlongitude")) {
				deviceConfig.setLocationLongitude(content.asDouble(0.));
			} else if (name.equals("locationlastmod")) {
				deviceConfig.setLocationLastModified(content.asDate(null));
			} else if (name.equals("locationdescription")) {
				deviceConfig.setLocationDescription(value);
			} else if (name.equals("locationleaveareastep1km")) {
				deviceConfig.setLocationLeaveAreaStep1km(content.asInt(0));
			} else if (name.equals("locationlatitudestep1km")) {
				deviceConfig.setLocationLatitudeStep1km(content.asDouble(0.));
			} else if (name.equals("locationlongitudestep1km")) {
				deviceConfig.setLocationLongitudeStep1km(content.asDouble(0.));
			} else if (name.equals("locationleaveareastep5km")) {
				deviceConfig.setLocationLeaveAreaStep5km(content.asInt(0));
			} else if (name.equals("locationlatitudestep5km")) {
				deviceConfig.setLocationLatitudeStep5km(content.asDouble(0.));
			} else if (name.equals("locationlongitudestep5km")) {
				deviceConfig.setLocationLongitudeStep5km(content.asDouble(0.));
			} else if (name.equals("locationleaveareastep10km")) {
				deviceConfig.setLocationLeaveAreaStep10km(content.asInt(0));
			} else if (name.equals("locationlatitudestep10km")) {
				deviceConfig.setLocationLatitudeStep10km(content.asDouble(0.));
			} else if (name.equals("locationlongitudestep10km")) {
				deviceConfig.setLocationLongitudeStep10km(content.asDouble(0.));
			} else if (name.equals("locationleaveareastep20km")) {
				deviceConfig.setLocationLeaveAreaStep20km(content.asInt(0));
			} else if (name.equals("locationlatitudestep20km")) {
				deviceConfig.setLocationLatitudeStep20km(content.asDouble(0.));
			} else if (name.equals("locationlongitudestep20km")) {
				deviceConfig.setLocationLongitudeStep20km(content.asDouble(0.));
			} else if (name.equals("locationleaveareastep50km")) {
				deviceConfig.setLocationLeaveAreaStep50km(content.asInt(0));
			} else if (name.equals("locationlatitudestep50km")) {
				deviceConfig.setLocationLatitudeStep50km(content.asDouble(0.));
			} else if (name.equals("locationlongitudestep50km")) {
				deviceConfig.setLocationLongitudeStep50km(content.asDouble(0.));
			} else if (name.equals("notificationapkupdatelasttry")) {
				deviceConfig.setNotificationApkUpdateLastTry(content.asDate(null));
			} else if (name.equals("notificationprotocolerrorlasttry")) {
				deviceConfig.setNotificationProtocolErrorLastTry(content.asDate(null));
			}
		}
	}

	public DeviceInfo getDeviceConfig() {
		return deviceConfig;
	}

}
