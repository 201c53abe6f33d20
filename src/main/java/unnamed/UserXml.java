package unnamed;

import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Converts one UserQuery to and from XML under the tag named by MessageType.QueryUser. Most fields
 * are written only when set. Each tag name pairs with one getter here and one setter in readFrom,
 * and both sides must keep the same pairing.
 */
public class UserXml implements DataHolder, XmlWritable
{
	public static final String userTag = MessageType.QueryUser.getName();
	private final UserQuery user;

	public UserXml(UserQuery user)
	{
		this.user = user;
	}

	// -----------------------------------------------------------------------
	// data holder

	private final void writeIdList(int[] list, String tag, PrintWriter writer)
	{
		// Null and empty lists both produce no tag, so the reader cannot tell them apart and
		// leaves that list as it was.
		if (list != null)
		{
			if (list.length != 0) {
				// print rather than println keeps the encoded list on the same line as its opening
				// tag.
				writer.print("<" + tag + ">");
				ListCodec.writeIntList(list, writer);
				writer.println("</" + tag + ">");
			}
		}
	} // write id list

	@Override
	public Payload getData()
	{
		return getUser();
	}

	// -----------------------------------------------------------------------
	// xml writable

	/**
	 * create xml text for this user query
	 */
	@Override
	public void writeXml(PrintWriter writer)
	{
		boolean indented = (writer instanceof IndentingWriter);
		writer.println("<" + userTag + ">");
		if (indented) {
			((IndentingWriter) writer).indent();
		}
		// scalar fields
		if (user.getQueryId() != null) {
			writer.println("<queryid>" + XmlEntities.escape(user.getQueryId()) + "</queryid>");
		}
		if (user.getQueryResultId() != null) {
			writer.println("<queryresultid>" + XmlEntities.escape(user.getQueryResultId()) + "</queryresultid>");
		}
		if (user.getUserConfigId() != null) {
			writer.println("<userconfigid>" + XmlEntities.escape(user.getUserConfigId()) + "</userconfigid>");
		}
		if (user.getSortName() != null) {
			writer.println("<sortname>" + XmlEntities.escape(user.getSortName()) + "</sortname>");
		}
		if (user.getQueryName() != null) {
			writer.println("<queryname>" + XmlEntities.escape(user.getQueryName()) + "</queryname>");
		}
		if (user.getLastModified() != null) {
			writer.println("<lastmodified>" + DateTools.formatFileTimestamp(user.getLastModified()) + "</lastmodified>");
		}
		if (user.getLastExecuted() != null) {
			writer.println("<lastexecuted>" + DateTools.formatFileTimestamp(user.getLastExecuted()) + "</lastexecuted>");
		}
		if (user.getLastRead() != null) {
			writer.println("<lastread>" + DateTools.formatFileTimestamp(user.getLastRead()) + "</lastread>");
		}
		if (user.isSystemQuery())
		{
			writer.println("<systemquery>true</systemquery>");
		}
		if (user.getSource() != null && user.getSource() != UserQuery.UserSource.Undefined) {
			writer.println("<variant>" + user.getSource().getLabel() + "</variant>");
		}
		if (user.getKeyword() != null) {
			writer.println("<orderby>" + XmlEntities.escape(user.getKeyword()) + "</orderby>");
		}

		// location
		if (user.getLatitude() != 0) {
			writer.println("<locationlatitude>" + user.getLatitude() + "</locationlatitude>");
		}
		if (user.getLongitude() != 0) {
			writer.println("<locationlongitude>" + user.getLongitude() + "</locationlongitude>");
		}
		// Zero is a real distance and is written; only negative values count as unset. The weight
		// bounds below follow the same rule, unlike the height bounds, where zero is left out.
		if (user.getMinDistance() >= 0) {
			writer.println("<distancefrom>" + user.getMinDistance() + "</distancefrom>");
		}
		if (user.getMaxDistance() >= 0) {
			writer.println("<distanceto>" + user.getMaxDistance() + "</distanceto>");
		}

		// base query
		if (user.getNickname() != null) {
			writer.println("<nickname>" + XmlEntities.escape(user.getNickname()) + "</nickname>");
		}
		// Zero counts as unset here and is not written.
		if (user.getImages() != 0) {
			writer.println("<images>" + (user.getImages()) + "</images>");
		}
		if (user.getAgeFrom() != 0) {
			writer.println("<agefrom>" + user.getAgeFrom() + "</agefrom>");		// plain
		}
		if (user.getAgeTo() != 0) {
			writer.println("<ageto>" + user.getAgeTo() + "</ageto>");			// plain
		}

		if (user.getHeightFrom() != 0) {
			writer.println("<heightfrom>" + user.getHeightFrom() + "</heightfrom>");
		}
		if (user.getHeightTo() != 0) {
			writer.println("<heightto>" + user.getHeightTo() + "</heightto>");
		}
		if (user.getWeightFrom() >= 0) {
			writer.println("<weightfrom>" + user.getWeightFrom() + "</weightfrom>");
		}
		if (user.getWeightTo() >= 0) {
			writer.println("<weightto>" + user.getWeightTo() + "</weightto>");
		}
		if (user.getLastAccessHours() != 0) {
			writer.println("<lastaccesshours>" + user.getLastAccessHours() + "</lastaccesshours>");
		}
		if (user.getFavoritesFilter() != null && user.getFavoritesFilter() != TriState.Any) {
			writer.println("<favorites>" + user.getFavoritesFilter().getSymbol() + "</favorites>");
		}

		// status list
		String modes = ListCodec.join(user.getContactModes());
		// A null result from join means there is nothing to send, so no tag is written.
		if (modes != null) {
			writer.println("<contactmodeselection>" + modes + "</contactmodeselection>");
		}

		// id lists
		writeIdList(user.getGenderSelectionIds(), "genderselection", writer);
		writeIdList(user.getEyeColorSelectionIds(), "eyecolorselection", writer);
		writeIdList(user.getHairColorSelectionIds(), "haircolorselection", writer);
		writeIdList(user.getHairLengthSelectionIds(), "hairlengthselection", writer);
		writeIdList(user.getBeardFormSelectionIds(), "beardformselection", writer);
		writeIdList(user.getTattooSelectionIds(), "tattooselection", writer);
		writeIdList(user.getPiercingSelectionIds(), "piercingselection", writer);
		writeIdList(user.getMaritalStateSelectionIds(), "maritalstateselection", writer);
		writeIdList(user.getLivingSelectionIds(), "livingselection", writer);
		writeIdList(user.getChildrenSelectionIds(), "childrenselection", writer);
		writeIdList(user.getSexOrientationSelectionIds(), "sexorientationselection", writer);
		writeIdList(user.getSmokingSelectionIds(), "smokingselection", writer);
		writeIdList(user.getReligionSelectionIds(), "religionselection", writer);
		writeIdList(user.getEducationSelectionIds(), "educationselection", writer);
		writeIdList(user.getIncomeSelectionIds(), "incomeselection", writer);

		// Nested interest items are written as a full child element after the id lists.
		if (user.getInterestItems() != null) {
			new InterestListXml(user.getInterestItems()).writeXml(writer);
		}
		// finalize
		if (indented) {
			((IndentingWriter) writer).outdent();
		}
		writer.println("</" +userTag + ">");
	}
	// write xml

