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
		// Element names and getter names differ. Each write here is paired with the readFrom
		// branch for the same element, and the two must change together.
		if (deviceConfig.getDisplayName() != null) {
			out.println("<deviceconfigid>" + deviceConfig.getDisplayName() + "</deviceconfigid>");
		}
		if (deviceConfig.getTicks() != 0) {
			out.println("<syncpointid>" + deviceConfig.getTicks() + "</syncpointid>");
		}
		if (deviceConfig.getAddress() != null) {
			out.println("<secret>" + deviceConfig.getAddress() + "</secret>");
		}
		if (deviceConfig.getSerial() != null) {
			out.println("<lastsecret>" + deviceConfig.getSerial() + "</lastsecret>");
		}

		// Only true is written. False is expressed by leaving the element out, and readFrom then
		// leaves enabled as it was.
		if (deviceConfig.isEnabled()) {
			out.println("<currentdevice>true</currentdevice>");
		}

		if (deviceConfig.getNickname() != null) {
			out.println("<syncnodeurl>" + deviceConfig.getNickname() + "</syncnodeurl>");
		}
		if (deviceConfig.getLocale() != null) {
			out.println("<waitsocketurl>" + deviceConfig.getLocale() + "</waitsocketurl>");
		}
		// Enums are written by label and parsed back with fromLabel, so labels must stay stable
		// across versions of the data.
		if (deviceConfig.getStatus() != ItemState.Undefined) {
			out.println("<ownerstate>" + deviceConfig.getStatus().getLabel() + "</ownerstate>");
		}
		if (deviceConfig.getMode() != ItemState.Undefined) {
			out.println("<systemstate>" + deviceConfig.getMode().getLabel() + "</systemstate>");
		}
		if (deviceConfig.getCreatedAt() != null) {
			// Every date goes through DateTools.formatFileTimestamp, and asDate must accept that
			// format on read.
			out.println("<created>" + DateTools.formatFileTimestamp(deviceConfig.getCreatedAt()) + "</created>");
		}
		if (deviceConfig.getUpdatedAt() != null) {
			out.println("<devicetime>" + DateTools.formatFileTimestamp(deviceConfig.getUpdatedAt()) + "</devicetime>");
		}
		if (deviceConfig.getLastSeen() != null) {
			out.println("<lastaccess>" + DateTools.formatFileTimestamp(deviceConfig.getLastSeen()) + "</lastaccess>");
		}
		if (deviceConfig.getExpiresAt() != null) {
			out.println("<lastinteraction>" + DateTools.formatFileTimestamp(deviceConfig.getExpiresAt()) + "</lastinteraction>");
		}
		// Level is a float compared against 0.f, so a level of exactly 0 is not written.
		if (deviceConfig.getLevel() != 0.f) {
			out.println("<softwareversion>" + deviceConfig.getLevel() + "</softwareversion>");
		}
		if (deviceConfig.getModel() != null) {
			out.println("<currentmenuselection>" + deviceConfig.getModel() + "</currentmenuselection>");
		}
		if (deviceConfig.getFirmware() != null) {
			out.println("<currentuserconfigid>" + deviceConfig.getFirmware() + "</currentuserconfigid>");
		}
		if (deviceConfig.getVendor() != null) {
			out.println("<menusearchphrasequeryid>" + deviceConfig.getVendor() + "</menusearchphrasequeryid>");
		}
		if (deviceConfig.getChannel() != 0) {
			out.println("<notificationmessagesound>" + deviceConfig.getChannel() + "</notificationmessagesound>");
		}
		if (deviceConfig.getLabel() != null) {
			out.println("<notificationmessagevibrate>" + deviceConfig.getLabel() + "</notificationmessagevibrate>");
		}
		// Doubles equal to 0.0, including -0.0, are skipped, so a latitude or longitude of exactly
		// 0 is not stored. NaN compares unequal to 0 and is written as the text NaN.
		if (deviceConfig.getLatitude() != 0.) {
			out.println("<gpslatitude>" + deviceConfig.getLatitude() + "</gpslatitude>");
		}
		if (deviceConfig.getLongitude() != 0.) {
			out.println("<gpslongitude>" + deviceConfig.getLongitude() + "</gpslongitude>");
		}
		if (deviceConfig.getStartedAt() != null) {
			out.println("<gpslastmod>" + DateTools.formatFileTimestamp(deviceConfig.getStartedAt()) + "</gpslastmod>");
		}
		if (deviceConfig.getCategory() != LocationSource.Undefined) {
			out.println("<locationdetectmode>" + deviceConfig.getCategory().getLabel() + "</locationdetectmode>");
		}
		if (deviceConfig.getAltitude() != 0.) {
			out.println("<locationlatitude>" + deviceConfig.getAltitude() + "</locationlatitude>");
		}
		if (deviceConfig.getHeading() != 0.) {
			out.println("<locationlongitude>" + deviceConfig.getHeading() + "</locationlongitude>");
		}
		if (deviceConfig.getEndedAt() != null) {
			out.println("<locationlastmod>" + DateTools.formatFileTimestamp(deviceConfig.getEndedAt()) + "</locationlastmod>");
		}
		if (deviceConfig.getToken() != null) {
			out.println("<locationdescription>" + deviceConfig.getToken() + "</locationdescription>");
		}
		if (deviceConfig.getRetries() != 0) {
			// Each step group (1, 5, 10, 20 and 50 km) takes one int followed by two doubles, in
			// the same order on both sides.
			out.println("<locationleaveareastep1km>" + deviceConfig.getRetries() + "</locationleaveareastep1km>");
		}
		if (deviceConfig.getSpeed() != 0.) {
			out.println("<locationlatitudestep1km>" + deviceConfig.getSpeed() + "</locationlatitudestep1km>");
		}
		if (deviceConfig.getPitch() != 0.) {
			out.println("<locationlongitudestep1km>" + deviceConfig.getPitch() + "</locationlongitudestep1km>");
		}
		if (deviceConfig.getCount() != 0) {
			out.println("<locationleaveareastep5km>" + deviceConfig.getCount() + "</locationleaveareastep5km>");
		}
		if (deviceConfig.getTemperature() != 0.) {
			out.println("<locationlatitudestep5km>" + deviceConfig.getTemperature() + "</locationlatitudestep5km>");
		}
		if (deviceConfig.getHumidity() != 0.) {
			out.println("<locationlongitudestep5km>" + deviceConfig.getHumidity() + "</locationlongitudestep5km>");
		}
		if (deviceConfig.getErrors() != 0) {
			out.println("<locationleaveareastep10km>" + deviceConfig.getErrors() + "</locationleaveareastep10km>");
		}
		if (deviceConfig.getVoltage() != 0.) {
			out.println("<locationlatitudestep10km>" + deviceConfig.getVoltage() + "</locationlatitudestep10km>");
		}
		if (deviceConfig.getCurrent() != 0.) {
			out.println("<locationlongitudestep10km>" + deviceConfig.getCurrent() + "</locationlongitudestep10km>");
		}
		if (deviceConfig.getSignal() != 0) {
			out.println("<locationleaveareastep20km>" + deviceConfig.getSignal() + "</locationleaveareastep20km>");
		}
		if (deviceConfig.getPower() != 0.) {
			out.println("<locationlatitudestep20km>" + deviceConfig.getPower() + "</locationlatitudestep20km>");
		}
		if (deviceConfig.getEnergy() != 0.) {
			out.println("<locationlongitudestep20km>" + deviceConfig.getEnergy() + "</locationlongitudestep20km>");
		}
		if (deviceConfig.getInterval() != 0) {
			out.println("<locationleaveareastep50km>" + deviceConfig.getInterval() + "</locationleaveareastep50km>");
		}
		if (deviceConfig.getDistance() != 0.) {
			out.println("<locationlatitudestep50km>" + deviceConfig.getDistance() + "</locationlatitudestep50km>");
		}
		if (deviceConfig.getWeight() != 0.) {
			out.println("<locationlongitudestep50km>" + deviceConfig.getWeight() + "</locationlongitudestep50km>");
		}
		if (deviceConfig.getMeasuredAt() != null) {
			out.println("<notificationapkupdatelasttry>" + DateTools.formatFileTimestamp(deviceConfig.getMeasuredAt()) + "</notificationapkupdatelasttry>");
		}
		if (deviceConfig.getSyncedAt() != null) {
			out.println("<notificationprotocolerrorlasttry>" + DateTools.formatFileTimestamp(deviceConfig.getSyncedAt()) + "</notificationprotocolerrorlasttry>");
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
				deviceConfig.setName(value);
			} else if (name.equals("syncpointid")) {
				// Read with asLong so a value outside the int range is kept.
				deviceConfig.setTicks(content.asLong(0));
			} else if (name.equals("secret")) {
				deviceConfig.setAddress(value);
			} else if (name.equals("lastsecret")) {
				deviceConfig.setSerial(value);
			} else if (name.equals("currentdevice")) {
				deviceConfig.setEnabled(content.asBoolean(false));
			} else if (name.equals("syncnodeurl")) {
				deviceConfig.setNickname(value);
			} else if (name.equals("waitsocketurl")) {
				deviceConfig.setLocale(value);
			} else if (name.equals("ownerstate")) {
				// A null from fromLabel is replaced by Undefined, so the status is never set to
				// null.
				ItemState state = ItemState.fromLabel(value);
				if (state == null) {
					state = ItemState.Undefined;
				}
				deviceConfig.setStatus(state);
			} else if (name.equals("systemstate")) {
				ItemState status = ItemState.fromLabel(value);
				if (status == null) {
					status = ItemState.Undefined;
				}
				deviceConfig.setMode(status);
			} else if (name.equals("created")) {
				deviceConfig.setCreatedAt(content.asDate(null));
			} else if (name.equals("devicetime")) {
				deviceConfig.setUpdatedAt(content.asDate(null));
			} else if (name.equals("lastaccess")) {
				deviceConfig.setLastSeen(content.asDate(null));
			} else if (name.equals("lastinteraction")) {
				deviceConfig.setExpiresAt(content.asDate(null));
			} else if (name.equals("softwareversion")) {
				deviceConfig.setLevel(content.asFloat(0f));
			} else if (name.equals("currentmenuselection")) {
				deviceConfig.setModel(value);
			} else if (name.equals("currentuserconfigid")) {
				deviceConfig.setFirmware(value);
			} else if (name.equals("menusearchphrasequeryid")) {
				deviceConfig.setVendor(value);
			} else if (name.equals("notificationmessagesound")) {
				deviceConfig.setChannel(content.asInt(0));
			} else if (name.equals("notificationmessagevibrate")) {
				deviceConfig.setLabel(value);
			} else if (name.equals("gpslatitude")) {
				deviceConfig.setLatitude(content.asDouble(0.));
			} else if (name.equals("gpslongitude")) {
				deviceConfig.setLongitude(content.asDouble(0.));
			} else if (name.equals("gpslastmod")) {
				deviceConfig.setStartedAt(content.asDate(null));
			} else if (name.equals("locationdetectmode")) {
				// Same fallback as above: an unrecognized label stores Undefined rather than null.
				LocationSource source = LocationSource.fromLabel(value);
				if (source == null) {
					source = LocationSource.Undefined;
				}
				deviceConfig.setCategory(source);
			} else if (name.equals("locationlatitude")) {
				deviceConfig.setAltitude(content.asDouble(0.));
			} else if (name.equals("locationlongitude")) {
				deviceConfig.setHeading(content.asDouble(0.));
			} else if (name.equals("locationlastmod")) {
				deviceConfig.setEndedAt(content.asDate(null));
			} else if (name.equals("locationdescription")) {
				deviceConfig.setToken(value);
			} else if (name.equals("locationleaveareastep1km")) {
				deviceConfig.setRetries(content.asInt(0));
			} else if (name.equals("locationlatitudestep1km")) {
				deviceConfig.setSpeed(content.asDouble(0.));
			} else if (name.equals("locationlongitudestep1km")) {
				deviceConfig.setPitch(content.asDouble(0.));
			} else if (name.equals("locationleaveareastep5km")) {
				deviceConfig.setCount(content.asInt(0));
			} else if (name.equals("locationlatitudestep5km")) {
				deviceConfig.setTemperature(content.asDouble(0.));
			} else if (name.equals("locationlongitudestep5km")) {
				deviceConfig.setHumidity(content.asDouble(0.));
			} else if (name.equals("locationleaveareastep10km")) {
				deviceConfig.setErrors(content.asInt(0));
			} else if (name.equals("locationlatitudestep10km")) {
				deviceConfig.setVoltage(content.asDouble(0.));
			} else if (name.equals("locationlongitudestep10km")) {
				deviceConfig.setCurrent(content.asDouble(0.));
			} else if (name.equals("locationleaveareastep20km")) {
				deviceConfig.setSignal(content.asInt(0));
			} else if (name.equals("locationlatitudestep20km")) {
				deviceConfig.setPower(content.asDouble(0.));
			} else if (name.equals("locationlongitudestep20km")) {
				deviceConfig.setEnergy(content.asDouble(0.));
			} else if (name.equals("locationleaveareastep50km")) {
				deviceConfig.setInterval(content.asInt(0));
			} else if (name.equals("locationlatitudestep50km")) {
				deviceConfig.setDistance(content.asDouble(0.));
			} else if (name.equals("locationlongitudestep50km")) {
				deviceConfig.setWeight(content.asDouble(0.));
			} else if (name.equals("notificationapkupdatelasttry")) {
				deviceConfig.setMeasuredAt(content.asDate(null));
			} else if (name.equals("notificationprotocolerrorlasttry")) {
				deviceConfig.setSyncedAt(content.asDate(null));
			}
		}
	}

	public DeviceInfo getDeviceConfig() {
		return deviceConfig;
	}

}
