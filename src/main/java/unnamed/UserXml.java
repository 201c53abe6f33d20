/*
 * Serializes a UserQuery as an element named by MessageType.QueryUser and reads one back into the
 * same UserQuery. writeXml emits each set scalar, location, range and filter as its own child tag.
 * It joins the contact modes into one tag, writes each integer selection list through writeIdList
 * and nests any interest items via InterestListXml. readFrom maps the same tag names back to
 * setters and parses list values with ListCodec. An interestlist child goes to its own
 * InterestListXml reader, and the list it fills replaces the query's interest items.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.ArrayList;

public class UserXml implements DataHolder, XmlWritable
{
	public static final String queryTag = MessageType.QueryUser.getName();
	private final UserQuery query;

	public UserXml(UserQuery query)
	{
		this.query = query;
	}

	// -----------------------------------------------------------------------
	// data holder

	private final void writeIdList(int[] list, String tag, PrintWriter writer)
	{
		if (list != null)
		{
			if (list.length != 0) {
				writer.print("<" + tag + ">");
				ListCodec.writeIntList(list, writer);
				writer.println("</" + tag + ">");
			}
		}
	} // write id list

	@Override
	public Payload getData()
	{
		return getQuery();
	}

	// -----------------------------------------------------------------------
	// xml writable

	/**
	 * create xml text for this user query
	 */
	@Override
	public void writeXml(PrintWriter writer)
	{
		// The indent applies only for an IndentingWriter and must pair with the outdent before the
		// closing tag.
		boolean indented = (writer instanceof IndentingWriter);
		writer.println("<" + queryTag + ">");
		if (indented) {
			((IndentingWriter) writer).indent();
		}
		// scalar fields
		if (query.getQueryId() != null) {
			writer.println("<queryid>" + XmlEntities.escape(query.getQueryId()) + "</queryid>");
		}
		if (query.getQueryResultId() != null) {
			writer.println("<queryresultid>" + XmlEntities.escape(query.getQueryResultId()) + "</queryresultid>");
		}
		if (query.getUserConfigId() != null) {
			writer.println("<userconfigid>" + XmlEntities.escape(query.getUserConfigId()) + "</userconfigid>");
		}
		if (query.getSortName() != null) {
			writer.println("<sortname>" + XmlEntities.escape(query.getSortName()) + "</sortname>");
		}
		if (query.getQueryName() != null) {
			writer.println("<queryname>" + XmlEntities.escape(query.getQueryName()) + "</queryname>");
		}
		if (query.getLastModified() != null) {
			writer.println("<lastmodified>" + DateTools.formatFileTimestamp(query.getLastModified()) + "</lastmodified>");
		}
		if (query.getLastExecuted() != null) {
			writer.println("<lastexecuted>" + DateTools.formatFileTimestamp(query.getLastExecuted()) + "</lastexecuted>");
		}
		if (query.getLastRead() != null) {
			writer.println("<lastread>" + DateTools.formatFileTimestamp(query.getLastRead()) + "</lastread>");
		}
		if (query.isSystemQuery())
		{
			writer.println("<systemquery>true</systemquery>");
		}
		// An Undefined source is not written; on reading, an unknown label is also stored as
		// Undefined.
		if (query.getSource() != null && query.getSource() != UserQuery.UserSource.Undefined) {
			writer.println("<variant>" + query.getSource().getLabel() + "</variant>");
		}
		// The keyword goes out under the orderby tag, the same name QueryXml uses for its order
		// field; readFrom maps orderby back to setKeyword.
		if (query.getKeyword() != null) {
			writer.println("<orderby>" + XmlEntities.escape(query.getKeyword()) + "</orderby>");
		}

		// location
		if (query.getLatitude() != 0) {
			writer.println("<locationlatitude>" + query.getLatitude() + "</locationlatitude>");
		}
		if (query.getLongitude() != 0) {
			writer.println("<locationlongitude>" + query.getLongitude() + "</locationlongitude>");
		}
		// Zero is a real distance and is written; only negative values count as unset. The weight
		// bounds below follow the same rule, unlike the height bounds, where zero is left out.
		if (query.getMinDistance() >= 0) {
			writer.println("<distancefrom>" + query.getMinDistance() + "</distancefrom>");
		}
		if (query.getMaxDistance() >= 0) {
			writer.println("<distanceto>" + query.getMaxDistance() + "</distanceto>");
		}

		// base query
		if (query.getNickname() != null) {
			writer.println("<nickname>" + XmlEntities.escape(query.getNickname()) + "</nickname>");
		}
		// An image count of 0 is left out; the reader's fallback is also 0, so an absent tag and a
		// 0 read back the same.
		if (query.getImages() != 0) {
			writer.println("<images>" + (query.getImages()) + "</images>");
		}
		// Ages of 0 are left out, so an open bound and a bound of 0 cannot be told apart in the
		// output.
		if (query.getAgeFrom() != 0) {
			writer.println("<agefrom>" + query.getAgeFrom() + "</agefrom>");		// plain
		}
		if (query.getAgeTo() != 0) {
			writer.println("<ageto>" + query.getAgeTo() + "</ageto>");			// plain
		}

		if (query.getHeightFrom() != 0) {
			writer.println("<heightfrom>" + query.getHeightFrom() + "</heightfrom>");
		}
		if (query.getHeightTo() != 0) {
			writer.println("<heightto>" + query.getHeightTo() + "</heightto>");
		}
		if (query.getWeightFrom() >= 0) {
			writer.println("<weightfrom>" + query.getWeightFrom() + "</weightfrom>");
		}
		if (query.getWeightTo() >= 0) {
			writer.println("<weightto>" + query.getWeightTo() + "</weightto>");
		}
		// Zero hours counts as unset.
		if (query.getLastAccessHours() != 0) {
			writer.println("<lastaccesshours>" + query.getLastAccessHours() + "</lastaccesshours>");
		}
		// Any is the unrestricted filter value and is not written.
		if (query.getFavoritesFilter() != null && query.getFavoritesFilter() != TriState.Any) {
			writer.println("<favorites>" + query.getFavoritesFilter().getSymbol() + "</favorites>");
		}

		// status list
		String modes = ListCodec.join(query.getContactModes());
		// A null from join means no contact mode tag is written.
		if (modes != null) {
			writer.println("<contactmodeselection>" + modes + "</contactmodeselection>");
		}

		// id lists
		writeIdList(query.getGenderSelectionIds(), "genderselection", writer);
		writeIdList(query.getEyeColorSelectionIds(), "eyecolorselection", writer);
		writeIdList(query.getHairColorSelectionIds(), "haircolorselection", writer);
		writeIdList(query.getHairLengthSelectionIds(), "hairlengthselection", writer);
		writeIdList(query.getBeardFormSelectionIds(), "beardformselection", writer);
		writeIdList(query.getTattooSelectionIds(), "tattooselection", writer);
		writeIdList(query.getPiercingSelectionIds(), "piercingselection", writer);
		writeIdList(query.getMaritalStateSelectionIds(), "maritalstateselection", writer);
		writeIdList(query.getLivingSelectionIds(), "livingselection", writer);
		writeIdList(query.getChildrenSelectionIds(), "childrenselection", writer);
		writeIdList(query.getSexOrientationSelectionIds(), "sexorientationselection", writer);
		writeIdList(query.getSmokingSelectionIds(), "smokingselection", writer);
		writeIdList(query.getReligionSelectionIds(), "religionselection", writer);
		writeIdList(query.getEducationSelectionIds(), "educationselection", writer);
		writeIdList(query.getIncomeSelectionIds(), "incomeselection", writer);

		// Interest items are nested as a complete element from InterestListXml, and only when the
		// list is non-null.
		if (query.getInterestItems() != null) {
			new InterestListXml(query.getInterestItems()).writeXml(writer);
		}
		// finalize
		if (indented) {
			((IndentingWriter) writer).outdent();
		}
		writer.println("</" +queryTag + ">");
	}
	// write xml

	/**
	 * assemble object, including its containing fields
	 */
	@Override
	public void readFrom(XmlIterator iterator) throws XmlParseException
	{
		// find query tag
		if (!iterator.expect(queryTag)) {
			throw new XmlParseException("No '" + queryTag + "' found: " + iterator.getSourceType());
		}
		// assemble item
		XmlTagOpen tag = (XmlTagOpen) iterator.next();
		while (iterator.hasNext())
		{
			XmlNode node = iterator.next();
			// handle subtags
			if (node instanceof XmlTagOpen)
			{
				XmlTagOpen sub = (XmlTagOpen) node;
				// The nested reader works on a copy of the iterator and fills a new list. That
				// list then replaces the query's interest items instead of being merged with them.
				if ("interestlist".equals(sub.getName()))
				{
					ArrayList<InterestItem> interests = new ArrayList<>();
					InterestListXml xml = new InterestListXml(interests);
					xml.readFrom(iterator.copy());
					query.setInterestItems(interests);
					continue;
				}
				if ("interestlist".equals(sub.getName()))
				{
					ArrayList<InterestItem> interests = new ArrayList<>();
					InterestListXml xml = new InterestListXml(interests);
					xml.readFrom(iterator.copy());
					query.setInterestItems(interests);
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
					query.setQueryId(attrValue);
					continue;
				}
				if (attrName.equals("queryresultid"))
				{
					query.setQueryResultId(attrValue);
					continue;
				}
				if (attrName.equals("userconfigid"))
				{
					query.setUserConfigId(attrValue);
					continue;
				}
				if (attrName.equals("sortname"))
				{
					query.setSortName(attrValue);
					continue;
				}
				if (attrName.equals("queryname"))
				{
					query.setQueryName(XmlEntities.unescape(attrValue));
					continue;
				}
				if (attrName.equals("lastmodified"))
				{
					query.setLastModified(attr.asDate(null));
					continue;
				}
				if (attrName.equals("lastexecuted"))
				{
					query.setLastExecuted(attr.asDate(null));
					continue;
				}
				if (attrName.equals("lastread"))
				{
					query.setLastRead(attr.asDate(null));
					continue;
				}
				if (attrName.equals("systemquery"))
				{
					query.setSystemQuery(attr.asBoolean(false));
					continue;
				}
				if (attrName.equals("variant")) // user source
				{
					UserQuery.UserSource variant = UserQuery.UserSource.fromLabel(attrValue);
					query.setSource(variant == null ? UserQuery.UserSource.Undefined : variant);
					continue;
				}
				if (attrName.equals("orderby")) // keyword
				{
					query.setKeyword(attrValue);
					continue;
				}
				// location
				if (attrName.equals("locationlatitude"))
				{
					query.setLatitude(attr.asDouble(0));
					continue;
				}
				if (attrName.equals("locationlongitude"))
				{
					query.setLongitude(attr.asDouble(0));
					continue;
				}
				if (attrName.equals("distancefrom"))
				{
					// Distances are parsed as doubles and narrowed to float. A value that does not
					// parse becomes 0, which writeXml then writes out, since only negative
					// distances are skipped.
					query.setMinDistance((float) attr.asDouble(0));
					continue;
				}
				if (attrName.equals("distanceto"))
				{
					query.setMaxDistance((float) attr.asDouble(0));
					continue;
				}
				// base query
				if (attrName.equals("nickname"))
				{
					query.setNickname(XmlEntities.unescape(attrValue));
					continue;
				}
				if (attrName.equals("images"))
				{
					// Images, ages and access hours fall back to 0, the same value writeXml treats
					// as unset.
					query.setImages(attr.asInt(0));
					continue;
				}
				if (attrName.equals("agefrom"))
				{
					query.setAgeFrom(attr.asInt(0));
					continue;
				}
				if (attrName.equals("ageto"))
				{
					query.setAgeTo(attr.asInt(0));
					continue;
				}

				if (attrName.equals("heightfrom"))
				{
					// Heights and weights are parsed as doubles and narrowed to float.
					query.setHeightFrom((float) attr.asDouble(0));
					continue;
				}
				if (attrName.equals("heightto"))
				{
					query.setHeightTo((float) attr.asDouble(0));
					continue;
				}
				if (attrName.equals("weightfrom"))
				{
					// The weight fallback of 0 is likewise written back out, because only negative
					// weights are skipped.
					query.setWeightFrom((float) attr.asDouble(0));
					continue;
				}
				if (attrName.equals("weightto"))
				{
					query.setWeightTo((float) attr.asDouble(0));
					continue;
				}
				if (attrName.equals("lastaccesshours"))
				{
					query.setLastAccessHours(attr.asInt(0));
					continue;
				}
				if (attrName.equals("favorites"))
				{
					// A favorites value that is not exactly one character is ignored. The branch
					// still ends with continue, so the name is consumed either way.
					if (attrValue.length() == 1) {
						query.setFavoritesFilter(TriState.fromSymbol(attrValue.charAt(0)));
					}
					continue;
				}
				// one attribute id list
				if (attrName.equals("contactmodeselection"))
				{
					// Contact modes are decoded with parseStatusList, while the id lists below use
					// parseIntList.
					query.setContactModes(ListCodec.parseStatusList(attrValue));
					continue;
				}

				// multiple attribute id lists
				if (attrName.equals("genderselection"))
				{
					// Each selection tag replaces the whole list with the parsed values; repeated
					// tags keep only the last one.
					query.setGenderSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("eyecolorselection"))
				{
					query.setEyeColorSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("haircolorselection"))
				{
					query.setHairColorSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("hairlengthselection"))
				{
					query.setHairLengthSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("beardformselection"))
				{
					query.setBeardFormSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("tattooselection"))
				{
					query.setTattooSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("piercingselection"))
				{
					query.setPiercingSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}

				if (attrName.equals("maritalstateselection"))
				{
					query.setMaritalStateSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("livingselection"))
				{
					query.setLivingSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("childrenselection"))
				{
					query.setChildrenSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}

				if (attrName.equals("sexorientationselection"))
				{
					query.setSexOrientationSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("smokingselection"))
				{
					query.setSmokingSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("religionselection"))
				{
					query.setReligionSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("educationselection"))
				{
					query.setEducationSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
				if (attrName.equals("incomeselection"))
				{
					query.setIncomeSelectionIds(ListCodec.parseIntList(attrValue));
					continue;
				}
			} // read attribute
		}
	}
	// read xml

	public UserQuery getQuery()
	{
		// Returns the query this holder reads into and writes from, the same object given to the
		// constructor.
		return query;
	}

}
