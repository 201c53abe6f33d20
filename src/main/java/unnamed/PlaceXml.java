/*
 * Converts one PlaceData to and from an XML element whose name comes from MessageType.Place.
 * writeXml writes a child element only for fields that hold a non-default value. readFrom walks
 * the parser's nodes and passes each recognised child's text to the matching setter on the same
 * PlaceData. Both methods work on the one object given to the constructor, so reading fills that
 * object in place, and getData and getPlace then return it. A field with no element in the input
 * keeps the value the object already had.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Main-class for XML importing and exporting of Place objects.
 *
 */
public class PlaceXml implements DataHolder, XmlWritable {
	
/**
 * The tag name comes from MessageType.Place, so writeXml and readFrom always agree on the element
 * name.
 */
public static final String placeTag = MessageType.Place.getName();

/**
 * Used by both directions and assigned only in the constructor; readFrom changes its contents
 * through setters but never replaces the reference.
 */
private final PlaceData place;

public PlaceXml(final PlaceData place) {
    this.place = place;
}

/**
 * Checks a String to be non-null and not "".
 *
 */
private boolean isNonEmpty(final String string) {
    // writeXml uses this to skip text fields: a null string and a zero-length string both produce
    // no element, so after a read the object keeps whatever it held before for that field.
    return (null != string) && (0 < string.length());
}

@Override
public ImageSource getData() {
    return getPlace();
}

@Override
public void writeXml(final PrintWriter writer) {
    // Indentation applies only when the writer is an IndentingWriter; a plain PrintWriter gets the
    // same lines without it. indent and outdent are paired around the children, so the closing tag
    // returns to the opening tag's level.
    final boolean indenting = (writer instanceof IndentingWriter);

    writer.println ("<"+placeTag+">");
    if (indenting) ((IndentingWriter)writer).indent();

  // The place id and owner type are written through their string forms without escaping. An
  // Undefined owner type is left out, and on read OwnerType.fromLabel must accept the text the
  // enum's string form produced.
  if (null != place.getPlaceId())         writer.println ("<placeid>"      +place.getPlaceId()                                           +"</placeid>");
  if (OwnerType.Undefined != place.getOwnerType()) writer.println ("<placetype>" +place.getOwnerType()                                   +"</placetype>");
  // Text fields pass through XmlEntities.escape on write and XmlEntities.unescape on read. The two
  // must stay inverse for a value to survive a round trip.
  if (isNonEmpty(place.getLine1()))       writer.println ("<line1>"        +XmlEntities.escape(place.getLine1())                         +"</line1>");
  if (isNonEmpty(place.getLine2()))       writer.println ("<line2>"        +XmlEntities.escape(place.getLine2())                         +"</line2>");
  if (isNonEmpty(place.getLine3()))       writer.println ("<line3>"        +XmlEntities.escape(place.getLine3())                         +"</line3>");
  if (isNonEmpty(place.getStreet()))      writer.println ("<street>"       +XmlEntities.escape(place.getStreet())                        +"</street>");
  if (isNonEmpty(place.getZip()))         writer.println ("<zip>"          +XmlEntities.escape(place.getZip())                           +"</zip>");
  if (isNonEmpty(place.getCity()))        writer.println ("<city>"         +XmlEntities.escape(place.getCity())                          +"</city>");
  if (isNonEmpty(place.getRegion()))      writer.println ("<region>"       +XmlEntities.escape(place.getRegion())                        +"</region>");
  if (isNonEmpty(place.getCountry()))     writer.println ("<country>"      +XmlEntities.escape(place.getCountry())                       +"</country>");
  // The image id is written and read as-is, without the XmlEntities step the address fields get.
  if (isNonEmpty(place.getImageId()))     writer.println ("<imageid>"      +place.getImageId()                                           +"</imageid>");

  // An exact comparison with zero serves as the "not set" test, so a place at latitude 0.0 writes
  // no latitude element and, on read, keeps its earlier latitude. The two booleans are written
  // only when true, as the literal text true, which asBoolean(false) reads back.
  if (0.0 != place.getLatitude())         writer.println ("<latitude>"     +place.getLatitude()                                          +"</latitude>");
  if (0.0 != place.getLongitude())        writer.println ("<longitude>"    +place.getLongitude()                                         +"</longitude>");
  if              (place.isAutoCoord())   writer.println ("<autocoord>true</autocoord>");
  if              (place.isVerified())    writer.println ("<verified>true</verified>");
  if (0.0f != place.getRadius())          writer.println ("<radius>"       +place.getRadius()                                            +"</radius>");

  // Written with DateTools.formatFileTimestamp and read back through asDate with a null
  // default.
  if (null != place.getLastModified())    writer.println ("<lastmodified>" +DateTools.formatFileTimestamp(place.getLastModified())   +"</lastmodified>");

    if (indenting) ((IndentingWriter)writer).outdent();
    writer.println ("</"+placeTag+">");
}

@Override
public void readFrom(final XmlIterator parser) throws XmlParseException {
    // The parser must be positioned at the place element. expect is checked before anything is
    // consumed, and a mismatch raises XmlParseException naming the parser's source type.
    if (!parser.expect (placeTag)) {
        throw new XmlParseException("ERROR XmlPlace.loadXml: no '"+placeTag+"' found: "+parser.getSourceType());
    }
    // Consumes the opening tag. For the rest of this method, placeTag refers to this local node
    // and not to the static tag string.
    final XmlTagOpen placeTag = (XmlTagOpen) parser.next();

    // Reads every remaining node the parser yields. Only XmlAttributeRef nodes are looked at, and
    // unknown element names are ignored.
    while (parser.hasNext()) {
        final XmlNode node = parser.next();
        if (node instanceof XmlAttributeRef) {
            final XmlAttributeRef textElem = (XmlAttributeRef)node;
            final String name = textElem.getSimpleName();
            final String value = textElem.getContent();

            // Each recognised name calls exactly one setter. A repeated element overwrites the
            // earlier value, so the last occurrence wins. The loop ends only when hasNext returns
            // false; nothing here checks for the closing place tag.
            if      (name.equals("placeid"))     place.setPlaceId(value);
            else if (name.equals("placetype"))   place.setOwnerType(OwnerType.fromLabel(value));
            else if (name.equals("line1"))       place.setLine1(XmlEntities.unescape(value));
            else if (name.equals("line2"))       place.setLine2(XmlEntities.unescape(value));
            else if (name.equals("line3"))       place.setLine3(XmlEntities.unescape(value));
            else if (name.equals("street"))      place.setStreet(XmlEntities.unescape(value));
            else if (name.equals("zip"))         place.setZip(XmlEntities.unescape(value));
            else if (name.equals("city"))        place.setCity(XmlEntities.unescape(value));
            else if (name.equals("region"))      place.setRegion(XmlEntities.unescape(value));
            else if (name.equals("country"))     place.setCountry(XmlEntities.unescape(value));
            else if (name.equals("imageid"))     place.setImageId(textElem.getContent());

            else if (name.equals("latitude"))    place.setLatitude(textElem.asDouble(0.0));
            else if (name.equals("longitude"))   place.setLongitude(textElem.asDouble(0.0));
            else if (name.equals("autocoord"))   place.setAutoCoord(textElem.asBoolean(false));
            else if (name.equals("verified"))    place.setVerified(textElem.asBoolean(false));
            else if (name.equals("radius"))      place.setRadius(textElem.asFloat(0.0f));

            else if (name.equals("lastmodified")) place.setLastModified(textElem.asDate(null));
        }

    }
}

/**
 * @return the place
 */
public PlaceData getPlace() {
    // Returns the instance given to the constructor, including any changes readFrom made to it.
    return place;
}

}
