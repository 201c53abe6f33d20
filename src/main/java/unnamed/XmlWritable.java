package unnamed;

import java.io.PrintWriter;

/** For objects that can be serialized to XML.
*/
public interface XmlWritable {

    /** Writes an XML representation of the object.
     * Does not include an XML top-level declaration.
    */
    public void writeXml(PrintWriter xml);

    /** Copies information from some input into the object.
    * @param scan The parsing iterator over tokens parsed from the input.
    */
    public void readFrom(XmlIterator scan)
            throws XmlParseException;

}

/* end XmlWritable */
