/*
 * Builds the XmlWritable wrapper for a message, chosen by MessageType, by a Payload, by a name
 * matched against MessageType.getName, or by the first opening tag read from an XmlIterator. Each
 * path that finds a type ends in the nested NodeFactory. Its create methods hand a payload, or
 * null when only a type is given, and the type to spread, inherited from NodeVisitor, and cast the
 * result to XmlWritable. The visit overrides wrap the given payload in its matching Xml class, or
 * a fresh default payload when none is given. Failures while creating become null results, which
 * readNode turns into IOException.
 */
package unnamed;

import java.io.IOException;

public class NodeLoader {
	/**
	 * A new factory is made per call, and any exception, here or inside create, yields null;
	 * MessageType.SystemConfig also yields null because its visit method returns null.
	 */
	public static XmlWritable loadNodeByType(MessageType type) {
		XmlWritable node = null;
		NodeFactory fact = new NodeFactory();
		try {
			node = fact.create(type);
		} catch (Exception e) {
			node = null;
		}
		return node;
	}
	
	/**
	 * A null payload fails on data.getType() inside create's try block, so the result is null
	 * rather than an exception.
	 */
	public static XmlWritable loadNodeFromData(Payload data) {
		XmlWritable node = null;
		NodeFactory fact = new NodeFactory();
		try {
			node = fact.create(data);
		} catch (Exception e) {
			node = null;
		}
		return node;
	}
	
	/**
	 * Matches names exactly and takes the first constant in declaration order; for example
	 * "querychat" selects MessageType.QueryChat and returns loadNodeByType(QueryChat). An
	 * unmatched name gives null, and a null name throws NullPointerException from name.equals.
	 */
	public static XmlWritable loadNodeByName(String name) {
		XmlWritable obj = null;
		for (MessageType t : MessageType.values()) {
			if ((t.getName() != null) && name.equals(t.getName())) {
				obj = loadNodeByType(t);
				break;
			}
		}
		return obj;
	}
	
	/**
	 * Skips everything before the first opening tag and uses that tag's name to pick the wrapper.
	 * readFrom then reads from iter.copy(). closeReader on the original iterator runs on every
	 * exit, normal or exceptional.
	 */
	public static XmlWritable readNode(XmlIterator iter) throws IOException, XmlParseException {
		XmlWritable xml = null;
		try {
		while (iter.hasNext()) {
			XmlNode node = iter.next();
			if (node instanceof XmlTagOpen) {
				XmlTagOpen tag = (XmlTagOpen) node;
				String name = tag.getTagName();
				xml = loadNodeByName(name);
				// This error, which carries the tag name, is for an opening tag that matches no
				// MessageType. The empty-node error below means the iterator ran out before any
				// opening tag was seen.
				if (xml == null) throw new IOException("Unable to load unknown node '" + name + "'.");
				break;
			}
		}
		if (xml == null) throw new IOException("Unable to load empty node.");
		// The copy is taken only after next() has consumed the opening tag; IOException or
		// XmlParseException from readFrom reaches the caller unchanged.
		XmlIterator sub = iter.copy();
		xml.readFrom(sub);
		return xml;
		} finally {
			iter.closeReader();
		}
	}
	
	/**
	 * The constructor is private, so only code inside NodeLoader can create a factory.
	 */
	static class NodeFactory extends NodeVisitor {
		private NodeFactory() {
		}
		
		/**
		 * Passes null as the payload, and the Payload visit overloads below replace null with a
		 * new default object; any exception, including a failed cast of spread's result, is
		 * swallowed and null is returned.
		 */
		public XmlWritable create(MessageType type) {
			XmlWritable xml = null;
			try {
				xml = (XmlWritable) spread(null, type);
			} catch (Exception e) {
			}
			return xml;
		}
		
		/**
		 * The type comes from the payload itself, so a null payload throws inside the try and null
		 * is returned.
		 */
		public XmlWritable create(Payload data) {
			XmlWritable xml = null;
			try {
				xml = (XmlWritable) spread(data, data.getType());
			} catch (Exception e) {
			}
			return xml;
		}
		
		/**
		 * Each Object override casts to Payload before delegating; without that cast Java would
		 * resolve the call to this same Object method and recurse. A payload of the wrong class
		 * then fails the second cast, and create turns that failure into null.
		 */
		@Override
		protected XmlWritable visitDominion(Object param) {
			return visitDominion((Payload) param);
		}
		protected XmlWritable visitDominion(Payload data) {
			// A null payload is replaced by a new DominionItem, so the wrapper always receives an
			// object.
			return new DominionXml(data == null ? new DominionItem() : (DominionItem) data);
		}
		
