/*
 * Specialises the icon multi-choice dialog for ContactMode values, picking the title and labels by
 * whether the choice concerns the user or others. Labels come from string resources through the
 * stored context, and icons from a fixed drawable mapping. Each item's reported value is its code.
 * Dismissal handling is left to a concrete subclass.
 */
package unnamed;

import android.content.Context;

import com.renrolio.android.Lookoo.R;

public abstract class ContactModeChooser extends MultiChoiceDialog<ContactMode> {

    /**
     * Selects the title and label wording; only Self has its own label for Invisible.
     */
    public enum Subject {
        Self,
        Others
    }

    private final Context context;
    private final Subject subject;

    /**
     * The title is resolved from the subject argument, because the fields are not yet assigned
     * when super runs.
     */
    public ContactModeChooser(Context context, ContactMode[] values, Subject subject) {
        // MultiChoiceDialog's constructor calls getIcon before context and subject are assigned, so
        // iconFor must not read instance fields.
        super(context.getString(subject == ContactModeChooser.Subject.Self ? R.string.contactmode_self_title : R.string.contactmode_title), values);
        this.context = context;
        this.subject = subject;
    }

    @Override
    protected int getIcon(ContactMode item) {
        // Delegates to iconFor, which stays usable during base construction.
        return iconFor(item);
    }

    /**
     * Maps each status to a label for the current subject. A status without a case falls back to
     * value.getLabel(); for the Others subject this includes Invisible.
     */
    protected String labelFor(ContactMode value) {
        int resId;
        // Each case sets a resource id and breaks to the shared lookup below, while the default
        // case returns directly.
        if (subject == Subject.Self) {
            switch (value) {
                case Meet:
                    resId = R.string.contactmode_self_meet_label;
                    break;

                case Friends:
                    resId = R.string.contactmode_self_friends_label;
                    break;

                case Flirt:
                    resId = R.string.contactmode_self_flirt_label;
                    break;

                case Affair:
                    resId = R.string.contactmode_self_affair_label;
                    break;

                case NotDisturb:
                    resId = R.string.contactmode_self_notdisturb_label;
                    break;

                case Invisible:
                    resId = R.string.contactmode_self_invisible_label;
                    break;

                default:
                    return value.getLabel();
            }
        } else {
            switch (value) {
                case Meet:
                    resId = R.string.contactmode_meet_label;
                    break;

                case Friends:
                    resId = R.string.contactmode_friends_label;
                    break;

                case Flirt:
                    resId = R.string.contactmode_flirt_label;
                    break;

                case Affair:
                    resId = R.string.contactmode_affair_label;
                    break;

                case NotDisturb:
                    resId = R.string.contactmode_notdisturb_label;
                    break;

                default:
                    return value.getLabel();
            }
        }

        // Reading context is fine here because labels are requested when rows are bound, after
        // construction.
        return context.getString(resId);
    }

    /**
     * Kept abstract so the owner of the chooser decides what to do with the selection on cancel.
     */
    @Override
    protected abstract void onDismissed(MultiChoiceDialog<ContactMode> dialog);

    /**
     * The code is the int that getSelectedValues reports for a checked mode.
     */
    protected int valueOf(ContactMode item) {
        return item.getCode();
    }

    @Override
    protected int getValue(ContactMode item) {
        return valueOf(item);
    }

    /**
     * Reads no fields, because it is reached from the base constructor; 0 tells the dialog the
     * item has no icon.
     */
    protected int iconFor(ContactMode item) {
        switch (item) {
            case Meet:
                return R.drawable.users_cause_meet;

            case Friends:
                return R.drawable.users_cause_friends;

            case Flirt:
                return R.drawable.users_cause_flirt;

            case Affair:
                return R.drawable.users_cause_affair;

            case NotDisturb:
                return R.drawable.users_cause_notdisturb;

            case Invisible:
                return R.drawable.users_cause_invisible;

            default:
                return 0;
        }
    }

    @Override
    protected String getLabel(ContactMode item) {
        // Delegates to labelFor, which is called on each row bind.
        return labelFor(item);
    }
}
