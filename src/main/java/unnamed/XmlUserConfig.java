/*
 * Translates a UserConfig to and from an XML element named by MessageType.UserConfig, with many
 * optional children: identity, account flags, dates, contact modes, location, credit counts, and a
 * set of related config and relation ids. writeXml checks each property against its unset value
 * (null, zero, false or an Undefined constant) and writes it only when it is set. It escapes free
 * text and formats dates with DateTools. readFrom walks the child elements, sets the matching
 * property, and maps unknown enum labels to Undefined. Both sides must use the same element names
 * for a value to survive a round trip.
 */
package unnamed;

import java.io.PrintWriter;

public class XmlUserConfig implements DataHolder, XmlWritable
{
    /**
     * The element name comes from MessageType.UserConfig, so writeXml and readFrom both follow any
     * change there.
     */
    public final static String TAG = MessageType.UserConfig.getName();
    /**
     * The wrapped config is shared with the caller: readFrom changes it in place, and getData and
     * getConfig return it. It must be non-null, because writeXml and readFrom both dereference it.
     */
    private final UserConfig config;

    public XmlUserConfig(UserConfig config)
    {
        this.config = config;
    }

    /**
     * Returns the config as its Payload type, which requires UserConfig to be a Payload.
     */
    public Payload getData()
    {
        return getConfig();
    }

