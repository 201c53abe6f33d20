/*
 * Writes and reads a single node element holding an ItemRef's name and MessageType code. The
 * static writeNode and readNode do the work, so PartXml can use them for each list entry without
 * creating a NodeXml. The instance methods only pass the wrapped ItemRef to them.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Wrapper for an ItemRef to read/write the ItemRef to/from an XMLStream.
 */
public class NodeXml implements XmlWritable
{
  // ======================================================================
  // === Attribute(s) ======================================================
  // ======================================================================
  /**
   * The node item of this class
   */
  private ItemRef node;

  /**
   * Wraps the given node: writeXml writes it and readFrom fills it.
   */
  public NodeXml(ItemRef node)
  {
    this.node = node;
  }

  // ======================================================================
  // === Static ===========================================================
  // ======================================================================
  /**
   * Write node entry.
   */
  public static void writeNode(ItemRef node, PrintWriter out)
  {
    boolean indent = (out instanceof IndentingWriter);
    out.println("<node>");
    if (indent) {
      ((IndentingWriter)out).indent();
    }

    if (node.getName() != null) {
      out.println("<nodeid>"+XmlEntities.escape(node.getName())+"</nodeid>");
    }
    // A null or Undefined type is left out; only the numeric code is written, and readNode maps it
    // back through MessageType.fromCode.
    if (node.getType() != null && node.getType() != MessageType.Undefined) {
      out.println("<nodetype>"+node.getType().getCode()+"</nodetype>");
    }

    if (indent) {
      ((IndentingWriter)out).outdent();
    }
    out.println("</node>");
  }

  /**
   * Read node entry.
   */
  public static void readNode(XmlIterator iter,ItemRef node) throws XmlParseException
  {
    if (!iter.expect("node"))
      throw new XmlParseException("No 'node' found: "+iter.getSourceType());
    XmlTagOpen item = (XmlTagOpen)iter.next();
    // The loop continues while the iterator has nodes and acts only on the nodeid and nodetype
    // attributes.
    while (iter.hasNext()) {
      XmlNode data_node = iter.next();
      if (!(data_node instanceof XmlAttributeRef)) continue;
      XmlAttributeRef data = (XmlAttributeRef)data_node;
      String tag = data.getSimpleName();
      if (tag.equals("nodeid")) {
        // The name is unescaped here to undo the XmlEntities.escape applied in writeNode.
        node.setName(XmlEntities.unescape(data.getContent()));
      } else if (tag.equals("nodetype")) {
        // A nodetype that asInt cannot parse falls back to Undefined's code. A code that fromCode
        // does not know, so that it returns null, also becomes Undefined. A read nodetype tag
        // therefore never sets a null type.
        MessageType type = MessageType.fromCode(data.asInt(MessageType.Undefined.getCode()));
        if (type == null) {
          type = MessageType.Undefined;
        }
        node.setType(type);
      }
    }
  }

  // ======================================================================
  // === Method(s) ========================================================
  // ======================================================================
  // XmlWritable Methods --------------------------------------------------
  /*
   * @see unnamed.XmlWritable#writeXml(java.io.PrintWriter)
   */
  public void writeXml(PrintWriter out)
  {
    writeNode(node,out);
  }

  /*
   * @see unnamed.XmlWritable#readFrom(unnamed.XmlIterator)
   */
  public void readFrom(XmlIterator iter) throws XmlParseException
  {
    readNode(iter,node);
  }
}
