/*
 * Marker type for items that a response list can hold; it declares nothing beyond XmlWritable.
 */
package unnamed;

public interface ResponseItem extends XmlWritable {

}
