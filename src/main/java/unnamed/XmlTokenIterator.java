package unnamed;

import java.util.Iterator;

/** An iterator which produces XmlNodes.
*/
public interface XmlTokenIterator
        extends Iterator {

}

/* end XmlTokenIterator */
