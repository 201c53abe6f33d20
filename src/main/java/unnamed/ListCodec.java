/*
 * Converts between arrays and comma-separated text: contact modes by label, and ints written to a
 * PrintWriter and parsed back from a string.
 */
package unnamed;

import java.io.PrintWriter;

public class ListCodec {

    /**
     * Returns null, not an empty string, for a null or empty array, and a null element fails in
     * getLabel. Modes labelled a and b give "a,b".
     */
    public static String join(ContactMode[] values)
    {
        String out = null;
        if (values != null && values.length != 0) {
            StringBuffer sb = new StringBuffer();
            boolean first = true;
            for (ContactMode value : values) {
                if (first) {
                    first = false;
                } else {
                    sb.append(",");
                }
                sb.append(value.getLabel());
            }
            out = sb.toString();
        }
        return out;
    }

    /**
     * Writes nothing for null or empty input; {3, 7} prints "3,7" with no newline.
     */
    public static void writeIntList(int[] values, PrintWriter w)
    {
        if (values != null && values.length != 0) {
            boolean first = true;
            for (int i = 0; i < values.length; ++i) {
                if (first) {
                    first = false;
                } else {
                    w.print(',');
                }
                w.print(values[i]);
            }
        }
    }

    public static int[] parseIntList(String text) throws XmlParseException
    {
        int[] values = null;
        // Null or empty text gives an empty array, never null.
        if (text == null || text.length() == 0) {
            values = new int[0];
        } else {
            String[] parts = StringSplitter.split(",", text);
            values = new int[parts.length];
            try {
                for (int i = 0; i < values.length; ++i) {
                    values[i] = Integer.parseInt(parts[i]);
                }
            } catch (NumberFormatException nfe) {
                // If Integer.parseInt rejects any part, the whole list fails; the message quotes
                // the full text and drops the NumberFormatException.
                throw new XmlParseException("Bad int list '" + text + "' found.");
            }
        }
        return values;
    }

    public static ContactMode[] parseStatusList(String text)
    {
        ContactMode[] values = null;
        // Null text gives null, but empty text is still split, unlike in parseIntList.
        if (text != null) {
            String[] parts = StringSplitter.split(",", text);
            values = new ContactMode[parts.length];
            for (int i = 0; i < values.length; ++i) {
                values[i] = ContactMode.fromLabel(parts[i]);
            }
        }
        return values;
    }
}
