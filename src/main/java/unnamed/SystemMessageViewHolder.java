/*
 * Shows a SystemMessage as an optional icon and unescaped text, and passes taps to the subclass's
 * onItemClicked along with which part was tapped. The holder listens on the item view and on each
 * visible child. bind tags those children with their ClickTarget, so onClick can tell them from
 * the untagged item view, which it reports as Undefined. Clicks report the message stored by the
 * last bind, or null before any bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrolio.android.Lookoo.R;

/**
 * Populates a summary item in a list for a system message.
 *
 */
abstract public class SystemMessageViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private ImageView iconView;
    private TextView messageView;

    private SystemMessage item = null;

    public enum ClickTarget {
        Undefined, Message, Icon,
    }


    public SystemMessageViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);

        this.iconView = (ImageView) itemView.findViewById(R.id.view_systemmessage_icon);
        this.messageView = (TextView) itemView.findViewById(R.id.view_systemmessage_message);
    }


    /**
     * Maps the four known level names to drawables; null or any other name gives 0, which bind
     * treats as no icon.
     */
    private final int iconForType(final String lev) {
        if (lev == null)
            return 0;

        else if (lev.equals("info"))
            return R.drawable.sysmsg_info;
        else if (lev.equals("tipp"))
            return R.drawable.sysmsg_tipp;
        else if (lev.equals("warn"))
            return R.drawable.sysmsg_warn;
        else if (lev.equals("error"))
            return R.drawable.sysmsg_error;
        else
            return 0;
    }

    public void bind(final SystemMessage message) {
        this.item = message;

        // A null message hides both views. The null checks on the views cover layouts where
        // findViewById finds no matching id.
        if (message == null) {
            if (iconView != null)
                iconView.setVisibility(View.GONE);

            if (messageView != null)
                messageView.setVisibility(View.GONE);

            return;
        }

        if (iconView != null) {
            // The icon is chosen from getIconName, and the text shown comes from getMessageText.
            final int image = iconForType(message.getIconName());
            if (image <= 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageResource(image);
                iconView.setVisibility(View.VISIBLE);
                iconView.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Icon);
                iconView.setTag(R.id.TAG_CLICKVALUE, null);
                iconView.setOnClickListener(this);
            }
        }

        if (messageView != null) {
            if (message.getMessageText() == null) {
                messageView.setVisibility(View.GONE);
            } else {
                // The click value tag is set to null on both the icon and the text, so their
                // clicks always report a null value.
                messageView.setText(XmlEntities.unescape(message.getMessageText()));
                messageView.setVisibility(View.VISIBLE);
                messageView.setTag(R.id.TAG_CLICKPLACE, ClickTarget.Message);
                messageView.setTag(R.id.TAG_CLICKVALUE, null);
                messageView.setOnClickListener(this);
            }
        }
    }

    protected abstract void onItemClicked(final SystemMessage item,
            final ClickTarget target, final String clickValue);

    @Override
    public void onClick(View child) {
        final Object tag = child.getTag(R.id.TAG_CLICKPLACE);
        final Object value = child.getTag(R.id.TAG_CLICKVALUE);

        if (tag == null) {
            onItemClicked(item, ClickTarget.Undefined, null);
            return;
        }

        // A click is dropped silently when its tag is not a ClickTarget or its value is neither
        // null nor a String.
        if (tag instanceof ClickTarget && (value == null || value instanceof String))
            onItemClicked(item, (ClickTarget) tag, (String) value);
    }
}