	/**
	 * assemble object, including its containing fields
	 */
	@Override
	public void readFrom(XmlIterator iterator) throws XmlParseException
	{
		// find query tag
		if (!iterator.expect(userTag)) {
			throw new XmlParseException("No '" + userTag + "' found: " + iterator.getSourceType());
		}
		// assemble item
		XmlTagOpen tag = (XmlTagOpen) iterator.next();
		// Nested tags are handled first. Simple child elements arrive as XmlAttributeRef nodes
		// named like the tags writeXml produces, and unknown names are ignored.
		while (iterator.hasNext())
		{
			XmlNode node = iterator.next();
			// handle subtags
			if (node instanceof XmlTagOpen)
			{
				XmlTagOpen sub = (XmlTagOpen) node;
				if ("interestlist".equals(sub.getName()))
				{
					ArrayList<InterestItem> interests = new ArrayList<>();
					InterestListXml xml = new InterestListXml(interests);
					// The nested reader is given iterator.copy(), not this iterator.
					xml.readFrom(iterator.copy());
					user.setInterestItems(interests);
					continue;
				}
				if ("interestlist".equals(sub.getName()))
				{
					ArrayList<InterestItem> interests = new ArrayList<>();
					InterestListXml xml = new InterestListXml(interests);
					xml.readFrom(iterator.copy());
					user.setInterestItems(interests);
					continue;
				}
			}

			// read attribute values
			if (node instanceof XmlAttributeRef)
			{
				XmlAttributeRef attr = (XmlAttributeRef) node;
				String attrName = attr.getName();
				String attrValue = attr.getValue();
				if (attrName.equals("queryid"))
				{
					user.setQueryId(attrValue);
					continue;
				}
				if (attrName.equals("queryresultid"))
				{
					user.setQueryResultId(attrValue);
					continue;
				}
				if (attrName.equals("userconfigid"))
				{
					user.setUserConfigId(attrValue);
					continue;
				}
				if (attrName.equals("sortname"))
				{
					user.setSortName(attrValue);
					continue;
				}
				if (attrName.equals("queryname"))
				{
					user.setQueryName(XmlEntities.unescape(attrValue));
					continue;
				}
				if (attrName.equals("lastmodified"))
				{
					user.setLastModified(attr.asDate(null));
					continue;
				}
				if (attrName.equals("lastexecuted"))
				{
					user.setLastExecuted(attr.asDate(null));
					continue;
				}
				if (attrName.equals("lastread"))
				{
					user.setLastRead(attr.asDate(null));
					continue;
				}
				if (attrName.equals("systemquery"))
				{
					user.setSystemQuery(attr.asBoolean(false));
					continue;
				}
				if (attrName.equals("variant")) // user source
				{
					UserQuery.UserSource variant = UserQuery.UserSource.fromLabel(attrValue);
					user.setSource(variant == null ? UserQuery.UserSource.Undefined : variant);
					continue;
				}
				if (attrName.equals("orderby")) // keyword
				{
					user.setKeyword(attrValue);
					continue;
				}
				// location
				if (attrName.equals("locationlatitude"))
				{
					user.setLatitude(attr.asDouble(0));
					continue;
				}
				if (attrName.equals("locationlongitude"))
				{
					user.setLongitude(attr.asDouble(0));
					continue;
				}
				if (attrName.equals("distancefrom"))
				{
					// Distances are parsed as doubles and narrowed to float.
					user.setMinDistance((float) attr.asDouble(0));
					continue;
				}
				if (attrName.equals("distanceto"))
				{
					user.setMaxDistance((float) attr.asDouble(0));
					continue;
				}
				// base query
				if (attrName.equals("nickname"))
				{
					user.setNickname(XmlEntities.unescape(attrValue));
					continue;
				}
				if (attrName.equals("images"))
				{
					user.setImages(attr.asInt(0));
					continue;
				}
				if (attrName.equals("agefrom"))
				{
					user.setAgeFrom(attr.asInt(0));
					continue;
				}
				if (attrName.equals("ageto"))
				{
					user.setAgeTo(attr.asInt(0));
					continue;
				}

				if (attrName.equals("heightfrom"))
				{
					// Heights and weights are parsed as doubles and narrowed to float.
					user.setHeightFrom((float) attr.asDouble(0));
					continue;
				}
				if (attrName.equals("heightto"))
				{
					user.setHeightTo((float) attr.asDouble(0));
					continue;
				}
				if (attrName.equals("weightfrom"))
				{
					user.setWeightFrom((float) attr.asDouble(0));
					continue;
				}
				if (attrName.equals("weightto"))
				{
					user.setWeightTo((float) attr.asDouble(0));
					continue;
				}
				if (attrName.equals("lastaccesshours"))
				{
					user.setLastAccessHours(attr.asInt(0));
					continue;
				}
				if (attrName.equals("favorites"))
				{
					// Only a single-character value is used; any other length is skipped but still
					// consumed by the continue.
					if (attrValue.length() == 1) {
						user.setFavoritesFilter(TriState.fromSymbol(attrValue.charAt(0)));
					}
					continue;
				}
				// one attribute id list
				if (attrName.equals("contactmodeselection"))
				{
					// Contact modes are decoded with parseStatusList, while the id lists below use
					// parseIntList.
					user.setContactModes(ListCodec.parseStatusList(attrValue));
					continue;
				}

				// multiple attribute id lists
				if (attrName.equals("genderselection"))
				{
					user.setGenderSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("eyecolorselection"))
				{
					user.setEyeColorSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("haircolorselection"))
				{
					user.setHairColorSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("hairlengthselection"))
				{
					user.setHairLengthSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("beardformselection"))
				{
					user.setBeardFormSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("tattooselection"))
				{
					user.setTattooSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("piercingselection"))
				{
					user.setPiercingSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}

				if (attrName.equals("maritalstateselection"))
				{
					user.setMaritalStateSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("livingselection"))
				{
					user.setLivingSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("childrenselection"))
				{
					user.setChildrenSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}

				if (attrName.equals("sexorientationselection"))
				{
					user.setSexOrientationSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("smokingselection"))
				{
					user.setSmokingSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("religionselection"))
				{
					user.setReligionSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("educationselection"))
				{
					user.setEducationSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("incomeselection"))
				{
					user.setIncomeSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
			} // read attribute
		}
	}
	// read xml

	public UserQuery getUser()
	{
		return user;
	}

}
