/*
 * Maps a ViewTrace to and from XML through PartXml, passing the MessageType.ViewTrace name and the
 * trace to its constructor. The class adds three elements of its own: <viewtraceid>, the trace
 * mode under <command>, and the date under <lastclientmodified>. readExtra reads them and
 * writeExtra writes them.
 */
package unnamed;

import java.io.PrintWriter;

public class XmlViewTrace extends PartXml implements DataHolder
{
    public final static String TAG = MessageType.ViewTrace.getName();
    private final ViewTrace trace;

    public XmlViewTrace(ViewTrace trace)
    {
        super(TAG, trace);
        this.trace = trace;
    }

    public Payload getData()
    {
        return getTrace();
    }

    protected boolean readExtra(XmlAttributeRef tag)
    {
        String key = tag.getSimpleName();
        String value = tag.getContent();
        // Returns true only for the three names handled here; for any other name it returns false
        // and leaves the trace unchanged.
        boolean match = false;
        if (key.equals("viewtraceid")) {
            match = true;
            this.trace.setTraceId(value);
        } else if (key.equals("command")) {
            match = true;
            ViewTrace.TraceMode mode = ViewTrace.TraceMode.fromValue(value);
            // When fromValue gives null, Undefined is stored instead, so this branch never sets a
            // null mode.
            this.trace.setMode(mode != null ? mode : ViewTrace.TraceMode.Undefined);
        } else if (key.equals("lastclientmodified")) {
            match = true;
            this.trace.setDate(tag.asDate(null));
        }
        return match;
    }

    public ViewTrace getTrace()
    {
        return this.trace;
    }

    private static String escapeXml(Object value)
    {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            } else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '>') {
                sb.append("&gt;");
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    protected void writeExtra(PrintWriter w) {
        if (this.trace.getTraceId() != null) {
            w.println("<viewtraceid>" + escapeXml(this.trace.getTraceId()) + "</viewtraceid>");
        }

        // A null or Undefined mode is omitted. Otherwise the mode is written as its getValue text,
        // the form that fromValue reads.
        if ((this.trace.getMode() != null) && (this.trace.getMode() != ViewTrace.TraceMode.Undefined)) {
            w.println("<command>" + this.trace.getMode().getValue() + "</command>");
        }

        if (this.trace.getDate() != null) {
            // The date is formatted with DateTools.formatFileTimestamp and parsed back with
            // asDate.
            w.println("<lastclientmodified>" + DateTools.formatFileTimestamp(this.trace.getDate()) + "</lastclientmodified>");
        }
    }
}