		@Override
		protected XmlWritable visitDeviceConfig(Object param) {
			return visitDeviceConfig((Payload) param);
		}
		protected XmlWritable visitDeviceConfig(Payload data) {
			return new DeviceConfigXml(data == null ? new DeviceInfo() : (DeviceInfo) data);
		}
		
		@Override
		protected XmlWritable visitUserConfig(Object param) {
			return visitUserConfig((Payload) param);
		}
		protected XmlWritable visitUserConfig(Payload data) {
			return new XmlUserConfig(data == null ? new UserConfig() : (UserConfig) data);
		}
		
		@Override
		protected XmlWritable visitUsersConfig(Object param) {
			return visitUsersConfig((Payload) param);
		}
		protected XmlWritable visitUsersConfig(Payload data) {
			return new XmlUsersConfig(data == null ? new UsersConfig() : (UsersConfig) data);
		}
		
		@Override
		protected XmlWritable visitDialogsConfig(Object param) {
			return visitDialogsConfig((Payload) param);
		}
		protected XmlWritable visitDialogsConfig(Payload data) {
			return new DialogsConfigXml(data == null ? new DialogsConfigEntry() : (DialogsConfigEntry) data);
		}
		
		@Override
		protected XmlWritable visitChatsConfig(Object param) {
			return visitChatsConfig((Payload) param);
		}
		protected XmlWritable visitChatsConfig(Payload data) {
			return new ChatsConfigXml(data == null ? new ChatsConfigEntry() : (ChatsConfigEntry) data);
		}
		
		@Override
		protected XmlWritable visitNewsConfig(Object param) {
			return visitNewsConfig((Payload) param);
		}
		protected XmlWritable visitNewsConfig(Payload data) {
			return new NewsConfigXml(data == null ? new NewsConfigItem() : (NewsConfigItem) data);
		}
		
		@Override
		protected XmlWritable visitCouponsConfig(Object param) {
			return visitCouponsConfig((Payload) param);
		}
		protected XmlWritable visitCouponsConfig(Payload data) {
			return new CouponsConfigXml(data == null ? new CouponsConfigEntry() : (CouponsConfigEntry) data);
		}
		
		@Override
		protected XmlWritable visitEventsConfig(Object param) {
			return visitEventsConfig((Payload) param);
		}
		protected XmlWritable visitEventsConfig(Payload data) {
			return new EventsConfigXml(data == null ? new EventsConfigItem() : (EventsConfigItem) data);
		}
		
		@Override
		protected XmlWritable visitSystemConfig(Object param) {
			return visitSystemConfig((Payload) param);
		}
		/**
		 * Returns null for SystemConfig, so loading that type produces no wrapper.
		 */
		protected XmlWritable visitSystemConfig(Payload data) {
			return null;
		}
		
		@Override
		protected XmlWritable visitViewTrace(Object param) {
			return visitViewTrace((Payload) param);
		}
		protected XmlWritable visitViewTrace(Payload data) {
			return new XmlViewTrace(data == null ? new ViewTrace() : (ViewTrace) data);
		}
		
		@Override
		protected XmlWritable visitQueryResult(Object param) {
			return visitQueryResult((Payload) param);
		}
		protected XmlWritable visitQueryResult(Payload data) {
			return new QueryResultXml(data == null ? new SearchResult() : (SearchResult) data);
		}
		
		@Override
		protected XmlWritable visitPersonals(Object param) {
			return visitPersonals((Payload) param);
		}
		protected XmlWritable visitPersonals(Payload data) {
			// A null payload becomes a new PersonalsData, whose isEmpty returns true since no
			// field is filled.
			return new PersonalsXml(data == null ? new PersonalsData() : (PersonalsData) data);
		}
		
		@Override
		protected XmlWritable visitQueryList(Object param) {
			return visitQueryList((Payload) param);
		}
		protected XmlWritable visitQueryList(Payload data) {
			return new QueryListXml(data == null ? new ListQuery() : (ListQuery) data);
		}
		
		@Override
		protected XmlWritable visitQueryUser(Object param) {
			return visitQueryUser((Payload) param);
		}
		/**
		 * QueryUser payloads are wrapped in UserXml and must be UserQuery instances.
		 */
		protected XmlWritable visitQueryUser(Payload data) {
			return new UserXml(data == null ? new UserQuery() : (UserQuery) data);
		}
		
