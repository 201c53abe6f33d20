/*
 * Writes a list of InterestItem objects as an interestlist element, handing each item to
 * InterestXml. It also reads such an element back, creating one InterestItem for each interest
 * element it finds and appending it to the list given to the constructor. The two 50-slot label
 * arrays are shared by every InterestXml this reader creates.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.List;

/**
 * Reader/Writer for interest lists
 */
public class InterestListXml implements XmlWritable
{
  /**
   * Tmp storage for read labels
   */
  private final String[] labelLangs = new String[50];

  /**
   * Passed to every InterestXml created in readFrom; each read refills the slots from index 0 and
   * copies out only the slots it filled.
   */
  private final String[] labelTexts = new String[50];

  /**
   * The interests
   */
  private List<InterestItem> interests;

  public InterestListXml(List<InterestItem> interests)
  {
    this.interests = interests;
  }

  public void writeXml(PrintWriter out)
  {
    boolean indent = (out instanceof IndentingWriter);
    out.println("<interestlist>");
    if (indent) {
      ((IndentingWriter)out).indent();
    }

    for (InterestItem item : interests) {
      new InterestXml(item).writeXml(out);
    }

    if (indent) {
      ((IndentingWriter)out).outdent();
    }
    out.println("</interestlist>");
  }

  public void readFrom(XmlIterator iter) throws XmlParseException
  {
    if (!iter.expect("interestlist"))
      throw new XmlParseException("No 'interestlist' found: " + iter.getSourceType());
    XmlTagOpen parent = (XmlTagOpen)iter.next();
    while (iter.hasNext()) {
      XmlNode node = (XmlNode)iter.next();
      if (!(node instanceof XmlTagOpen)) {
        continue;
      }
      XmlTagOpen item = (XmlTagOpen)node;
      if (InterestXml.ELEMENT_NAME.equals(item.getContent())) {
        InterestItem read = new InterestItem();
        // The nested read runs on iter.copy() rather than on iter; this loop then resumes with
        // iter.next() to look for further interest elements.
        new InterestXml(read,labelLangs,labelTexts).readFrom(iter.copy());
        interests.add(read);
      }
    }
  }
}
