/*
 * Adapts a ListQuery to the shared PartXml reading and writing, passing the tag from
 * MessageType.QueryList and the query to the superclass. Its only addition is the querylistid
 * child, which it writes and reads through the writeExtra and readExtra hooks.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Main-class for XML importing and exporting a ListQuery object.
 *
 */
public class QueryListXml extends PartXml implements DataHolder {

public static final String queryListTag = MessageType.QueryList.getName();

private ListQuery queryList;

public QueryListXml(final ListQuery list) {
    super(queryListTag, list);
    this.queryList = list;
}

@Override
public ImageSource getData() {
    return getQueryList();
}

/**
 * Reads from a XmlAttributeRef type-specific values into the query list.
 *
 */
@Override
protected boolean readExtra(final XmlAttributeRef textElem) {
    final String name = textElem.getSimpleName();
    final String value = textElem.getContent();

    // Returns true only for the querylistid name, after storing its raw text as the list id; any
    // other name returns false and changes nothing.
    if (name.equals("querylistid")) {
        queryList.setListId(value);
    } else {
        return false;
    }
    return true;
}

/**
 * @return the queryList
 */
public ListQuery getQueryList() {
    return queryList;
}

@Override
protected void writeExtra(final PrintWriter writer) {
    // The list id is written raw, and only when non-null, under the same name that readExtra
    // accepts.
    if (null != queryList.getListId()) writer.println ("<querylistid>"      +queryList.getListId()       +"</querylistid>");
}

@Override
public boolean equals (final Object other) {
    if (other instanceof QueryListXml) {
        final QueryListXml theOther = (QueryListXml)other;
        // Equality depends only on the wrapped ListQuery; two wrappers whose queries are both null
        // count as equal.
        boolean equal = (queryList == null) ? theOther.queryList == null : queryList.equals(theOther.queryList);

        return equal;
    } else {
        return false;
    }
}

}
