package unnamed;

/** For event-based parsing of an XML input.
*/
public interface XmlEventHandler {

    /* Called when a text section is found in the input.
     * @param text The text found.
     */
    void onText(String text);

    /* Called when a comment section is found in the input.
     * @param comment The XML comment section.
     */
    void onComment(String comment);

    /* Called when a doctype declaration is found in the input.
     * @param declaration The declaration text.
     */
    void onDoctype(String declaration);

    /* Called when an entity declaration is found in the input.
     * @param declaration The declaration text.
     */
    void onEntity(String declaration);

}

/* end XmlEventHandler */
