package unnamed;

/** Text helpers for values typed by the user. */
public class TextUtil {

    /** Replaces carriage returns and line feeds by spaces and trims the text; null stays null. */
    public static String clean(String text) {
        if (text == null)
            return null;
        return text.replace('\n', ' ').replace('\r', ' ').trim();
    }

    /** The same cleaning as {@link #clean(String)}. */
    public static String normalizeText(String text) {
        return clean(text);
    }
}
