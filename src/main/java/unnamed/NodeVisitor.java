/*
 * Base class for visitors over nodes keyed by MessageType. A subclass implements one abstract
 * visit method per type. A caller passes a node and its type to spread, which calls the matching
 * method and returns that method's result. PARAM is the node type and RESULT is what each visit
 * returns, and spread passes the node through unchanged.
 */
package unnamed;

public abstract class NodeVisitor<PARAM,RESULT,EX extends Throwable> {
	
	/**
	 * The visit methods and spread are all protected, so code outside this package can reach them
	 * only from a subclass.
	 */
	protected abstract RESULT visitChatsConfig(PARAM node);
	protected abstract RESULT visitNewsConfig(PARAM node);
	protected abstract RESULT visitCouponsConfig(PARAM node);
	protected abstract RESULT visitEventsConfig(PARAM node);
	
	protected abstract RESULT visitSystemConfig(PARAM node);
	
	// Dispatches the node to the visit method for its message type.
	protected RESULT spread(PARAM node, MessageType mts) {
		// Each case returns at once, so at most one visit method runs per call; a null mts makes
		// the switch throw NullPointerException before any visit runs.
		switch( mts ) {
		// Undefined has no visit method and yields null, which callers cannot tell apart from a
		// visit that itself returned null.
		case Undefined: return null;
		case SystemConfig: return visitSystemConfig(node);
		case Dominion: return visitDominion(node);
		case DeviceConfig: return visitDeviceConfig(node);
		case UserConfig: return visitUserConfig(node);
		case ViewTrace: return visitViewTrace(node);
		case QueryResult: return visitQueryResult(node);
		case Personals: return visitPersonals(node);
		case QueryList: return visitQueryList(node);
		case QueryUser: return visitQueryUser(node);
		case Event: return visitEvent(node);
		case Place: return visitPlace(node);
		case QueryChat: return visitQueryChat(node);
		case QueryNews: return visitQueryNews(node);
		case QueryCoupon: return visitQueryCoupon(node);
		case QueryPhrase: return visitQueryPhrase(node);
		case QueryEvent: return visitQueryEvent(node);
		case Chat: return visitChat(node);
		case Message: return visitMessage(node);
		case SystemMessage: return visitSystemMessage(node);
		case MessageList: return visitMessageList(node);
		case Dialog: return visitDialog(node);
		case Relations: return visitRelations(node);
		case Image: return visitImage(node);
		case Interest: return visitInterest(node);
		case UsersConfig: return visitUsersConfig(node);
		case DialogsConfig: return visitDialogsConfig(node);
		case ChatsConfig: return visitChatsConfig(node);
		case NewsConfig: return visitNewsConfig(node);
		case CouponsConfig: return visitCouponsConfig(node);
		case EventsConfig: return visitEventsConfig(node);
			
		}
		// Reached only for a MessageType constant that has no case above. Such a constant needs
		// both a case here and an abstract visit method, or its nodes end up here with a null
		// result and a message on standard error.
		System.err.println("Unable to spread node type "+mts+".");
		return null;
	}
	
	/**
	 * Together with the five declared above spread, these make one abstract method for each of the
	 * 30 non-Undefined cases; a concrete subclass must implement every one of them.
	 */
	protected abstract RESULT visitDominion(PARAM node);
	protected abstract RESULT visitDeviceConfig(PARAM node);
	protected abstract RESULT visitUserConfig(PARAM node);
	protected abstract RESULT visitViewTrace(PARAM node);
	protected abstract RESULT visitQueryResult(PARAM node);
	protected abstract RESULT visitPersonals(PARAM node);
	protected abstract RESULT visitQueryList(PARAM node);
	protected abstract RESULT visitQueryUser(PARAM node);
	protected abstract RESULT visitEvent(PARAM node);
	protected abstract RESULT visitPlace(PARAM node);
	protected abstract RESULT visitQueryChat(PARAM node);
	protected abstract RESULT visitQueryNews(PARAM node);
	protected abstract RESULT visitQueryCoupon(PARAM node);
	protected abstract RESULT visitQueryPhrase(PARAM node);
	protected abstract RESULT visitQueryEvent(PARAM node);
	protected abstract RESULT visitChat(PARAM node);
	protected abstract RESULT visitMessage(PARAM node);
	protected abstract RESULT visitSystemMessage(PARAM node);
	protected abstract RESULT visitMessageList(PARAM node);
	protected abstract RESULT visitDialog(PARAM node);
	protected abstract RESULT visitRelations(PARAM node);
	protected abstract RESULT visitImage(PARAM node);
	protected abstract RESULT visitInterest(PARAM node);
	protected abstract RESULT visitUsersConfig(PARAM node);
	protected abstract RESULT visitDialogsConfig(PARAM node);
	
}
