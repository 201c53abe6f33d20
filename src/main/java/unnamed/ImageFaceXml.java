/*
 * Writes one face box of an ImageEntry as an <imageface> element with four relative edge values,
 * and reads such an element back into the entry. A negative value means the edge is unset:
 * writeXml skips it, and readFrom passes -1.0 to asDouble to match that convention. ImageXml
 * creates one instance per face, both when writing its face list and when reading it.
 */
package unnamed;

import java.io.PrintWriter;

public class ImageFaceXml implements XmlWritable
{
    private final ImageEntry imageFace;

    public ImageFaceXml(ImageEntry imageFace)
    {
        this.imageFace = imageFace;
    }

    @Override
    public void writeXml(PrintWriter writer)
    {
        final boolean isIndenting = writer instanceof IndentingWriter;
        // The tag name is a literal here, in readFrom and in ImageXml's face check, and all three
        // must stay identical.
        writer.println("<imageface>");

        if (isIndenting) ((IndentingWriter) writer).indent();
        // Zero counts as set, so an edge at 0.0 is written. Only values below zero are dropped.
        if (imageFace.getRelativeTop() >= 0.0) {
            writer.println("<relativetop>"+imageFace.getRelativeTop()+"</relativetop>");
        }

        if (imageFace.getRelativeBottom() >= 0.0) {
            writer.println("<relativebottom>"+imageFace.getRelativeBottom()+"</relativebottom>");
        }

        if (imageFace.getRelativeLeft() >= 0.0) {
            writer.println("<relativeleft>"+imageFace.getRelativeLeft()+"</relativeleft>");
        }

        if (imageFace.getRelativeRight() >= 0.0) {
            writer.println("<relativeright>"+imageFace.getRelativeRight()+"</relativeright>");
        }

        if (isIndenting) ((IndentingWriter) writer).outdent();
        writer.println("</imageface>");
    }

    @Override
    public void readFrom(XmlIterator iter) throws XmlParseException
    {
        if (!iter.expect("imageface")) {
            throw new XmlParseException("No 'imageface' found: "+ iter.getSourceType());
        }

        XmlTagOpen tag = (XmlTagOpen) iter.next();
        while (iter.hasNext()) {
            XmlNode node = (XmlNode) iter.next();
            if (node instanceof XmlAttributeRef) {
                XmlAttributeRef attribute = (XmlAttributeRef) node;
                String key = attribute.getName();
                // The number is parsed before the name is checked, once for each attribute, and is
                // then applied to whichever edge matches.
                double value = attribute.asDouble(-1.0);

                if (key.equals("relativetop")) {
                    imageFace.setRelativeTop(value);
                }
                else if (key.equals("relativebottom")) {
                    imageFace.setRelativeBottom(value);
                }
                else if (key.equals("relativeleft")) {
                    imageFace.setRelativeLeft(value);
                }
                else if (key.equals("relativeright")) {
                    imageFace.setRelativeRight(value);
                }
                else if (key.equals("imageface")) {
                    // ignore
                }
                else {
                    // Unknown names are reported on System.err and skipped. An attribute with the
                    // element's own name is ignored without a warning.
                    System.err.println("Ignoring unknown element '" + key + "' in <imageface>");
                }
            }
        }
    }
}
