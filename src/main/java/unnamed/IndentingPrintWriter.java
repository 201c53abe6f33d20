package unnamed;

import java.io.PrintWriter;
import java.io.Writer;

/**
 * <p>
 * An Indenting Print Writer: every time a newline character is printed the
 * cursor is placed on the desired indentation level before.
 * </p>
 * 
 */
public class IndentingPrintWriter extends PrintWriter implements
        IndentingWriter {

    /**
     * The string used to identing rows.
     */
    private String indentString;

    /**
     * The length of the basic indentation unit.
     */
    private int indentUnit = 0;

    /**
     * The depth of the current indent level.
     */
    private int indentLevel = 0;

    /**
     * Indicating whenever the cursor is positioned at a line start.
     */
    private boolean atLineStart = true;

    /**
     * Create a <code>IndentingPrintWriter</code> writing on a specified
     * <code>Writer</code>.
     * 
     * @param writer A <code>Writer</code> where to write all the traced text.
     */
    public IndentingPrintWriter(Writer writer) {

        // indentString must exist before the first output, because writeIndentIfNeeded takes
        // substrings of it.
        super(writer);

        // Set as default indentation tab equals to 1 space.
        setIndentChar(' ');
    }

    /**
     * Print whitespace for the supposed indent position.
     */
    private void writeIndentIfNeeded() {
        if (atLineStart) {
            // This is cleared before the indent is printed, so a nested call into an overridden
            // write finds it false and does not indent again.
            atLineStart = false;
            if (indentLevel > 0) {
                // The indent is written lazily, at the first output on a line, so indent or
                // outdent between lines affects the next line. Level 3 writes the first 3
                // characters.
                super.print(indentString.substring(0, indentLevel * indentUnit));
            }
        }
    }

    /**
     * The current indentation level is increased by 1 level.
     */
    @Override
    public void indent() {

        // The cap of 99 keeps indentLevel * indentUnit within the 100-character indentString.
        if (indentLevel < 99) {
            indentLevel++;
        }
    }

    /**
     * Defines the indentation character. The default character is a space.
     * Each indentation level is one such character wide.
     * 
     * @param indentChar The character used to build the idendation rows.
     */
    public void setIndentChar(char indentChar) {

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < 100; i++) {
            sb.append(indentChar);
        }
        indentString = sb.toString();
        // Each level is always one character wide.
        indentUnit = 1;
    }

    /**
     * The current indentation level is decreasered by 1 level.
     */
    @Override
    public void outdent() {

        // Outdenting at level 0 is ignored, so extra outdent calls do not make the level negative.
        if (indentLevel > 0) {
            indentLevel--;
        }
    }

    /**
     * @see PrintWriter#print
     */
    public void print(char x) {
        // A newline inside printed text does not set atLineStart. Only the println methods start
        // an indented line.
        writeIndentIfNeeded();
        super.print(x);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#print
     */
    public void print(double x) {
        writeIndentIfNeeded();
        super.print(x);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#print
     */
    public void print(float x) {
        writeIndentIfNeeded();
        super.print(x);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#print
     */
    public void print(int x) {
        writeIndentIfNeeded();
        super.print(x);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#print
     */
    public void print(long x) {
        writeIndentIfNeeded();
        super.print(x);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#print
     */
    public void print(Object x) {
        writeIndentIfNeeded();
        super.print(x);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#print
     */
    public void print(String x) {
        writeIndentIfNeeded();
        super.print(x);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#print
     */
    public void print(boolean x) {
        writeIndentIfNeeded();
        super.print(x);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#print
     */
    public void print(char[] x) {
        writeIndentIfNeeded();
        super.print(x);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#println
     */
    public void println() {
        // A println on a fresh line still writes the indent, so blank lines at a level above 0
        // hold indent characters.
        writeIndentIfNeeded();
        super.println();
        atLineStart = true;
    }

    /**
     * @see PrintWriter#println
     */
    public void println(char x) {
        writeIndentIfNeeded();
        super.println(x);
        atLineStart = true;
    }

    /**
     * @see PrintWriter#println
     */
    public void println(double x) {
        writeIndentIfNeeded();
        super.println(x);
        atLineStart = true;
    }

    /**
     * @see PrintWriter#println
     */
    public void println(float x) {
        writeIndentIfNeeded();
        super.println(x);
        atLineStart = true;
    }

    /**
     * @see PrintWriter#println
     */
    public void println(int x) {
        writeIndentIfNeeded();
        super.println(x);
        atLineStart = true;
    }

    /**
     * @see PrintWriter#println
     */
    public void println(long x) {
        writeIndentIfNeeded();
        super.println(x);
        atLineStart = true;
    }

    /**
     * @see PrintWriter#println
     */
    public void println(Object x) {
        writeIndentIfNeeded();
        super.println(x);
        atLineStart = true;
    }

    /**
     * @see PrintWriter#println
     */
    public void println(String x) {
        writeIndentIfNeeded();
        super.println(x);
        atLineStart = true;
    }

    /**
     * @see PrintWriter#println
     */
    public void println(boolean x) {
        writeIndentIfNeeded();
        super.println(x);
        atLineStart = true;
    }

    /**
     * @see PrintWriter#println
     */
    public void println(char[] x) {
        writeIndentIfNeeded();
        super.println(x);
        atLineStart = true;
    }

    /**
     * @see PrintWriter#write
     */
    public void write(int c) {
        // Writing '\n' this way also leaves atLineStart false, so the following text is not
        // indented.
        writeIndentIfNeeded();
        super.write(c);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#write
     */
    public void write(String c) {
        writeIndentIfNeeded();
        super.write(c);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#write
     */
    public void write(String s, int off, int len) {
        writeIndentIfNeeded();
        super.write(s, off, len);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#write
     */
    public void write(char c[]) {
        writeIndentIfNeeded();
        super.write(c);
        atLineStart = false;
    }

    /**
     * @see PrintWriter#write
     */
    public void write(char c[], int off, int len) {
        writeIndentIfNeeded();
        super.write(c, off, len);
        atLineStart = false;
    }

}