		@Override
		protected XmlWritable visitEvent(Object param) {
			return visitEvent((Payload) param);
		}
		protected XmlWritable visitEvent(Payload data) {
			return new EventXml(data == null ? new EventItem() : (EventItem) data);
		}
		
		@Override
		protected XmlWritable visitPlace(Object param) {
			return visitPlace((Payload) param);
		}
		protected XmlWritable visitPlace(Payload data) {
			// A null payload becomes a new PlaceData with OwnerType.Undefined and both flags
			// false.
			return new PlaceXml(data == null ? new PlaceData() : (PlaceData) data);
		}
		
		@Override
		protected XmlWritable visitQueryChat(Object param) {
			return visitQueryChat((Payload) param);
		}
		/**
		 * A ChatQuery goes into QueryChatXml; any other payload class fails the cast.
		 */
		protected XmlWritable visitQueryChat(Payload data) {
			return new QueryChatXml(data == null ? new ChatQuery() : (ChatQuery) data);
		}
		
		@Override
		protected XmlWritable visitQueryNews(Object param) {
			return visitQueryNews((Payload) param);
		}
		protected XmlWritable visitQueryNews(Payload data) {
			return new QueryNewsXml(data == null ? new NewsQuery() : (NewsQuery) data);
		}
		
		@Override
		protected XmlWritable visitQueryCoupon(Object param) {
			return visitQueryCoupon((Payload) param);
		}
		protected XmlWritable visitQueryCoupon(Payload data) {
			return new QueryCouponXml(data == null ? new CouponQuery() : (CouponQuery) data);
		}
		
		@Override
		protected XmlWritable visitQueryPhrase(Object param) {
			return visitQueryPhrase((Payload) param);
		}
		/**
		 * QueryPhrase payloads use QueryXml and must be PhraseQuery instances.
		 */
		protected XmlWritable visitQueryPhrase(Payload data) {
			return new QueryXml(data == null ? new PhraseQuery() : (PhraseQuery) data);
		}
		
		@Override
		protected XmlWritable visitQueryEvent(Object param) {
			return visitQueryEvent((Payload) param);
		}
		protected XmlWritable visitQueryEvent(Payload data) {
			return new QueryEventXml(data == null ? new EventQuery() : (EventQuery) data);
		}
		
		@Override
		protected XmlWritable visitChat(Object param) {
			return visitChat((Payload) param);
		}
		protected XmlWritable visitChat(Payload data) {
			return new ChatXml(data == null ? new ChatRecord() : (ChatRecord) data);
		}
		
		@Override
		protected XmlWritable visitMessage(Object param) {
			return visitMessage((Payload) param);
		}
		protected XmlWritable visitMessage(Payload data) {
			return new MessageXml(data == null ? new MessageItem() : (MessageItem) data);
		}
		
		@Override
		protected XmlWritable visitSystemMessage(Object param) {
			return visitSystemMessage((Payload) param);
		}
		protected XmlWritable visitSystemMessage(Payload data) {
			return new XmlSystemMessage(data == null ? new SystemMessage() : (SystemMessage) data);
		}
		
		@Override
		protected XmlWritable visitMessageList(Object param) {
			return visitMessageList((Payload) param);
		}
		protected XmlWritable visitMessageList(Payload data) {
			return new MessageListXml(data == null ? new MessageListItem() : (MessageListItem) data);
		}
		
		@Override
		protected XmlWritable visitDialog(Object param) {
			return visitDialog((Payload) param);
		}
		protected XmlWritable visitDialog(Payload data) {
			return new DialogXml(data == null ? new DialogItem() : (DialogItem) data);
		}
		
		@Override
		protected XmlWritable visitRelations(Object param) {
			return visitRelations((Payload) param);
		}
		protected XmlWritable visitRelations(Payload data) {
			return new RelationsXml(data == null ? new RelationList() : (RelationList) data);
		}
		
		@Override
		protected XmlWritable visitImage(Object param) {
			return visitImage((Payload) param);
		}
		protected XmlWritable visitImage(Payload data) {
			return new ImageXml(data == null ? new ImageItem() : (ImageItem) data);
		}
		
		@Override
		protected XmlWritable visitInterest(Object param) {
			return visitInterest((Payload) param);
		}
		protected XmlWritable visitInterest(Payload data) {
			return new InterestXml(data == null ? new InterestItem() : (InterestItem) data);
		}
	}
}
