package unnamed;

/** A writer that keeps an indentation level for the lines it writes. */
public interface IndentingWriter {

    /** Increases the indentation level by one. */
    void indent();

    /** Decreases the indentation level by one. */
    void outdent();
}
