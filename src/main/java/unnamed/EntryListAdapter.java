/*
 * Feeds a RecyclerView from a list of entry references and puts a separator row before each entry,
 * so n entries fill 2n positions. Callers load data with setEntries and choose how separator
 * labels are built with setFilter or setHeader; each of these redraws the whole list. The view
 * type of a position decides which nested holder onCreateViewHolder inflates, and onBindViewHolder
 * turns the entry's name into a node through the application before binding it. The nested holders
 * answer their base classes' queries about relations, photos and users from application state, and
 * pass clicks on to the abstract bind methods that subclasses implement.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renrolio.android.Lookoo.LookooApplication;
import com.renrolio.android.Lookoo.R;

import java.io.IOException;
import java.util.List;

/**
 * Subclasses supply the welcome text and the click handlers, while every data lookup goes through
 * the shared application object.
 */
public abstract class EntryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  protected final LookooApplication application;
  /**
   * Builds separator labels from the neighbouring entries; it stays null until setFilter or
   * setHeader installs one, and until then separators get a null label.
   */
  private EntryLabelBuilder renderer = null;
  /**
   * Null until setEntries first runs, and getItemCount reports zero while it is null; setEntries
   * never stores null.
   */
  protected EntryList entries = null;

  protected abstract String getWelcomeText();

  protected abstract void bindEvent(EventItem item);

  protected abstract void bindUser(final UserConfig user, final UserViewHolder.ClickTarget view,
      final String clickValue);

  protected abstract void bindDialog(final DialogItem item, final ItemViewHolder.ClickPlace view,
      final String clickValue);

  protected abstract void bindChat(final ChatRecord item, final ChatViewHolder.ClickPlace view,
      final String clickValue);

  protected abstract void bindMessage(final MessageItem item,
      final MessageViewHolder.ClickTarget button, final String clickValue);

  protected abstract void bindSystemMessage(final SystemMessage item,
      final SystemMessageViewHolder.ClickTarget button, final String clickValue);

  public EntryListAdapter(final LookooApplication application) {
    this.application = application;
    // Makes RecyclerView ask getItemId for the id of each row.
    setHasStableIds(true);
  }

  /**
   * Clicks go to bindUser, and each relation query is answered by looking up a relation list held
   * by the application.
   */
  class UserEntryHolder extends UserViewHolder {
    public UserEntryHolder(View itemView, final ViewSize style, final EditMode mode) {
      super(itemView, style, mode);
    }

    @Override
    protected void onClickAction(UserConfig item, ClickTarget view, String clickValue) {
      EntryListAdapter.this.bindUser(item, view, clickValue);
    }

    @Override
    protected boolean canShow(UserConfig user) {
      // A user with no id, or any user while no dominion config is loaded, is never shown;
      // otherwise only ids that the dominion config lists qualify.
      if (user == null || user.getId() == null) return false;
      final DominionItem config = application.getDominionConfig();
      if (config == null) return false;
      return config.containsUserConfigId(user.getId());
    }

    @Override
    protected boolean loadPhoto(String imagetoken, UserConfig owner, ImageView view) {
      // A new loader is built for each call, tied to the photo's owner, and asks for the image
      // with size 400.
      return (new UserPhotoLoader(application, owner)).loadUserPhoto(imagetoken, view, 400);
    }

    @Override
    protected double getDistance(UserConfig other) {
      // Distance is measured from the application's current user config to the other user.
      final UserConfig user = application.getUserConfig();
      final UserPhotoLoader loader = new UserPhotoLoader(application, user);
      return loader.distanceTo(other);
    }

    @Override
    protected List<InterestItem> getInterests() {
      return application.loadInterests();
    }

    @Override
    protected boolean isFriend(UserConfig other) {
      final UserConfig user = application.getUserConfig();
      if (user == null) return false;
      final UserConfig owner = application.getUserConfig();
      // True only when the other user's id is found in the relation list stored under the current
      // user's favorites id; a missing list counts as no relation.
      final RelationList list = (RelationList) application.getNode(owner.getFavoritesId(),
          MessageType.Relations);
      if (list == null) return false;
      final Relation item = list.findRelation(other.getId());
      return item != null;
    }

    @Override
    protected boolean isFavorite(UserConfig other) {
      final UserConfig user = application.getUserConfig();
      if (user == null) return false;
      final UserConfig owner = application.getUserConfig();
      // Same membership test, but against the list under the liked-users id.
      final RelationList list = (RelationList) application.getNode(owner.getLikedUsersId(),
          MessageType.Relations);
      if (list == null) return false;
      final Relation item = list.findRelation(other.getId());
      return item != null;
    }

    @Override
    protected boolean isBlocked(UserConfig other) {
      final UserConfig user = application.getUserConfig();
      if (user == null) return false;
      final UserConfig owner = application.getUserConfig();
      // Same membership test against the list under the loved-users id.
      final RelationList list = (RelationList) application.getNode(owner.getLovedUsersId(),
          MessageType.Relations);
      if (list == null) return false;
      final Relation item = list.findRelation(other.getId());
      return item != null;
    }

    @Override
    protected boolean isPhoneVisible(UserConfig other) {
      final UserConfig user = application.getUserConfig();
      if (user == null) return false;
      final UserConfig owner = application.getUserConfig();
      // Same membership test against the list under the who-loves-me id.
      final RelationList list = (RelationList) application.getNode(owner.getWhoLovesMeId(),
          MessageType.Relations);
      if (list == null) return false;
      final Relation item = list.findRelation(other.getId());
      return item != null;
    }

    @Override
    protected boolean isContactVisible(UserConfig other) {
      final UserConfig user = application.getUserConfig();
      if (user == null) return false;
      final UserConfig owner = application.getUserConfig();
      // Same membership test against the list under the who-likes-me id.
      final RelationList list = (RelationList) application.getNode(owner.getWhoLikesMeId(),
          MessageType.Relations);
      if (list == null) return false;
      final Relation item = list.findRelation(other.getId());
      return item != null;
    }

    @Override
    protected PersonalsData getEntry(UserConfig other) {
      if (other == null || other.getPersonalsId() == null) return null;
      // A user without a personals id yields null, so callers must handle a missing entry.
      return (PersonalsData) application.getNode(other.getPersonalsId(), MessageType.Personals);
    }

    @Override
    protected RelationList getInterestMatch(UserConfig other) {
      // Fetches the relation list stored under the other user's favorite-interests id.
      return (RelationList) application.getNode(other.getFavoriteInterestsId(), MessageType.Relations);
    }
  }

  class EventEntryHolder extends EventViewHolder {
    public EventEntryHolder(View itemView, final DisplayMode mode) {
      super(itemView, mode);
    }

    @Override
    protected void onEventClicked(EventItem item, ClickTarget view, String clickValue) {
      EntryListAdapter.this.bindEvent(item);
    }

    @Override
    protected boolean canShowEvent(EventItem event) {
      final UserConfig user = application.getUserConfig();
      if (user == null) return false;
      // The event is shown only when its token appears in the current user's favorite-events
      // relation list.
      final RelationList list = (RelationList) application.getNode(
          application.getUserConfig().getFavoriteEventsId(), MessageType.Relations);
      if (list == null) return false;
      final Relation item = list.findRelation(event.getToken());
      return item != null;
    }

    @Override
    protected boolean loadPhoto(String imagetoken, EventItem owner, ImageView view) {
      // Events without an image id never start an image load.
      if (owner.getImageId() == null) return false;
      try {
        // Events load at size 300, while user photos load at 400.
        application.loadEventImage(imagetoken, owner, view, 300);
        return true;
      } catch (IOException e) {
        // The downloader is told of the failed event image, and false tells the caller that no
        // image was loaded.
        application.getImageDownloader().handleEventFailure(imagetoken, owner);
        return false;
      }
    }
  }

  class DialogEntryHolder extends ItemViewHolder {
    public DialogEntryHolder(View itemView, final ViewMode mode) {
      super(itemView, mode);
    }

    @Override
    protected void onItemClick(DialogItem item, ClickPlace view, String clickValue) {
      bindDialog(item, view, clickValue);
    }
  }

  class ChatEntryHolder extends ChatViewHolder {
    public ChatEntryHolder(View itemView, final ViewMode mode) {
      super(itemView, mode);
    }

    @Override
    protected void onItemClick(ChatRecord item, ClickPlace view, String clickValue) {
      bindChat(item, view, clickValue);
    }

    @Override
    protected boolean hasPhoto(String nickname) {
      if (nickname == null) return false;
      final DominionItem dominion = application.getDominionConfig();
      if (dominion == null) return false;
      // A nickname counts as having a photo only when the dominion config lists it as a user
      // config id.
      return dominion.containsUserConfigId(nickname);
    }

    @Override
    protected boolean loadPhoto(String imagetoken, UserConfig owner, ImageView view) {
      // Follows owner, then personals node, then image key, then image node; any missing link
      // returns false before a load starts.
      if (owner.getPersonalsId() == null) return false;
      final PersonalsData personals = (PersonalsData) application.getNode(owner.getPersonalsId(),
          MessageType.Personals);
      if (personals == null || personals.getImageKey() == null)
        return false;
      final ImageItem item = (ImageItem) application.getNode(personals.getImageKey(),
          MessageType.Image);
      if (item == null) return false;
      try {
        application.loadImage(imagetoken, item, view, 400);
        return true;
      } catch (IOException e) {
        // The failure is reported with both the image and its owner before false is returned.
        application.getImageDownloader().handleImageFailure(imagetoken, item, owner);
        return false;
      }
    }

    @Override
    protected UserConfig findUser(String token) {
      return (UserConfig) application.getNode(token, MessageType.UserConfig);
    }

    @Override
    protected PersonalsData buildDisplay(UserConfig user) {
      if (user == null || user.getPersonalsId() == null) return null;
      return (PersonalsData) application.getNode(user.getPersonalsId(), MessageType.Personals);
    }
  }

  class MessageEntryHolder extends MessageViewHolder {
    public MessageEntryHolder(View itemView) {
      super(itemView);
    }

    @Override
    protected void loadImage(ImageView target, String imagetoken) {
      // No image is loaded for messages in this list.
    }

    @Override
    protected UserConfig getUserById(String id) {
      return (UserConfig) application.getNode(id, MessageType.UserConfig);
    }

    @Override
    protected PersonalsData getUserInfo(UserConfig user) {
      if (user == null || user.getPersonalsId() == null) return null;
      return (PersonalsData) application.getNode(user.getPersonalsId(), MessageType.Personals);
    }

    @Override
    protected void onMessageClicked(MessageItem item, final MessageViewHolder.ClickTarget view,
        final String clickValue) {
      EntryListAdapter.this.bindMessage(item, view, clickValue);
    }
  }

  class SystemMessageEntryHolder extends SystemMessageViewHolder {
    public SystemMessageEntryHolder(View itemView) {
      super(itemView);
    }

    @Override
    protected void onItemClicked(SystemMessage item, ClickTarget view, String clickValue) {
      bindSystemMessage(item, view, clickValue);
    }
  }

  private ItemRef getEntry(int index) {
    // The index is an entry index, already halved from the adapter position; without entries every
    // lookup yields null.
    if (entries == null) return null;
    return entries.get(index);
  }

  public void setEntries(EntryList entries) {
    // An absent or empty list is replaced by a new list holding only the welcome entry, or nothing
    // at all if getWelcomeText returns null; the welcome text itself becomes the entry's name,
    // which onBindViewHolder later parses.
    if (entries == null || entries.size() == 0) {
      this.entries = new EntryList();
      final String text = getWelcomeText();
      if (text != null) {
        final ItemRef welcome = new ItemRef(text, MessageType.SystemMessage);
        this.entries.add(welcome);
      }
    } else {
      // A non-empty list is kept as the same object, so later changes made to it from outside
      // appear only after a notify call.
      this.entries = entries;
    }
    notifyDataSetChanged();
  }

  public void setFilter(RelationType relation, RelationCause cause) {
    // A null relation keeps the current renderer and skips the redraw.
    if (relation == null) return;
    renderer = new DateLabelBuilder(application, relation, cause);
    notifyDataSetChanged();
  }

  public boolean refreshEntry(final String nodeId, final MessageType type,
      final NodeFiler.NodeLocation location) {
    if (entries == null) return false;
    boolean result = false;
    int counter = 0;
    // Each matching entry at index k refreshes its separator at 2k and itself at 2k+1, so entry 3
    // refreshes positions 6 and 7; every duplicate is refreshed, and the result is true if any
    // name matched.
    for (final ItemRef entry : entries) {
      // nodeId must not be null, because equals is called on it.
      if (nodeId.equals(entry.getName())) {
        notifyItemChanged(counter * 2 + 0);
        notifyItemChanged(counter * 2 + 1);
        result |= true;
      }
      counter++;
    }
    return result;
  }

  public void setHeader(final QueryBase query) {
    if (query == null) return;
    // Phrase queries, user queries and every other non-event query get distance labels; event
    // queries get day labels only when they have a start date.
    if (query instanceof PhraseQuery) {
      renderer = new DistanceLabelBuilder(application, query);
    } else if (query instanceof UserQuery) {
      renderer = new DistanceLabelBuilder(application, query);
    } else if (query instanceof EventQuery) {
      final EventQuery eventQuery = (EventQuery) query;
      if (eventQuery.getStartDate() != null) {
        renderer = new DayLabelBuilder(application, eventQuery.getStartDate());
        notifyDataSetChanged();
      }
      // An event query without a start date keeps the previous renderer and does not redraw.
      return;
    } else {
      renderer = new DistanceLabelBuilder(application, query);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // Two positions per entry: 5 entries give 10 rows, with separators at 0, 2, ..., 8 and entries
    // at 1, 3, ..., 9.
    return (entries == null) ? 0 : (entries.size() << 1);
  }

  @Override
  public long getItemId(int i) {
    // The id comes from the position alone, so position 3 yields id 6.
    return i << 1;
  }

  /**
   * Even positions hold separators, odd positions hold the entries.
   */
  @Override
  public int getItemViewType(int position) {
    if ((position & 0x1) == 0) return -1;
    // Halving an odd position gives the entry index, so position 7 maps to entry 3, and that
    // entry's type code becomes the view type.
    return getEntry(position >> 1).getType().getCode();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup recyclerView,
      final int viewType) {
    // -1 is the separator type that getItemViewType returns for even positions.
    if (viewType == -1) {
      final View view = LayoutInflater.from(recyclerView.getContext()).inflate(
          R.layout.list_entry_separator, recyclerView, false);
      return new SeparatorViewHolder(view);
    }
    if (viewType == MessageType.Event.getCode()) {
      final View view = LayoutInflater.from(recyclerView.getContext()).inflate(
          R.layout.view_event_small, recyclerView, false);
      return new EventEntryHolder(view, EventViewHolder.DisplayMode.ShortView);
    }
    if (viewType == MessageType.UserConfig.getCode()) {
      final View view = LayoutInflater.from(recyclerView.getContext()).inflate(
          R.layout.view_user_small, recyclerView, false);
      return new UserEntryHolder(view, UserViewHolder.ViewSize.ShortView,
          UserViewHolder.EditMode.EditOff);
    }
    if (viewType == MessageType.Dialog.getCode()) {
      final View view = LayoutInflater.from(recyclerView.getContext()).inflate(
          R.layout.view_dialog_short, recyclerView, false);
      return new DialogEntryHolder(view, ItemViewHolder.ViewMode.ShortView);
    }
    if (viewType == MessageType.Chat.getCode()) {
      final View view = LayoutInflater.from(recyclerView.getContext()).inflate(
          R.layout.view_chat_short, recyclerView, false);
      return new ChatEntryHolder(view, ChatViewHolder.ViewMode.ShortView);
    }
    if (viewType == MessageType.Message.getCode()) {
      final View view = LayoutInflater.from(recyclerView.getContext()).inflate(
          R.layout.view_message, recyclerView, false);
      return new MessageEntryHolder(view);
    }
    if (viewType == MessageType.SystemMessage.getCode()) {
      final View view = LayoutInflater.from(recyclerView.getContext()).inflate(
          R.layout.view_systemmessage, recyclerView, false);
      return new SystemMessageEntryHolder(view);
    }
    // A type code with no matching holder falls back to a placeholder row, which onBindViewHolder
    // leaves unbound.
    final View view = LayoutInflater.from(recyclerView.getContext()).inflate(
        R.layout.view_unknown_small, recyclerView, false);
    return new UnknownViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder view, int i) {
    if (view instanceof SeparatorViewHolder) {
      final SeparatorViewHolder holder = (SeparatorViewHolder) view;
      final int previous = i - 1;
      // A separator at even position i sits between the entries at i-1 and i+1, so position 4
      // labels the gap between entries 1 and 2; the first separator has no previous entry, and
      // since every separator comes before an entry, the next entry always exists.
      final ItemRef prev = (previous <= 0) ? null : getEntry(previous >> 1);
      final int next = i + 1;
      final ItemRef nxt = (next >= getItemCount()) ? null : getEntry(next >> 1);
      // With no renderer installed the label is null.
      final String label = (renderer != null) ? renderer.buildLabel(prev, nxt) : null;
      holder.setLabel(label);
    } else if (view instanceof EventViewHolder) {
      final EventViewHolder holder = (EventViewHolder) view;
      final ItemRef item = getEntry(i >> 1);
      // Each branch checks the entry type again before casting the fetched node; if the type does
      // not match, the holder is not bound.
      if (item.getType() == MessageType.Event) {
        final EventItem node = (EventItem) application.getNode(item.getName(), MessageType.Event);
        holder.bindEvent(node);
      }
    } else if (view instanceof UserViewHolder) {
      final UserViewHolder holder = (UserViewHolder) view;
      final ItemRef item = getEntry(i >> 1);
      if (item.getType() == MessageType.UserConfig) {
        final UserConfig user = (UserConfig) application.getNode(item.getName(),
            MessageType.UserConfig);
        holder.bindUser(user);
      }
    } else if (view instanceof ItemViewHolder) {
      final ItemViewHolder holder = (ItemViewHolder) view;
      final ItemRef node = getEntry(i >> 1);
      if (node.getType() == MessageType.Dialog) {
        final DialogItem dialog = (DialogItem) application
            .getNode(node.getName(), MessageType.Dialog);
        holder.bind(dialog);
      }
    } else if (view instanceof ChatViewHolder) {
      final ChatViewHolder holder = (ChatViewHolder) view;
      final ItemRef node = getEntry(i >> 1);
      if (node.getType() == MessageType.Chat) {
        final ChatRecord record = (ChatRecord) application.getNode(node.getName(),
            MessageType.Chat);
        holder.bind(record);
      }
    } else if (view instanceof MessageViewHolder) {
      final MessageViewHolder holder = (MessageViewHolder) view;
      final ItemRef node = getEntry(i >> 1);
      if (node.getType() == MessageType.Message) {
        final MessageItem item = (MessageItem) application.getNode(node.getName(),
            MessageType.Message);
        holder.bindMessage(item);
      }
    } else if (view instanceof SystemMessageViewHolder) {
      final SystemMessageViewHolder holder = (SystemMessageViewHolder) view;
      final ItemRef node = getEntry(i >> 1);
      if (node.getType() == MessageType.SystemMessage) {
        // The welcome entry carries a status text ("info@<id>", "tipp@<id>"), not a node id.
        final SystemMessage item = node.getName().indexOf('@') > 0
            ? new StatusMessageParser(application).parse(node.getName())
            : (SystemMessage) application.getNode(node.getName(), MessageType.SystemMessage);
        holder.bind(item);
      }
    }
  }
}