    public void writeXml(PrintWriter w)
    {
        // With an IndentingWriter, the children are indented one level between the indent and
        // outdent calls; a plain PrintWriter prints them unindented.
        boolean indenting = w instanceof IndentingWriter;
        w.println("<" + TAG + ">");
        if (indenting) {
            ((IndentingWriter)w).indent();
        }

        // Strings pass through escapeXml, which handles only &, < and >.
        if (this.config.getId() != null) {
            w.println("<userconfigid>" + escapeXml(this.config.getId()) + "</userconfigid>");
        }

        // A chat number of 0 counts as unset and is omitted.
        if (this.config.getUserChatNr() != 0) {
            w.println("<userchatnr>" + this.config.getUserChatNr() + "</userchatnr>");
        }

        if (this.config.getPersonalsId() != null) {
            w.println("<personalsid>" + escapeXml(this.config.getPersonalsId()) + "</personalsid>");
        }

        // Undefined is the unset value and is not written. Labels are written without escaping,
        // and readFrom maps an unknown label back to Undefined.
        if (this.config.getOwnerState() != Visibility.Undefined) {
            w.println("<ownerstate>" + this.config.getOwnerState().getLabel() + "</ownerstate>");
        }

        // Follows the same scheme as ownerstate, using Visibility2 and its own Undefined.
        if (this.config.getSystemState() != Visibility2.Undefined) {
            w.println("<systemstate>" + this.config.getSystemState().getLabel() + "</systemstate>");
        }

        // Flags are written only when true. Because readFrom leaves a flag unchanged when its
        // element is absent, a false value reads back as whatever the config already held.
        if (this.config.isAdminUser()) {
            w.println("<adminuser>true</adminuser>");
        }

        if (this.config.isTestUser()) {
            w.println("<testuser>true</testuser>");
        }

        // Dates are formatted with DateTools.formatFileTimestamp here and read back with
        // tag.asDate, so the two must agree on the format for a date to round-trip.
        if (this.config.getCreated() != null) {
            w.println("<created>" + DateTools.formatFileTimestamp(this.config.getCreated()) + "</created>");
        }

        if (this.config.getLastInteraction() != null) {
            w.println("<lastinteraction>" + DateTools.formatFileTimestamp(this.config.getLastInteraction()) + "</lastinteraction>");
        }

        // join returns null for a null or empty contact mode array, so an empty list writes no element.
        String list = ListCodec.join(this.config.getContactModes());
        // Labels are written unescaped and joined by commas, so modes labelled a and b give
        // <contactmodes>a,b</contactmodes>. readFrom splits the text on commas again with
        // ListCodec.parseStatusList.
        if (list != null) {
            w.println("<contactmodes>" + list + "</contactmodes>");
        }

        // Undefined is skipped, and an unknown label that is read back becomes Undefined.
        if (this.config.getLocationDetectMode() != LocationSource.Undefined) {
            w.println("<locationdetectmode>" + this.config.getLocationDetectMode().getLabel() + "</locationdetectmode>");
        }

        // 0.0 is the unset value for both coordinates, so an exact 0.0 is never written. Other
        // values go through Double.toString, so 52.5 is written as "52.5".
        if (this.config.getLatitude() != 0.0D) {
            w.println("<locationlatitude>" + this.config.getLatitude() + "</locationlatitude>");
        }

        if (this.config.getLongitude() != 0.0D) {
            w.println("<locationlongitude>" + this.config.getLongitude() + "</locationlongitude>");
        }

        if (this.config.getLocationLastModified() != null) {
            w.println("<locationlastmod>" + DateTools.formatFileTimestamp(this.config.getLocationLastModified()) + "</locationlastmod>");
        }

        // This is free text, so it is escaped like the ids.
        if (this.config.getLocationDescription() != null) {
            w.println("<locationdescription>" + escapeXml(this.config.getLocationDescription()) + "</locationdescription>");
        }

        // The credit count and the ranking percent follow the same rule as the chat number: zero
        // means unset.
        if (this.config.getCreditsTotalCount() != 0) {
            w.println("<creditstotalcount>" + this.config.getCreditsTotalCount() + "</creditstotalcount>");
        }

        if (this.config.getCreditsRankingPercent() != 0) {
            w.println("<creditsrankingpercent>" + this.config.getCreditsRankingPercent() + "</creditsrankingpercent>");
        }

        // The config ids form one group of escaped strings, and each is omitted when null.
        if (this.config.getDialogsConfigId() != null) {
            w.println("<dialogsconfigid>" + escapeXml(this.config.getDialogsConfigId()) + "</dialogsconfigid>");
        }

        if (this.config.getUsersConfigId() != null) {
            w.println("<usersconfigid>" + escapeXml(this.config.getUsersConfigId()) + "</usersconfigid>");
        }

        if (this.config.getChatsConfigId() != null) {
            w.println("<chatsconfigid>" + escapeXml(this.config.getChatsConfigId()) + "</chatsconfigid>");
        }

        if (this.config.getNewsConfigId() != null) {
            w.println("<newsconfigid>" + escapeXml(this.config.getNewsConfigId()) + "</newsconfigid>");
        }

        if (this.config.getCouponsConfigId() != null) {
            w.println("<couponsconfigid>" + escapeXml(this.config.getCouponsConfigId()) + "</couponsconfigid>");
        }

        if (this.config.getClassifiedsConfigId() != null) {
            w.println("<classifiedsconfigid>" + escapeXml(this.config.getClassifiedsConfigId()) + "</classifiedsconfigid>");
        }

        if (this.config.getEventsConfigId() != null) {
            w.println("<eventsconfigid>" + escapeXml(this.config.getEventsConfigId()) + "</eventsconfigid>");
        }

        // Relation element names do not follow the getter names. For example, getFavoritesId
        // writes <relationmefavuser> and getWhoLikesMeId writes <relationuserlikeme>. readFrom
        // must pair each of these names with the matching setter.
        if (this.config.getFavoriteInterestsId() != null) {
            w.println("<relationmefavinterest>" + escapeXml(this.config.getFavoriteInterestsId()) + "</relationmefavinterest>");
        }

        if (this.config.getFavoritesId() != null) {
            w.println("<relationmefavuser>" + escapeXml(this.config.getFavoritesId()) + "</relationmefavuser>");
        }

        if (this.config.getLikedUsersId() != null) {
            w.println("<relationmelikeuser>" + escapeXml(this.config.getLikedUsersId()) + "</relationmelikeuser>");
        }

        if (this.config.getLovedUsersId() != null) {
            w.println("<relationmeloveuser>" + escapeXml(this.config.getLovedUsersId()) + "</relationmeloveuser>");
        }

        if (this.config.getIgnoredUsersId() != null) {
            w.println("<relationmeignoreuser>" + escapeXml(this.config.getIgnoredUsersId()) + "</relationmeignoreuser>");
        }

        if (this.config.getBlockedUsersId() != null) {
            w.println("<relationmeblockuser>" + escapeXml(this.config.getBlockedUsersId()) + "</relationmeblockuser>");
        }

        if (this.config.getFavoriteEventsId() != null) {
            w.println("<relationmefavevent>" + escapeXml(this.config.getFavoriteEventsId()) + "</relationmefavevent>");
        }

        if (this.config.getLikedEventsId() != null) {
            w.println("<relationmelikeevent>" + escapeXml(this.config.getLikedEventsId()) + "</relationmelikeevent>");
        }

        if (this.config.getFavoriteImagesId() != null) {
            w.println("<relationmefavimage>" + escapeXml(this.config.getFavoriteImagesId()) + "</relationmefavimage>");
        }

        if (this.config.getLikedImagesId() != null) {
            w.println("<relationmelikeimage>" + escapeXml(this.config.getLikedImagesId()) + "</relationmelikeimage>");
        }

        if (this.config.getFavoriteMessagesId() != null) {
            w.println("<relationmefavmessage>" + escapeXml(this.config.getFavoriteMessagesId()) + "</relationmefavmessage>");
        }

        if (this.config.getLikedMessagesId() != null) {
            w.println("<relationmelikemessage>" + escapeXml(this.config.getLikedMessagesId()) + "</relationmelikemessage>");
        }

        if (this.config.getWhoLikesMeId() != null) {
            w.println("<relationuserlikeme>" + escapeXml(this.config.getWhoLikesMeId()) + "</relationuserlikeme>");
        }

        if (this.config.getWhoLovesMeId() != null) {
            w.println("<relationuserloveme>" + escapeXml(this.config.getWhoLovesMeId()) + "</relationuserloveme>");
        }

        if (this.config.getMemberChatsId() != null) {
            w.println("<relationmememberchat>" + escapeXml(this.config.getMemberChatsId()) + "</relationmememberchat>");
        }

        if (this.config.getFavoriteChatsId() != null) {
            w.println("<relationmefavchat>" + escapeXml(this.config.getFavoriteChatsId()) + "</relationmefavchat>");
        }

        // Pairs with the indent call above; both run only for an IndentingWriter.
        if (indenting) {
            ((IndentingWriter)w).outdent();
        }

        w.println("</" + TAG + ">");
    }

