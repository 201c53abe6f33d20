package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

/**
 * View holder for Message
 */
public abstract class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public enum ClickTarget {
        Undefined,
        Photo
    }

    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("EEE dd. MMM yyyy 'um' HH:mm");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE dd. MMM yyyy");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private final Pattern urlPattern = Pattern.compile("(https*\\:\\/\\/[^ ]*) ");

    private final RelationBarHolder relationBar;
    private final ImageView profilePhotoView, stickerView, imageView;
    private final TextView nameView, messageView, dateView;
    /**
     * Used only to hide all fields when a null message is bound.
     */
    private final View[] allViews;
    private MessageItem currentMessage;

    public MessageViewHolder(View v) {
        super(v);
        v.setOnClickListener(this);
        View rb = v.findViewById(R.id.view_entryrelationbar);
        relationBar = (rb == null) ? null : new RelationBarHolder(rb) {
            @Override
            protected void onRelationClicked(ClickPlace clickPlace) {
            }
        };
        profilePhotoView = (ImageView) v.findViewById(R.id.view_message_profilephoto);
        nameView = (TextView) v.findViewById(R.id.view_message_name);
        messageView = (TextView) v.findViewById(R.id.view_message_message);
        stickerView = (ImageView) v.findViewById(R.id.view_message_messagesticker);
        imageView = (ImageView) v.findViewById(R.id.view_message_messageimage);
        dateView = (TextView) v.findViewById(R.id.view_message_writedate);
        allViews = new View[] { profilePhotoView, nameView, messageView, stickerView, imageView, dateView };
    }

    /**
     * Find user by id
     *
     * @param uid is references user id
     * @return user entity or null
     */
    protected abstract UserConfig getUserById(String uid);

    /**
     * Find PersonalData for user
     *
     * @param user to be used for info retrieval
     * @return user personal data
     */
    protected abstract PersonalsData getUserInfo(UserConfig user);

    /**
     * Load image into the view
     *
     * @param imageView image view to be placed on
     * @param imageURL image reference
     */
    protected abstract void loadImage(ImageView imageView, String imageURL);

    /**
     * @param msg chat record
     */
    public void bindMessage(MessageItem msg) {

        currentMessage = msg;

        // Chat record data
        if (msg == null) {
            // INVISIBLE keeps the row's layout space.
            for (View v : allViews)
                if (v != null)
                    v.setVisibility(View.INVISIBLE);
            return;
        }
        UserConfig u = getUserById(msg.getSender());
        PersonalsData senderInfo = getUserInfo(u);
        // Without a known sender, the row shows the default avatar, ignores taps on it and hides
        // the name.
        if (u == null) {
            profilePhotoView.setVisibility(View.VISIBLE);
            profilePhotoView.setOnClickListener(null);
            nameView.setVisibility(View.GONE);
            profilePhotoView.setImageResource(R.drawable.social_person);
        }
        else {
            // When a photo exists, it is loaded into the avatar.
            if (senderInfo.getPhoto() == null)
                profilePhotoView.setImageResource(R.drawable.social_person);
            else
                loadImage(profilePhotoView, senderInfo.getPhoto());
            profilePhotoView.setVisibility(View.VISIBLE);
            // A tap on the avatar reports Photo with the sender's id as its value.
            profilePhotoView.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Photo);
            profilePhotoView.setTag(R.id.TAG_CLICKVALUE, u.getId());
            profilePhotoView.setOnClickListener(this);
            if (senderInfo.getName() == null)
                nameView.setVisibility(View.GONE);
            else {
                nameView.setText(senderInfo.getName());
                nameView.setVisibility(View.VISIBLE);
            }
        }
        // All content views are reset first because holders are recycled.
        messageView.setVisibility(View.GONE);
        stickerView.setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(null);
        // The content type selects the content. Type 1 shows getMessageText as text, type 2 shows a
        // sticker parsed from the same field, and any other type shows no content.
        if (msg.getContentType() == 1) {
            if (msg.getMessageText() != null) {
                messageView.setText(msg.getMessageText());
                messageView.setVisibility(View.VISIBLE);
            }
        }
        else if (msg.getContentType() == 2) {
            String code = EmoticonUtils.parseEmoticonCode(msg.getMessageText());
            if (code != null) {
                int sticker = EmoticonUtils.getEmoticonDrawable(code);
                stickerView.setVisibility(View.VISIBLE);
                // The built-in drawable is set first; loadImage is then given the parsed code.
                stickerView.setImageResource(sticker);
                loadImage(stickerView, code);
            }
        }
        if (msg.getSent() != null) {
            // A new formatter is made on each bind, with the same pattern as dateTimeFormat.
            SimpleDateFormat df = new SimpleDateFormat("EEE dd. MMM yyyy 'um' HH:mm");
            dateView.setText(df.format(msg.getSent()));
            dateView.setVisibility(View.VISIBLE);
        }
        else
            dateView.setVisibility(View.GONE);

    }

    protected abstract void onMessageClicked(MessageItem msg, ClickTarget place, String clickValue);

    @Override
    public void onClick(View v) {
        // The root has no tags, so a row tap reports Undefined with a null value.
        Object place = v.getTag(R.id.TAG_CLICKPLACE);
        Object val = v.getTag(R.id.TAG_CLICKVALUE);
        if (place == null)
            onMessageClicked(currentMessage, ClickTarget.Undefined, null);
        else if ((place instanceof ClickTarget) && (val == null || val instanceof String))
            onMessageClicked(currentMessage, (ClickTarget) place, (String) val);
    }

}
