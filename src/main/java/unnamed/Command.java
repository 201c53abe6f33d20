/*
 * Marker type for items that a CommandList can hold; it declares nothing beyond XmlWritable.
 */
package unnamed;

public interface Command extends XmlWritable {

}