    /**
     * Fails with an XmlParseException naming the parser's source type when parser.expect(TAG) is
     * false. Otherwise it consumes every remaining node, sets only the properties whose elements
     * appear, and leaves the rest of the config unchanged.
     */
    public void readFrom(XmlIterator parser) throws XmlParseException
    {
        if (!parser.expect(TAG)) {
            throw new XmlParseException("No '" + TAG + "' found: " + parser.getSourceType());
        }

        // Consumes the opening tag; a node of any other kind here fails the cast with
        // ClassCastException.
        XmlTagOpen node = (XmlTagOpen)parser.next();
        while (parser.hasNext()) {
            XmlNode item = parser.next();
            // Nodes of other kinds are skipped, and so are element names not matched below,
            // without any message.
            if (item instanceof XmlAttributeRef) {
                XmlAttributeRef tag = (XmlAttributeRef)item;
                String key = tag.getSimpleName();
                String value = tag.getContent();
                if (key.equals("userconfigid")) {
                    this.config.setId(value);
                } else if (key.equals("userchatnr")) {
                    // 0 is passed to asLong as its default, the same zero that writeXml treats as
                    // unset.
                    this.config.setUserChatNr(tag.asLong(0L));
                } else if (key.equals("personalsid")) {
                    this.config.setPersonalsId(value);
                } else if (key.equals("ownerstate")) {
                    // fromLabel may give null for unknown text; Undefined is stored in its place,
                    // so this branch never sets null.
                    Visibility visibility = Visibility.fromLabel(value);
                    this.config.setOwnerState(visibility != null ? visibility : Visibility.Undefined);
                } else if (key.equals("systemstate")) {
                    Visibility2 state = Visibility2.fromLabel(value);
                    this.config.setSystemState(state != null ? state : Visibility2.Undefined);
                } else if (key.equals("adminuser")) {
                    // Both flags pass false as the asBoolean default.
                    this.config.setAdminUser(tag.asBoolean(false));
                } else if (key.equals("testuser")) {
                    this.config.setTestUser(tag.asBoolean(false));
                } else if (key.equals("created")) {
                    // Dates pass null as the asDate default.
                    this.config.setCreated(tag.asDate(null));
                } else if (key.equals("lastinteraction")) {
                    this.config.setLastInteraction(tag.asDate(null));
                } else if (key.equals("contactmodes")) {
                    // Null text gives a null contact mode list rather than an empty one.
                    this.config.setContactModes(ListCodec.parseStatusList(value));
                } else if (key.equals("locationdetectmode")) {
                    // As with ownerstate, an unrecognised label becomes Undefined.
                    LocationSource source = LocationSource.fromLabel(value);
                    this.config.setLocationDetectMode(source != null ? source : LocationSource.Undefined);
                } else if (key.equals("locationlatitude")) {
                    // Coordinates are parsed as doubles with 0.0 as the default, the same value
                    // that writeXml omits.
                    this.config.setLatitude(tag.asDouble(0.0D));
                } else if (key.equals("locationlongitude")) {
                    this.config.setLongitude(tag.asDouble(0.0D));
                } else if (key.equals("locationlastmod")) {
                    this.config.setLocationLastModified(tag.asDate(null));
                } else if (key.equals("locationdescription")) {
                    this.config.setLocationDescription(value);
                } else if (key.equals("creditstotalcount")) {
                    // Counts are parsed with asInt, using 0 as the default.
                    this.config.setCreditsTotalCount(tag.asInt(0));
                } else if (key.equals("creditsrankingpercent")) {
                    this.config.setCreditsRankingPercent(tag.asInt(0));
                } else if (key.equals("dialogsconfigid")) {
                    // Id strings are stored as the element content, without any parsing.
                    this.config.setDialogsConfigId(value);
                } else if (key.equals("usersconfigid")) {
                    this.config.setUsersConfigId(value);
                } else if (key.equals("chatsconfigid")) {
                    this.config.setChatsConfigId(value);
                } else if (key.equals("newsconfigid")) {
                    this.config.setNewsConfigId(value);
                } else if (key.equals("couponsconfigid")) {
                    this.config.setCouponsConfigId(value);
                } else if (key.equals("classifiedsconfigid")) {
                    this.config.setClassifiedsConfigId(value);
                } else if (key.equals("eventsconfigid")) {
                    this.config.setEventsConfigId(value);
                } else if (key.equals("relationmefavinterest")) {
                    // Relation elements map back by the same names that writeXml uses, for example
                    // relationmefavinterest to setFavoriteInterestsId.
                    this.config.setFavoriteInterestsId(value);
                } else if (key.equals("relationmefavuser")) {
                    this.config.setFavoritesId(value);
                } else if (key.equals("relationmelikeuser")) {
                    this.config.setLikedUsersId(value);
                } else if (key.equals("relationmeloveuser")) {
                    this.config.setLovedUsersId(value);
                } else if (key.equals("relationmeignoreuser")) {
                    this.config.setIgnoredUsersId(value);
                } else if (key.equals("relationmeblockuser")) {
                    this.config.setBlockedUsersId(value);
                } else if (key.equals("relationmefavevent")) {
                    this.config.setFavoriteEventsId(value);
                } else if (key.equals("relationmelikeevent")) {
                    this.config.setLikedEventsId(value);
                } else if (key.equals("relationmefavimage")) {
                    this.config.setFavoriteImagesId(value);
                } else if (key.equals("relationmelikeimage")) {
                    this.config.setLikedImagesId(value);
                } else if (key.equals("relationmefavmessage")) {
                    this.config.setFavoriteMessagesId(value);
                } else if (key.equals("relationmelikemessage")) {
                    this.config.setLikedMessagesId(value);
                } else if (key.equals("relationuserlikeme")) {
                    this.config.setWhoLikesMeId(value);
                } else if (key.equals("relationuserloveme")) {
                    this.config.setWhoLovesMeId(value);
                } else if (key.equals("relationmememberchat")) {
                    this.config.setMemberChatsId(value);
                } else if (key.equals("relationmefavchat")) {
                    this.config.setFavoriteChatsId(value);
                }
            }
        }
    }

    /**
     * Returns the same UserConfig that was wrapped, including any changes made by readFrom.
     */
    public UserConfig getConfig() {
        return this.config;
    }

    /**
     * Escapes only &, < and >, which is enough for element content; "A&B" becomes "A&amp;B".
     */
    private static String escapeXml(Object value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
