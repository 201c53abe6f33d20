/*
 * Serializes an ImageItem to a <TAG> element and reads it back into the wrapped item. The element
 * holds ids, extension, checksum, size, width, height, rotation, timestamps and a nested list of
 * face boxes. Scalar fields are written only when set and read only when present. Faces are handed
 * to ImageFaceXml, one instance per entry, on both paths. Faces read from the document are
 * appended, so reading into an item that already has faces adds to them.
 */
package unnamed;

import java.io.PrintWriter;

public class ImageXml implements DataHolder, XmlWritable
{
    public static final String TAG = MessageType.Image.getName();

    private final ImageItem image;

    public ImageXml(ImageItem image)
    {
        this.image = image;
    }

    @Override
    public Payload getData()
    {
        return getImage();
    }

    @Override
    public void writeXml(PrintWriter writer)
    {
        final boolean isIndenting = writer instanceof IndentingWriter;
        writer.println("<"+TAG+">");

        if (isIndenting) ((IndentingWriter) writer).indent();
        // The id is written from getBaseName but read back through setKey, so both must refer to
        // the same value.
        if (image.getBaseName() != null) {
            writer.println("<imageid>"+ image.getBaseName() +"</imageid>");
        }

        if (image.getDominionId() != null) {
            writer.println("<dominionid>"+image.getDominionId() +"</dominionid>");
        }

        if (image.getReferNodeId() != null) {
            writer.println("<refernodeid>"+ image.getReferNodeId() +"</refernodeid>");
        }

        if (image.getExtension() != null) {
            writer.println("<ending>"+image.getExtension() +"</ending>");
        }

        // The kind is a char, and both 0 and '?' count as unset and are not written. On read, an
        // empty value becomes '?' and otherwise the first character is kept, so a value of "ab"
        // gives 'a'.
        if (image.getKind() != 0 && image.getKind() != '?') {
            writer.println("<source>"+image.getKind() +"</source>");
        }

        if (image.getChecksum() != null) {
            writer.println("<md5>"+image.getChecksum() +"</md5>");
        }

        if (image.getSize() != 0) {
            writer.println("<filesize>"+image.getSize() +"</filesize>");
        }

        // Width, height and rotation travel under the names raten, rates and ratex, and readFrom
        // maps the same three names back.
        if (image.getWidth() != 0) {
            writer.println("<raten>"+image.getWidth() +"</raten>");
        }

        if (image.getHeight() != 0) {
            writer.println("<rates>"+image.getHeight() +"</rates>");
        }

        if (image.getRotation() != 0) {
            writer.println("<ratex>"+image.getRotation() +"</ratex>");
        }

        // Faces sit inside an <imagefacelist> wrapper one indent level deeper. A null or empty
        // list writes no wrapper at all.
        if (image.getFaces() != null && image.getFaces().size() > 0) {
            writer.println("<imagefacelist>");
            if (isIndenting) ((IndentingWriter) writer).indent();
            for (ImageEntry entry : image.getFaces()) {
                // Each face writes its own indent and outdent, nested inside the indent of the
                // list.
                ImageFaceXml texter = new ImageFaceXml(entry);
                texter.writeXml(writer);
            }
            if (isIndenting) ((IndentingWriter) writer).outdent();
            writer.println("</imagefacelist>");
        }

        if (image.getCreated() != null) {
            writer.println("<created>"+ DateTools.formatFileTimestamp(image.getCreated())+"</created>");
        }

        if (image.getLastAccess() != null) {
            writer.println("<lastaccess>"+ DateTools.formatFileTimestamp(image.getLastAccess())+"</lastaccess>");
        }

        if (isIndenting) ((IndentingWriter) writer).outdent();
        writer.println("</"+TAG+">");
    }

    @Override
    public void readFrom(XmlIterator iter) throws XmlParseException
    {
        if (!iter.expect(TAG)) {
            throw new XmlParseException("ERROR XmlImage.loadXml: no '"+TAG+"' found: "+iter.getSourceType());
        }

        XmlTagOpen tag = (XmlTagOpen) iter.next();
        while (iter.hasNext()) {
            XmlNode node = (XmlNode) iter.next();
            // A face starts at its <imageface> tag; copy() hands that tag to the face reader.
            if (node instanceof XmlTagOpen && "imageface".equals(((XmlTagOpen) node).getName())) {
                // Each <imageface> tag gets a fresh ImageEntry, which the face reader fills before
                // it is appended.
                ImageEntry entry = new ImageEntry();
                ImageFaceXml texter = new ImageFaceXml(entry);
                texter.readFrom(iter.copy());
                // getFaces() must be non-null here, although writeXml checks it for null.
                image.getFaces().add(entry);
            }
            else if (node instanceof XmlAttributeRef) {
                // If a face's own elements reach this loop, their names match none of the keys
                // below, so they leave the image unchanged.
                XmlAttributeRef attribute = (XmlAttributeRef) node;
                String key = attribute.getName();
                String value = attribute.getValue();

                if (key.equals("imageid")) {
                    image.setKey(value);
                }
                else if (key.equals("dominionid")) {
                    image.setDominionId(value);
                }
                else if (key.equals("refernodeid")) {
                    image.setReferNodeId(value);
                }
                else if (key.equals("ending")) {
                    image.setExtension(value);
                }
                else if (key.equals("source")) {
                    image.setKind(value.length() == 0 ? '?' : value.charAt(0));
                }
                else if (key.equals("md5")) {
                    image.setChecksum(value);
                }
                else if (key.equals("filesize")) {
                    // Size, width, height and rotation are parsed with asInt, passing 0, matching
                    // the zero that writeXml omits.
                    image.setSize(attribute.asInt(0));
                }
                else if (key.equals("raten")) {
                    image.setWidth(attribute.asInt(0));
                }
                else if (key.equals("rates")) {
                    image.setHeight(attribute.asInt(0));
                }
                else if (key.equals("ratex")) {
                    image.setRotation(attribute.asInt(0));
                }
                else if (key.equals("created")) {
                    image.setCreated(attribute.asDate(null));
                }
                else if (key.equals("lastaccess")) {
                    image.setLastAccess(attribute.asDate(null));
                }
            }
        }
    }

    public ImageItem getImage()
    {
        return image;
    }
}
