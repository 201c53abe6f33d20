/*
 * Binds one user and its personals entry into a list row whose layout may hold any subset of the
 * looked-up views, and skips each view that is missing. Subclasses supply the data and decisions
 * through the abstract methods (entry, relations, visibility, interests, distance, photo loading)
 * and receive every tap through onClickAction. bindUser fills or hides each view and stores a
 * click target and value on it as view tags. onClick reads those tags back. The canShow result
 * steers several branches: when it is true, fixed labels or placeholders take the place of data
 * such as the distance and, in the short size, the interest list.
 */
package unnamed;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * User item: the common user data.
 */
public abstract class UserViewHolder extends RecyclerView.ViewHolder
  implements View.OnClickListener, PhotoKeyHolder {

  /**
   * ShortView enables the 100-character notice cut and, with canShow true, the nickname
   * placeholder and the interest prompt. The photo key ends in S or F by size.
   */
  public static enum ViewSize {

    ShortView,
    FullView
  }
  /** Standard edit modes for entry holders. */
  public static enum EditMode {

    /**
     * Only EditOff is accepted; the constructor rejects EditOn.
     */
    EditOn,
    EditOff
  }

  /** When the view is clicked, one of these targets is matching. */
  public static enum ClickTarget {

    /**
     * Undefined is reported for taps on views without a place tag, such as the row itself.
     */
    Undefined,
    Photo,
    Phone,
    EMail,
    Homepage,
    Ranking,
    ContactMode;
  }

  //Replaces carriage returns and line feeds by spaces and trims the text.
  private static String cleanText(String text) {

    // Null passes through. Each break character is replaced on its own, so " Hi\r\nthere " becomes
    // "Hi  there" with two spaces.
    if (text == null) {
      return text;
    }
    return text.replace('\n', ' ').replace('\r', ' ').trim();
  }

  /**
   * The formats use the default locale; timeFormat and dateFormat build the last-active text.
   */
  private final SimpleDateFormat longDateTimeFormat = new SimpleDateFormat("EEE dd. MMM yyyy 'um' HH:mm");
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd. MMM yyyy");
  private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
  private final Pattern urlPattern = Pattern.compile("(https*\\:\\/\\/[^ ]*) ");
  // View handler
  private final ViewSize viewSize;
  private final EditMode editMode;
  /**
   * Null when the layout lacks the relation bar. The same holds for the contact modes and for each
   * view looked up in the constructor, and bindUser checks each one before use.
   */
  private final RelationBarHolder relationBar;
  private final ContactModeViewHolder contactModes;
  private final ImageView photo;
  private final TextView nickname;
  private final TextView notice;
  private final TextView summaryData;
  private final TextView baseData;
  private final TextView opticData;
  private final TextView relationData;
  private final TextView lifestyleData;
  private final TextView interestTitle;
  private final TextView interestData;
  private final TextView lastActive;
  private final TextView distance;
  private final ImageView ranking;
  private final TextView phone;
  private final TextView email;
  private final TextView homepage;
  private final View phoneArea;
  private final View emailArea;
  private final View homepageArea;
  // Bound data
  private final Date now = new Date(System.currentTimeMillis());
  /**
   * Entry and user of the last bind; user is what onClick and contact-mode taps report.
   */
  private PersonalsData entry;
  private UserConfig user;
  /**
   * Set only when a bind loads an entry photo; otherwise it keeps its previous value.
   */
  private String photoKey;

  /**
   * Creates holder with photo and nickname of the given item.
   *
   * @param view Root view for data view.
   * @param viewSize Size of view.
   * @param editMode Editing mode for the view. The view supports only none edit mode.
   */
  public UserViewHolder(View view, ViewSize viewSize, EditMode editMode) {
    super(view);
    this.viewSize = viewSize;
    this.editMode = editMode;
    // The check runs before any listener is attached, so a rejected holder registers nothing.
    if (editMode == EditMode.EditOn) {
      throw new IllegalArgumentException("No edit mode for user view holder");
    }
    // The row itself carries no place tag, so taps on it arrive as ClickTarget.Undefined.
    view.setOnClickListener(this);
    View bar = view.findViewById(R.id.view_entryrelationbar);
    // Relation taps are swallowed; the bar only displays state.
    relationBar = (bar == null ? null : new RelationBarHolder(bar) {
      @Override
      protected void onRelationClicked(RelationBarHolder.ClickPlace placeClicked) {
        // Relation clicks are ignored here.
      }
    });
    View modes = view.findViewById(R.id.view_user_contactmodes);
    contactModes = (modes == null ?
            null : new ContactModeViewHolder(modes, ContactModeViewHolder.EditMode.EditOff) {
      @Override
      protected void onModeClicked(ContactMode mode) {
        // Reads the user field at tap time, so it reports the user bound at that moment, with the
        // mode label as value.
        onClickAction(user, ClickTarget.ContactMode, mode.getLabel());
      }
    });
    //Data
    photo = (ImageView) view.findViewById(R.id.view_user_photo);
    nickname = (TextView) view.findViewById(R.id.view_user_nickname);
    notice = (TextView) view.findViewById(R.id.view_user_notice);
    summaryData = (TextView) view.findViewById(R.id.view_user_summarydata);
    baseData = (TextView) view.findViewById(R.id.view_user_basedata);
    opticData = (TextView) view.findViewById(R.id.view_user_opticdata);
    relationData = (TextView) view.findViewById(R.id.view_user_relationdata);
    lifestyleData = (TextView) view.findViewById(R.id.view_user_lifestyledata);
    interestTitle = (TextView) view.findViewById(R.id.view_user_interestdata_title);
    interestData = (TextView) view.findViewById(R.id.view_user_interestdata);
    lastActive = (TextView) view.findViewById(R.id.view_user_lastactive);
    distance = (TextView) view.findViewById(R.id.view_user_distance);
    ranking = (ImageView) view.findViewById(R.id.view_user_ranking);
    //Contact data
    phone = (TextView) view.findViewById(R.id.view_user_phone);
    email = (TextView) view.findViewById(R.id.view_user_email);
    homepage = (TextView) view.findViewById(R.id.view_user_homepage);
    phoneArea = view.findViewById(R.id.view_user_phone_area);
    emailArea = view.findViewById(R.id.view_user_email_area);
    homepageArea = view.findViewById(R.id.view_user_homepage_area);
  }

  /**
   * Returns the key from the last bind that loaded an entry photo, e.g. "42|F".
   */
  @Override
  public String getPhotoKey() {

    return photoKey;
  }

  /** Handles a click on the given target of the user view. */
  protected abstract void onClickAction(UserConfig user, ClickTarget target, String clickValue);

  /** The view may be filtered for the displayed user. */
  protected abstract boolean canShow(UserConfig user);

  /** Loads the photo for the user into the image view.
   *
   * @param photoKey Photo key made of the user and the view size.
   * @param user User for the photo.
   * @param photoView Image view for the photo.
   * @return True, if a photo is loaded.
   */
  protected abstract boolean loadPhoto(String photoKey, UserConfig user, ImageView photoView);

  /** All interests available. */
  protected abstract List<InterestItem> getInterests();

  /** Is user a friend? */
  protected abstract boolean isFriend(UserConfig user);

  /** Is user a favorite? */
  protected abstract boolean isFavorite(UserConfig user);

  /** Is user blocked? */
  protected abstract boolean isBlocked(UserConfig user);

  /** Is the contact of the user visible? */
  protected abstract boolean isContactVisible(UserConfig user);

  /** Is the phone number of the user visible? */
  protected abstract boolean isPhoneVisible(UserConfig user);

  /** Personals data for the user, if available. */
  protected abstract PersonalsData getEntry(UserConfig user);

  /** Returns the interest list filtered for the given user. */
  protected abstract RelationList getInterestMatch(UserConfig user);

  /** Returns the distance in [km] to the given user. Negative if unknown. */
  protected abstract double getDistance(UserConfig user);

  /**
   * With RecyclerView params, a hidden row is also sized 0x0. A shown row is reset to MATCH_PARENT
   * width and WRAP_CONTENT height, which replaces any size the layout gave. With other params only
   * the visibility changes.
   */
  private void setItemVisible(boolean value) {

    ViewGroup.LayoutParams layout = itemView.getLayoutParams();
    if (layout instanceof RecyclerView.LayoutParams) {
      RecyclerView.LayoutParams pair = (RecyclerView.LayoutParams) layout;
      if (value) {
        pair.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        pair.width = RecyclerView.LayoutParams.MATCH_PARENT;
        itemView.setVisibility(View.VISIBLE);
      } else {
        itemView.setVisibility(View.GONE);
        pair.height = 0;
        pair.width = 0;
      }
      // Reassigning the params makes the changed size take effect.
      itemView.setLayoutParams(pair);
    } else {
      if (value) {
        itemView.setVisibility(View.VISIBLE);
      } else {
        itemView.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Fills every present view for the user or hides the whole row. Most branches set both the shown
   * and the hidden state, because RecyclerView reuses holders for other users.
   */
  public void bindUser(UserConfig user) {

    this.user = user;
    // getEntry receives the user even when it is null, and both fields are stored before the
    // checks, so onClick reports this user even for a hidden row.
    entry = getEntry(user);
    if (user == null) {
      setItemVisible(false);
      return;
    }
    boolean show = canShow(user);
    // The row stays when canShow is true or the entry has content. For example, canShow false with
    // a null or empty entry hides it.
    if (!show && (entry == null || entry.isEmpty())) {
      setItemVisible(false);
      return;
    }
    setItemVisible(true);
    // Relation bar for user
    if (relationBar != null) {
      relationBar.showRelationsMy(isFriend(user), isFavorite(user), isBlocked(user));
      relationBar.showRelationsMe(isContactVisible(user), isPhoneVisible(user));
    }
    // Contact mode
    if (contactModes != null) {
      contactModes.bind(user);
    }
    // Photo
    if (photo != null) {
      boolean shown = false;
      if (entry != null && entry.getPhoto() != null) {
        // The old bitmap and cache are cleared first so no earlier user's photo remains. The key
        // joins user id and size: id 42 in FullView gives "42|F".
        photo.setImageBitmap(null);
        photo.destroyDrawingCache();
        photoKey = user.getId() + "|" + (viewSize == ViewSize.FullView ? "F" : "S");
        shown = loadPhoto(photoKey, user, photo);
        if (shown) {
          photo.setVisibility(View.VISIBLE);
          photo.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Photo);
          photo.setTag(R.id.TAG_CLICKVALUE, null);
          photo.setOnClickListener(this);
        }
      }
      // Without a loaded photo, canShow true shows the default person image, still clickable;
      // otherwise the photo view is hidden.
      if (!shown) {
        if (show) {
          photo.setImageResource(R.drawable.social_person);
          photo.setVisibility(View.VISIBLE);
          photo.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Photo);
          photo.setTag(R.id.TAG_CLICKVALUE, null);
          photo.setOnClickListener(this);
        } else {
          photo.setImageBitmap(null);
          photo.destroyDrawingCache();
          photo.setVisibility(View.GONE);
        }
      }
    }
    // Ranking
    if (ranking != null) {
      // The limits are strict: 91 gives crown90, 85 gives crown80, and exactly 70 hides the icon.
      if (user.getCreditsRankingPercent() > 90) {
        ranking.setImageResource(R.drawable.crown90);
        ranking.setVisibility(View.VISIBLE);
      } else if (user.getCreditsRankingPercent() > 80) {
        ranking.setImageResource(R.drawable.crown80);
        ranking.setVisibility(View.VISIBLE);
      } else if (user.getCreditsRankingPercent() > 70) {
        ranking.setImageResource(R.drawable.crown70);
        ranking.setVisibility(View.VISIBLE);
      } else {
        ranking.setVisibility(View.GONE);
      }
      // Only a visible icon is tagged. The value is the percent as text, e.g. "85%".
      if (ranking.getVisibility() == View.VISIBLE) {
        ranking.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Ranking);
        ranking.setTag(R.id.TAG_CLICKVALUE, "" + user.getCreditsRankingPercent() + "%");
        ranking.setOnClickListener(this);
      }
    }
    //Formatter
    ProfileFormatter format = new ProfileFormatter(entry);
    // Nickname and notice
    if (nickname != null) {
      if (entry != null && entry.getNickname() != null) {
        nickname.setText(cleanText(entry.getNickname()));
        nickname.setVisibility(View.VISIBLE);
      } else {
        // The "- ? -" placeholder appears only for canShow true in ShortView; otherwise a missing
        // nickname hides the view.
        if (show && viewSize == ViewSize.ShortView) {
          nickname.setText("- ? -");
          nickname.setVisibility(View.VISIBLE);
        } else {
          nickname.setVisibility(View.GONE);
        }
      }
    }
    if (notice != null) {
      if (entry != null && entry.getNotice() != null) {
        String text = cleanText(entry.getNotice());
        // ShortView cuts long notices after 100 characters: a 150-character notice shows its first
        // 100 plus " ...", 104 in all.
        if (text.length() > 100 && viewSize == ViewSize.ShortView) {
          text = text.substring(0, 100) + " ...";
        }
        notice.setText(text);
        notice.setVisibility(View.VISIBLE);
      } else {
        notice.setVisibility(View.GONE);
      }
    }
    // Personals data
    if (summaryData != null) {
      // summaryData joins all profile parts into one line, and the next four views split the same
      // parts into groups. Only the two lines that include the gender text pass through
      // colorGenderText.
      TextJoiner line = new TextJoiner(", ");
      line.append(format.genderText());
      line.append(format.ageText());
      line.append(format.heightText());
      line.append(format.weightText());
      line.append(format.eyeColorText());
      line.append(format.hairColorText());
      line.append(format.hairLengthText());
      line.append(format.beardText());
      line.append(format.tattooText());
      line.append(format.piercingText());
      line.append(format.relationshipText());
      line.append(format.livingText());
      line.append(format.childrenText());
      line.append(format.orientationText());
      line.append(format.smokingText());
      // An empty joined line hides the view instead of showing empty text.
      if (line.getLength() > 0) {
        SpannableString spannable = ProfileFormatter.colorGenderText(line.toString());
        summaryData.setText(spannable);
        summaryData.setVisibility(View.VISIBLE);
      } else {
        summaryData.setVisibility(View.GONE);
      }
    }
    if (baseData != null) {
      TextJoiner line = new TextJoiner(", ");
      line.append(format.genderText());
      line.append(format.ageText());
      if (line.getLength() > 0) {
        SpannableString spannable = ProfileFormatter.colorGenderText(line.toString());
        baseData.setText(spannable);
        baseData.setVisibility(View.VISIBLE);
      } else {
        baseData.setVisibility(View.GONE);
      }
    }
    if (opticData != null) {
      TextJoiner line = new TextJoiner(", ");
      line.append(format.heightText());
      line.append(format.weightText());
      line.append(format.eyeColorText());
      line.append(format.hairColorText());
      line.append(format.hairLengthText());
      line.append(format.beardText());
      line.append(format.tattooText());
      line.append(format.piercingText());
      if (line.getLength() > 0) {
        opticData.setText(line.toString());
        opticData.setVisibility(View.VISIBLE);
      } else {
        opticData.setVisibility(View.GONE);
      }
    }
    if (relationData != null) {
      TextJoiner line = new TextJoiner(", ");
      line.append(format.relationshipText());
      line.append(format.livingText());
      line.append(format.childrenText());
      line.append(format.orientationText());
      if (line.getLength() > 0) {
        relationData.setText(line.toString());
        relationData.setVisibility(View.VISIBLE);
      } else {
        relationData.setVisibility(View.GONE);
      }
    }
    if (lifestyleData != null) {
      TextJoiner line = new TextJoiner(", ");
      line.append(format.smokingText());
      if (line.getLength() > 0) {
        lifestyleData.setText(line.toString());
        lifestyleData.setVisibility(View.VISIBLE);
      } else {
        lifestyleData.setVisibility(View.GONE);
      }
    }
    //Interest data
    if (interestTitle != null) {
      // With canShow true the title is user_interestdata_label; otherwise it is the filtered
      // label.
      interestTitle.setText(show ? R.string.user_interestdata_label : R.string.user_interestdata_filtered_label);
    }
    if (interestData != null) {
      // With canShow true in ShortView, a fixed italic prompt replaces the list. The typeface is
      // set in both branches because a reused view may still carry the other style.
      if (show && viewSize == ViewSize.ShortView) {
        interestData.setText(R.string.activity_users_joininterests);
        interestData.setTypeface(null, Typeface.ITALIC);
        interestData.setVisibility(View.VISIBLE);
      } else {
        List<InterestItem> sections = getInterests();
        // Formats all interests against this user's match. A null or empty result hides the view.
        SpannableString text = SectionedNameFormatter.format(sections, getInterestMatch(user));
        if (text != null && text.length() > 0) {
          interestData.setText(text);
          interestData.setTypeface(null, Typeface.NORMAL);
          interestData.setVisibility(View.VISIBLE);
        } else {
          interestData.setVisibility(View.GONE);
        }
      }
    }
    //User list information
    if (distance != null) {
      // With canShow true, a fixed italic label replaces the distance, and the typeface is reset
      // to normal otherwise.
      if (show) {
        distance.setText(R.string.activity_users_myentry);
        distance.setTypeface(null, Typeface.ITALIC);
        distance.setVisibility(View.VISIBLE);
      } else {
        double kilometer = getDistance(user);
        distance.setTypeface(null, Typeface.NORMAL);
        // A negative value means unknown and hides the view. Below 2 the text is "< 2 km";
        // otherwise the value is truncated, e.g. 12.7 gives "12 km".
        if (kilometer < 0) {
          distance.setText("");
          distance.setVisibility(View.GONE);
        } else if (kilometer < 2) {
          distance.setText("< 2 km");
          distance.setVisibility(View.VISIBLE);
        } else {
          distance.setText("" + (int) kilometer + " km");
          distance.setVisibility(View.VISIBLE);
        }
      }
    }
    if (lastActive != null) {
      if (user.getLastInteraction() != null) {
        // The absolute day count accepts times before or after now. 0 or 1 days shows the time
        // only, 2 to 14 days shows the date, and older interactions hide the view.
        int daysAgo = Math.abs(DateTools.daysBetween(now, user.getLastInteraction()));
        if (daysAgo <= 1) {
          lastActive.setText(timeFormat.format(user.getLastInteraction()));
          lastActive.setVisibility(View.VISIBLE);
        } else {
          if (daysAgo <= 14) {
            lastActive.setText(dateFormat.format(user.getLastInteraction()));
            lastActive.setVisibility(View.VISIBLE);
          } else {
            lastActive.setText("");
            lastActive.setVisibility(View.GONE);
          }
        }
      } else {
        lastActive.setText("");
        lastActive.setVisibility(View.GONE);
      }
    }
    //Contact data
    if (phone != null) {
      // Each contact field shows only with a non-empty value. The view and its surrounding area
      // get the same place and value tags, so a tap on either reports the same click, and hiding
      // removes both listeners.
      if (entry != null && entry.getPhone() != null && entry.getPhone().length() > 0) {
        phone.setText(entry.getPhone());
        phone.setVisibility(View.VISIBLE);
        phone.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Phone);
        phone.setTag(R.id.TAG_CLICKVALUE, entry.getPhone());
        phone.setOnClickListener(this);
        if (phoneArea != null) {
          phoneArea.setVisibility(View.VISIBLE);
          phoneArea.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Phone);
          phoneArea.setTag(R.id.TAG_CLICKVALUE, entry.getPhone());
          phoneArea.setOnClickListener(this);
        }
      } else {
        phone.setVisibility(View.GONE);
        phone.setOnClickListener(null);
        if (phoneArea != null) {
          phoneArea.setVisibility(View.GONE);
          phoneArea.setOnClickListener(null);
        }
      }
    }
    if (email != null) {
      if (entry != null && entry.getEmail() != null && entry.getEmail().length() > 0) {
        email.setText(entry.getEmail());
        email.setVisibility(View.VISIBLE);
        email.setTag(R.id.TAG_CLICKPLACE, ClickTarget.EMail);
        email.setTag(R.id.TAG_CLICKVALUE, entry.getEmail());
        email.setOnClickListener(this);
        if (emailArea != null) {
          emailArea.setVisibility(View.VISIBLE);
          emailArea.setTag(R.id.TAG_CLICKPLACE, ClickTarget.EMail);
          emailArea.setTag(R.id.TAG_CLICKVALUE, entry.getEmail());
          emailArea.setOnClickListener(this);
        }
      } else {
        email.setVisibility(View.GONE);
        email.setOnClickListener(null);
        if (emailArea != null) {
          emailArea.setVisibility(View.GONE);
          emailArea.setOnClickListener(null);
        }
      }
    }
    if (homepage != null) {
      if (entry != null && entry.getHomepage() != null && entry.getHomepage().length() > 0) {
        homepage.setText(entry.getHomepage());
        homepage.setVisibility(View.VISIBLE);
        homepage.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Homepage);
        // The homepage views also carry the user id under TAG_CLICKCLIENTID, which onClick does
        // not pass on.
        homepage.setTag(R.id.TAG_CLICKCLIENTID, user.getId());
        homepage.setTag(R.id.TAG_CLICKVALUE, entry.getHomepage());
        homepage.setOnClickListener(this);
        if (homepageArea != null) {
          homepageArea.setVisibility(View.VISIBLE);
          homepageArea.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Homepage);
          homepageArea.setTag(R.id.TAG_CLICKCLIENTID, user.getId());
          homepageArea.setTag(R.id.TAG_CLICKVALUE, entry.getHomepage());
          homepageArea.setOnClickListener(this);
        }
      } else {
        homepage.setVisibility(View.GONE);
        homepage.setOnClickListener(null);
        if (homepageArea != null) {
          homepageArea.setVisibility(View.GONE);
          homepageArea.setOnClickListener(null);
        }
      }
    }
  }

  @Override
  public void onClick(View source) {

    // A view without a place tag reports Undefined with no value. A place tag that is not a
    // ClickTarget, or a value that is not a String, makes the tap do nothing.
    Object target = source.getTag(R.id.TAG_CLICKPLACE);
    Object value = source.getTag(R.id.TAG_CLICKVALUE);
    if (target == null) {
      onClickAction(user, ClickTarget.Undefined, null);
    } else if ((target instanceof ClickTarget) && (value == null || value instanceof String)) {
      // The value may be null, as for the photo, whose value tag is cleared on bind.
      onClickAction(user, (ClickTarget) target, (String) value);
    }
  }
}
