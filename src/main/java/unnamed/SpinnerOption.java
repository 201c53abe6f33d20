/*
 * Holds one spinner choice (a numeric id, a short label, a longer text and a default flag) and
 * looks up labels by id in an option array.
 */
package unnamed;

@SuppressWarnings("WeakerAccess")
public class SpinnerOption {

    public final int id;
    public final String label;
    public final String text;
    /**
     * True for the entry shown as a hint rather than a real choice; only the four-argument
     * constructor can set it.
     */
    final boolean defaultFlag;

    public SpinnerOption(int id, String label, String text) {
        this.id = id;
        this.label = label;
        this.text = text;
        this.defaultFlag = false;
    }

    public SpinnerOption(int id, boolean defaultFlag, String label, String text) {
        this.id = id;
        this.label = label;
        this.text = text;
        this.defaultFlag = defaultFlag;
    }

    /**
     * Gives the label for an id, or an empty string when neither the id nor a -1 fallback is
     * present.
     */
    public static String labelFor(int id, SpinnerOption[] optionList) {
        SpinnerOption option = findById(id, optionList);
        if (option != null)
            return option.label;
        else
            return "";
    }

    /**
     * An exact id match wins first; if none matches, the first option with id -1 is returned. For
     * ids {-1, 1, 2}, looking up 7 yields the -1 option.
     */
    private static SpinnerOption findById(int id, SpinnerOption[] optionList) {
        for (SpinnerOption option : optionList) {
            if (option.id == id)
                return option;
        }
        for (SpinnerOption option : optionList) {
            if (option.id == -1)
                return option;
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public boolean isDefaultFlag() {
        return defaultFlag;
    }

    /**
     * ArrayAdapter's default item text comes from toString, so this returns the longer text.
     */
    @Override
    public String toString() {
        return text;
    }

}
