/*
 * Keeps an opening tag's name, path and attribute map, and rebuilds the tag's text from them.
 * getText picks a quoting style per attribute value, and toString returns the same string.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;

/** An XML node for an opening tag and its attributes.
*/
public class XmlTagOpen
        extends XmlSimpleTag {
    private HashMap attributes;

    XmlTagOpen(String name, HashMap attr, String path) {
        super(name, path);
        attributes = attr;
    }

    public String getText() {
        StringBuffer result = new StringBuffer(50);
        result.append("<");
        result.append(getContent());
        // Attributes come out in the HashMap's iteration order, not source order, so the rebuilt
        // text may list them differently.
        Iterator i = attributes.keySet().iterator();
        while (i.hasNext()) {
            String key = (String)i.next();
            String val = (String)attributes.get(key);
            result.append(' ');
            result.append(key);
            // A null value writes only the key, as in <input checked>, with no equals sign or
            // quotes.
            if (val == null) continue;
            result.append('=');
            boolean single = val.indexOf('\'') >= 0;
            boolean dble = val.indexOf('"') >= 0;
            // With both quote kinds present, each double quote becomes a single quote and the
            // value is wrapped in double quotes, so it's "x" becomes "it's 'x'".
            if (single && dble) {
                System.err.println(
                        "ERROR XmlTagOpen.toXml: Malformed quotation in '" +
                                getContent() + "' attribute '" + key + "'... correcting");
                result.append('"');
                result.append(val.replace('"', '\''));
            } else if (dble) {
                result.append('\'');
                result.append(val);
                result.append('\'');
                continue;
            } else {
                result.append('"');
                result.append(val);
            }
            result.append('"');
        }
        result.append(">");
        return result.toString();
    }

    public String getAttribute(String name) {
        return (String)attributes.get(name);
    }

    public String getName() { return getContent(); }

    public String getTagName() { return getContent(); }

    public String toString() {
        return getText();
    }
}

/* end XmlTagOpen */
