/*
 * Serializes one NewsConfigItem to a news config element holding its id, feed id and last-modified
 * date, and fills one from such an element. Ids are escaped with XmlEntities on write and
 * unescaped on read. The date goes out through DateTools.formatFileTimestamp and comes back
 * through asDate.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Wrapper for an NewsConfigItem to read/write the NewsConfigItem to/from an XMLStream.
 */
public class NewsConfigXml implements DataHolder,XmlWritable
{
  // ---------------------------------------------------------------------------
  // Constants
  // ---------------------------------------------------------------------------
  /**
   * XML root element node name.
   */
  public static final String ELEMENT_NAME = MessageType.NewsConfig.getName();

  // ---------------------------------------------------------------------------
  // Attributes
  // ---------------------------------------------------------------------------
  /**
   * The refence item of this <code>NewsConfig</code>
   */
  private final NewsConfigItem newsConfig;

  // ---------------------------------------------------------------------------
  // Constructors
  // ---------------------------------------------------------------------------
  /**
   * Create new news config XML support for a newsConfig item.
   */
  public NewsConfigXml(NewsConfigItem newsConfig)
  {
    this.newsConfig = newsConfig;
  }

  // ---------------------------------------------------------------------------
  // Methods ...
  // ---------------------------------------------------------------------------
  // ... from DataHolder(s)
  public Payload getData()
  {
    return getNewsConfig();
  }
  
  public void writeXml(PrintWriter out)
  {
    boolean indent = (out instanceof IndentingWriter);
    out.println("<"+ELEMENT_NAME+">");
    if (indent)
      ((IndentingWriter)out).indent();
    // Each tag is written only when its value is non-null; readFrom leaves a field untouched when
    // its tag is absent.
    if (newsConfig.getId() != null)
      out.println("<newsconfigid>"+XmlEntities.escape(newsConfig.getId())+"</newsconfigid>");
    if (newsConfig.getFeedId() != null)
      out.println("<rssnewsfeedid>"+XmlEntities.escape(newsConfig.getFeedId())+"</rssnewsfeedid>");
    if (newsConfig.getUpdated() != null)
      out.println("<lastmodified>"+DateTools.formatFileTimestamp(newsConfig.getUpdated())+"</lastmodified>");
    if (indent)
      ((IndentingWriter)out).outdent();
    out.println("</"+ELEMENT_NAME+">");
  }

  public void readFrom(XmlIterator iter) throws XmlParseException
  {
    // An XmlParseException is thrown when expect does not find the news config element; otherwise
    // next() consumes its opening tag.
    if (!iter.expect(ELEMENT_NAME))
      throw new XmlParseException("No '"+ELEMENT_NAME+"' found: "+iter.getSourceType());
    XmlTagOpen item = (XmlTagOpen)iter.next();
    while (iter.hasNext()) {
      XmlNode node = iter.next();
      // Non-attribute nodes are skipped, and tags other than the three known ones fall through
      // without a message.
      if (! (node instanceof XmlAttributeRef) ) continue;
      XmlAttributeRef data = (XmlAttributeRef)node;
      String tag = data.getSimpleName();
      String value = data.getContent();

      if (tag.equals("newsconfigid")) {
        newsConfig.setId(XmlEntities.unescape(value));
      } else if (tag.equals("rssnewsfeedid")) {
        newsConfig.setFeedId(XmlEntities.unescape(value));
      } else if (tag.equals("lastmodified")) {
        // null is passed to asDate as the fallback value.
        newsConfig.setUpdated(data.asDate(null));
      }
    }
  }

  /**
   * @return Returns the news config item of the object
   */
  public NewsConfigItem getNewsConfig()
  {
    return newsConfig;
  }
}
