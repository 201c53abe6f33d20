/*
 * Shared reader/writer for list elements backed by an EntryList. It writes the list's paging and
 * sort settings, followed by one node element per entry, and reads them back. Subclasses supply
 * the element name. They add their own tags through writeExtra, which is called right after the
 * opening tag, and through readExtra, which is consulted for any tag this class does not handle.
 */
package unnamed;

import java.io.PrintWriter;

public abstract class PartXml implements XmlWritable
{
  private final String elementName;
  private final EntryList part;
  public PartXml(String elementName,EntryList part)
  {
    this.elementName = elementName;
    this.part = part;
  }

  public void writeXml(PrintWriter out)
  {
    boolean indent = (out instanceof IndentingWriter);
    out.println("<"+elementName+">");
    if (indent)
      ((IndentingWriter)out).indent();
    writeExtra(out);
    // Sort, parent, prevpart and nextpart are written only when set; SortType.Undefined counts as
    // unset.
    if (part.getSortType() != null && part.getSortType() != SortType.Undefined) {
      out.println("<sort>"+part.getSortType().getName()+"</sort>");
    }
    if (part.getSortField() != null) {
      out.println("<parent>"+part.getSortField()+"</parent>");
    }
    if (part.getFilterField() != null) {
      out.println("<prevpart>"+part.getFilterField()+"</prevpart>");
    }
    if (part.getGroupField() != null) {
      out.println("<nextpart>"+part.getGroupField()+"</nextpart>");
    }
    // Start index and count are written when zero or greater; readFrom uses -1 as the fallback for
    // both, so -1 marks an unset value.
    if (part.getStartIndex() >= 0) {
      out.println("<itemoffset>"+part.getStartIndex()+"</itemoffset>");
    }
    if (part.getCount() >= 0) {
      out.println("<itemstotal>"+part.getCount()+"</itemstotal>");
    }
    for (ItemRef node : part) {
      NodeXml.writeNode(node,out);
    }
    if (indent)
      ((IndentingWriter)out).outdent();
    out.println("</"+elementName+">");
  }

  protected abstract boolean readExtra(XmlAttributeRef data);
  protected abstract void writeExtra(PrintWriter out);

  public void readFrom(XmlIterator iter) throws XmlParseException
  {
    if (!iter.expect(elementName))
      throw new XmlParseException("No '"+elementName+"' found: "+iter.getSourceType());
    XmlTagOpen item = (XmlTagOpen)iter.next();
    while (iter.hasNext()) {
      XmlNode node = iter.next();
      if (!(node instanceof XmlAttributeRef)) {
        // A nested node element is read into a new ItemRef through NodeXml.readNode on iter.copy()
        // and appended to the part; other non-attribute nodes are skipped.
        if (!(node instanceof XmlTagOpen)) {
          continue;
        }
        XmlTagOpen check = (XmlTagOpen)node;
        if (!"node".equals(check.getContent())) {
          continue;
        }
        ItemRef read = new ItemRef();
        NodeXml.readNode(iter.copy(),read);
        part.add(read);
        continue;
      }
      XmlAttributeRef data = (XmlAttributeRef)node;
      String tag = data.getSimpleName();
      String value = data.getContent();

      if (tag.equals(elementName)) {
        // the element's own name carries no data
      } else if (tag.equals("sort")) {
        SortType type = SortType.fromName(value);
        // A sort name that SortType.fromName does not recognize is stored as Undefined rather than
        // null.
        part.setSortType(type == null ? SortType.Undefined : type);
      } else if (tag.equals("parent")) {
        part.setSortField(value);
      } else if (tag.equals("prevpart")) {
        part.setFilterField(value);
      } else if (tag.equals("nextpart")) {
        part.setGroupField(value);
      } else if (tag.equals("itemoffset")) {
        part.setStartIndex(data.asInt(-1));
      } else if (tag.equals("itemstotal")) {
        part.setCount(data.asInt(-1));
      } else if (!readExtra(data)) {
        System.err.println("Unknown tag <"+data.getSimpleName()+"> value '"+value+"'.");
      }
    }
  }

  public boolean equals(Object other) 
  {
    if (!(other instanceof PartXml))
      return false;
    PartXml _other = (PartXml)other;
    return (elementName == null ? _other.elementName == null : elementName.equals(_other.elementName))
      && (part == null ? _other.part == null : part.equals(_other.part));
  }

  public int hashCode()
  {
    // Combines both fields as 31 times the name hash plus the part hash, using the same fields
    // that equals compares.
    return 31 * (elementName == null ? 0 : elementName.hashCode()) + (part == null ? 0 : part.hashCode());
  }
}
