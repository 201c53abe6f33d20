package unnamed;

import java.io.IOException;
import java.io.StringWriter;

/** Encodes objects into strings as XML.
 * An object must implement XmlWritable to be encoded.
*/
public class XmlSerializer {

    /**
     * A null object throws NullPointerException before anything is written. The XML declaration is
     * written here, so writeXml itself omits it.
     */
    public static String serialize(XmlWritable object) {
        if (object == null) throw new NullPointerException();
        try {
            // keeps the IOException handler below reachable
            if (false) {
                throw (IOException) null;
            }

            StringWriter sw = new StringWriter();
            IndentingPrintWriter out = new IndentingPrintWriter(sw);
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            object.writeXml(out);
            // Closing flushes buffered output before the string is read.
            out.close();
            return sw.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static boolean enabled = true;
}

/* end XmlSerializer */
