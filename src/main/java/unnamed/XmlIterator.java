package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

/** A series of parsed XML tokens from a source text.
*/
public class XmlIterator
        implements XmlTokenIterator {
    /**
     * Token queue filled by the handler's callbacks; index 0 is the next token. Copies share this
     * list, so a token taken through one iterator is gone for the other.
     */
    protected ArrayList<XmlNode> pending;
    protected XmlTagRewriter reader;
    protected InputStream stream = null;
    protected final boolean ignoreCase;

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private XmlNode currentToken = null;
    /**
     * Set only for copies. It limits iteration to the subtree of the element the copy started on.
     */
    private XmlNode stopToken = null;
    /**
     * Once true, hasNext stays false even if the shared queue still holds tokens.
     */
    private boolean finished = false;
    private int consumed = 0;
    private String sourceType = null;

    /** Creates a new iterator over a stream, with no target element.
     * The iterator will keep grabbing tokens until there are none left in the input.
     * @param input The input stream used to generate the tokens.
     * @param enclosing The tag enclosing everything in the stream.
     * @exception IOException
     */
    public XmlIterator(InputStream input, String enclosing)
            throws IOException {
        this(input, enclosing, false);
    }

    /** Creates a new iterator over a stream, with no target element.
     * The iterator will keep grabbing tokens until there are none left in the input.
     * @param input The input stream used to generate the tokens.
     * @param enclosing The tag enclosing everything in the stream.
     * @param ignore_case True if tag names are case-insensitive.
     * @exception IOException
     */
    public XmlIterator(InputStream input, String enclosing,
            boolean ignore_case)
            throws IOException {
        ignoreCase = ignore_case;
        sourceType = "stream";
        stream = input;
        // The handler is an inner instance, so its callbacks append to this iterator's pending
        // list.
        reader = new XmlIteratorHandler(input, enclosing, ignore_case);

        pending = new ArrayList<XmlNode>(200);
        // Filling here lets read errors propagate from the constructor; later reads only print
        // them in hasNext.
        try {
            fill();
        } catch (IOException e) {
            closeInput();
            throw e;
        }
    }

    /** Creates a new iterator over a text, with no target element.
     * The iterator will keep grabbing tokens until there are none left in the input.
     * @param input The text used to generate the tokens.
     * @param enclosing The tag enclosing everything in the stream.
     * @exception IOException
     */
    public XmlIterator(String input, String enclosing)
            throws IOException {
        this(input, enclosing, false);
    }

    /** Creates a new iterator over a text, with no target element.
     * The iterator will keep grabbing tokens until there are none left in the input.
     * @param input The text used to generate the tokens.
     * @param enclosing The tag enclosing everything in the stream.
     * @param ignore_case True if tag names are case-insensitive.
     * @exception IOException
     */
    public XmlIterator(String input, String enclosing,
            boolean ignore_case)
            throws IOException {
        ignoreCase = ignore_case;
        sourceType = "text";
        try {
            reader =
                    new XmlIteratorHandler(new java.io.StringReader(input), enclosing
                            , ignore_case);

            pending = new ArrayList<XmlNode>(200);
            fill();
        } catch (IOException e) {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException x) {
                    x.printStackTrace();
                }
            }
            throw e;
        }
    }

    /**
     * Used by copy. Shares the reader and the queue; p must hold at least one token, since its
     * first token becomes the stop token.
     */
    protected XmlIterator(XmlTagRewriter r, ArrayList p,
            boolean ignore_case) {
        ignoreCase = ignore_case;
        reader = r;
        pending = p;
        stopToken = (XmlNode)p.get(0);
    }

    /**
     * Does nothing when no stream is held. Otherwise it also drops the reader, so fill then
     * reports no tokens.
     */
    private void closeInput() {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        stream = null;
        reader = null;
    }

    public String getSourceType() {
        return sourceType;
    }

    public void setSourceType(String p) {
        sourceType = p;
    }

    /** Copies an iterator.  The copy starts with the current element.
     */
    public XmlIterator copy() {
        if (currentToken != null) {
            pending.add(0, currentToken);
        }

        XmlIterator result = new XmlIterator(reader, pending, ignoreCase);
        result.setSourceType(getSourceType());
        return result;
    }

    /** Peeks a tag from input and confirms it matches a given tag.
     * This method peeks the next token.
     * If it is not a tag, or if the tag is not the same as the specified tag, a notice
     * is written to the standard error stream and false is returned.
     * No tokens are consumed, with or without an error.
     * @param tag_name The name of the tag to be checked
     * @return True if the next token is a tag with the given name, false otherwise.
     */
    public boolean expect(String tag_name) {
        // Only an opening tag can match; a closing tag with the same name still gives a notice.
        if (!hasNext())
            return false;
        XmlNode token = peek();
        if (!(token instanceof XmlTagOpen))
            System.err.println("NOTICE " +
                    XmlIterator.class.getName() +
                    ": Found '" + token +
                    "' instead of '" + tag_name + "'.");
        else if (token.getContent().equals(tag_name))
            return true;
        else
            System.err.println("NOTICE " +
                    XmlIterator.class.getName() +
                    ": Found '" + token.getContent() +
                    "' instead of '" + tag_name + "'.");
        return false;
    }

    /** Closes the reader.
    * The iterator will no longer be usable.
    */
    public void closeReader() {
        // With the reader gone, fill returns false at once, so tokens still queued are never
        // returned.
        closeInput();
        if (reader == null) return;
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        reader = null;
    }

    /** Looks at the next token in the input. */
    public XmlNode peek() {
        // May read input to fill the queue. Throws once input ends or a copy passes its bound.
        if (!hasNext())
            throw new java.util.NoSuchElementException();
        return (XmlNode)pending.get(0);
    }

    /** Skips the current element.
     * The next item returned by the iterator will be the one following
     * the last tag related to the element that was partially read.
     */
    public void skipElement() {
        if (currentToken == null) return;
        String prefix = currentToken.getSource();
        String nested_tag = currentToken.getSimpleName();
        int depth = 0;
        while (hasNext()) {
            XmlNode token = peek();
            String p = token.getSource();
            String nm = token.getContent();
            // The token that ends the loop here is only peeked, so the next call returns it.
            if (p.indexOf(prefix) < 0) break; // inner element is not nested
            else if (token instanceof XmlTagOpen) {
                if (nested_tag.equals(nm))
                    ++depth;
            } else if (token instanceof XmlTagClose) {
                if (nested_tag.equals(nm)) {
                    // The first unmatched close drives depth to -1. For a current <a> followed by
                    // <a>, </a>, </a>, depth goes 1, 0, -1, and the loop stops after the second
                    // </a>.
                    if (--depth < 0) {
                        next();  // read this last item
                        break;
                    }
                }
            }
            next();
        }
    }

    /**
     * Reads 2048-char chunks until the handler has queued a token or input ends. The buffer
     * content is not used; tokens arrive only through callbacks.
     */
    protected boolean fill()
            throws IOException {
        if (reader == null)
            return false;
        char[] buffer = new char[2048];
        while (pending.isEmpty() && reader.read(buffer, 0, buffer.length) != -1)
            ;
        // Nothing is queued after input ends, so the input is closed and the end is reported.
        if (pending.isEmpty()) {
            closeInput();
            return false;
        }
        if (stopToken == null)
            return true;
        else
            return pending.get(0).getSource().indexOf(stopToken.getSource()) == 0;
    }

    /**
     * Runs only when the garbage collector decides. It closes the stream but not the reader.
     */
    protected void finalize() {
        closeInput();
    }

    // ----- Iterator implementation ------------------------------------------

    public boolean hasNext() {
        // Read errors are printed and reported as the end of tokens. The finished check comes
        // first so that a finished copy never reads more input.
        try {
            if (finished)
                return false;
            return fill();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public XmlNode next() {
        if (!hasNext())
            throw new java.util.NoSuchElementException();
        currentToken = pending.remove(0);
        // Equality, not prefix: only the close tag with exactly the stop token's source ends a
        // copy. Nested closes pass through.
        if (stopToken != null &&
                currentToken instanceof XmlTagClose &&
                stopToken.getSource().equals(currentToken.getSource()))
            finished = true;
        ++consumed;
        return currentToken;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public String toString() {
        if (stopToken == null)
            return "XmlIterator {}";
        else
            return "XmlIterator {" + stopToken.getSource() + "}";
    }

    // ----- inner classes ----------------------------------------------------

    public class XmlIteratorHandler
            extends XmlTagRewriter
    {
        private String prefix = "";
        private String currentTag = "";
        private HashMap<String, XmlTagOpen> openTags = new HashMap<String, XmlTagOpen>();
        private final boolean ignoreCase;

        XmlIteratorHandler(InputStream input, String enclosing,
                boolean ignore_case) {
            super(input, ignore_case);
            ignoreCase = ignore_case;
            // Normalized like the paths so that the prefix test agrees under case folding.
            // enclosing must not be null, because startsWith(null) throws.
            prefix = normalizeCase(enclosing);
        }

        XmlIteratorHandler(Reader input, String enclosing,
                boolean ignore_case) {
            super(input, ignore_case);
            ignoreCase = ignore_case;
            prefix = normalizeCase(enclosing);
        }

        private String normalizeCase(String s) {
            if (s == null) return null;
            return (ignoreCase ? s.toLowerCase() : s);
        }

        public void onTagAttributes(String text, HashMap attributes) {
            currentTag = normalizeCase(reader.getPath());
            if (!currentTag.startsWith(prefix))
                return;
            XmlTagOpen item = new XmlTagOpen(text, attributes, currentTag);
            // A later text event at the same path finds this tag here. A repeated path replaces
            // the earlier entry.
            openTags.put(currentTag, item); // needed for tag attributes
            pending.add(item);
        }

        public void onEndTag(String text) {
            currentTag = normalizeCase(reader.getPath());
            if (!currentTag.startsWith(prefix))
                return;
            // Text at this path after the close gets a null tag reference.
            openTags.remove(currentTag);
            pending.add(new XmlTagClose(text, currentTag));
        }

        public String rewriteText(String text) {
            currentTag = normalizeCase(reader.getPath());
            if (!currentTag.startsWith(prefix))
                return "";
            XmlTagOpen tag_ref = (XmlTagOpen)openTags.get(currentTag);
            pending.add(new XmlAttributeRef(text, currentTag, tag_ref));
            return "";
        }

        public String rewriteCdata(String cdata) {
            currentTag = normalizeCase(reader.getPath());
            if (!currentTag.startsWith(prefix))
                return "";
            pending.add(new CdataNode(cdata, currentTag));
            return "";
        }

        public String rewriteComment(String text) {
            currentTag = normalizeCase(reader.getPath());
            if (!currentTag.startsWith(prefix))
                return "";
            pending.add(new CommentNode(text, currentTag));
            return "";
        }

        public String rewriteDoctype(String content) {
            currentTag = normalizeCase(reader.getPath());
            if (!currentTag.startsWith(prefix))
                return "";
            pending.add(new XmlParamEntity(content, currentTag));
            return "";
        }

        public String rewriteProcessingInstruction(String content) {
            currentTag = normalizeCase(reader.getPath());
            if (!currentTag.startsWith(prefix))
                return "";
            pending.add(new XmlProcessingInstruction(content, currentTag));
            return "";
        }
    }

}

/* end XmlIterator */
