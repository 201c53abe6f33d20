/*
 * Serializes one InterestItem to an interest element and fills one from such an element. writeXml
 * emits only the fields that hold a non-default value. readFrom walks the element's attribute
 * nodes and calls the matching setter, collecting labels into the two label arrays. At the end it
 * hands a trimmed copy of those labels to setMapping. The label arrays either belong to this
 * instance alone or are supplied by InterestListXml, so that a list read reuses one pair.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Wrapper for an InterestItem to read/write the InterestItem to/from an XMLStream.
 */
public class InterestXml implements DataHolder, XmlWritable
{
  // ======================================================================
  // === Constant(s) ======================================================
  // ======================================================================
  /**
   * XML root element node name.
   */
  public static final String ELEMENT_NAME = MessageType.Interest.getName();

  // ======================================================================
  // === Field(s) =========================================================
  // ======================================================================
  /**
   * The interest reference item of this class
   */
  private final InterestItem interest;

  /**
   * Tmp storage for read labels
   */
  private final String[] labelLangs;

  /**
   * Slot i of labelLangs and slot i of labelTexts together form one label; a null language means
   * the label had no lang attribute.
   */
  private final String[] labelTexts;

  // ======================================================================
  // === Constructor(s) ===================================================
  // ======================================================================
  /**
   * Create a reader/writer for the given InterestItem with its own label storage.
   */
  public InterestXml(InterestItem interest)
  {
    this.interest = interest;
    labelLangs = new String[50];
    labelTexts = new String[50];
  }

  /**
   * Create a reader/writer for the given InterestItem that stores read labels in the given arrays.
   */
  InterestXml(InterestItem interest, String[] labelLangs, String[] labelTexts)
  {
    this.interest = interest;
    this.labelLangs = labelLangs;
    this.labelTexts = labelTexts;
  }

  // ======================================================================
  // === Method(s) ========================================================
  // ======================================================================
  // Own Methods ----------------------------------------------------------
  /**
   * Retive the InterestItem
   */
  public InterestItem getInterest()
  {
    return interest;
  }

  // XmlWritable Methods --------------------------------------------------
  public Payload getData()
  {
    return getInterest();
  }

  /*
   * (non-Javadoc)
   * @see unnamed.XmlWritable#writeXml(java.io.PrintWriter)
   */
  public void writeXml(PrintWriter out)
  {
    boolean indent = (out instanceof IndentingWriter);
    out.println("<" + ELEMENT_NAME + ">");
    if (indent) {
      ((IndentingWriter)out).indent();
    }

    // The identifier is written under both interestid and nodeid; readFrom sends either tag to
    // setKey, so reading both sets the key twice with the same text.
    if (interest.getIdentifier() != null) {
      out.println("<interestid>" + interest.getIdentifier() + "</interestid>");
      out.println("<nodeid>" + interest.getIdentifier() + "</nodeid>");
    }

    if (interest.getParentId() != null) {
      out.println("<parentid>" + interest.getParentId() + "</parentid>");
    }

    // Kind 0 and kind 'n' are both left out; an empty type tag is read back as 'n'.
    if (interest.getKind() != (char)0 && interest.getKind() != 'n') {
      out.println("<type>" + interest.getKind() + "</type>");
    }

    {
      String[] langs = interest.getKeys();
      String[] texts = interest.getValues();
      // Iterates over the language array, so the text array must be at least as long; entries with
      // null text are skipped, and a null language produces a label without a lang attribute.
      for (int i = 0 ; i < langs.length ; i++) {
        if (texts[i] == null) continue;
        out.println(langs[i] == null ? "<label>" + XmlEntities.unescape(texts[i]) + "</label>" : "<label lang=\"" + langs[i] + "\">" + XmlEntities.unescape(texts[i]) + "</label>");
      }
    }

    if (interest.getRank() != 0) {
      out.println("<raten>" + interest.getRank() + "</raten>");
    }

    if (interest.getPosition() != 0) {
      out.println("<rates>" + interest.getPosition() + "</rates>");
    }

    if (interest.getCount() != 0) {
      out.println("<ratex>" + interest.getCount() + "</ratex>");
    }

    // Kind 's' is written both as its type tag and as structure true; reading structure true sets
    // kind 's' again.
    if (interest.getKind() == 's') {
      out.println("<structure>true</structure>");
    }

    if (indent) {
      ((IndentingWriter)out).outdent();
    }
    out.println("</" + ELEMENT_NAME + ">");
  }

  /*
   * (non-Javadoc)
   * @see unnamed.XmlWritable#readFrom(unnamed.XmlIterator)
   */
  public void readFrom(XmlIterator iter) throws XmlParseException
  {
    if (!iter.expect(ELEMENT_NAME))
      throw new XmlParseException("No '" + ELEMENT_NAME + "' found: " + iter.getSourceType());
    XmlTagOpen item = (XmlTagOpen)iter.next();

    // Index of the last filled label slot; -1 means no label has been read yet.
    int label_msize = -1;
    while (iter.hasNext()) {
      XmlNode node = (XmlNode)iter.next();
      // Only XmlAttributeRef nodes are handled; the loop skips every other node kind and runs
      // until iter.hasNext() is false.
      if (!(node instanceof XmlAttributeRef)) continue;
      XmlAttributeRef data = (XmlAttributeRef)node;
      String tag = data.getSimpleName();
      String value = data.getContent();
      if (tag.equals("interestid") || tag.equals("nodeid")) {
        interest.setKey(data.getContent());
      } else if (tag.equals("parentid")) {
        interest.setParentId(data.getContent());
      } else if (tag.equals("type")) {
        interest.setKind(value.length() == 0 ? 'n' : value.charAt(0));
      } else if (tag.equals("label")) {
        XmlTagOpen tag_value = data.getTag();
        String lang = tag_value == null ? null : tag_value.getAttribute("lang");
        // With 50 slots, the 51st label makes label_msize 50 and fails the bound check; the
        // decrement restores 49 and the label is dropped, so at most 50 labels are kept.
        label_msize++;
        if (label_msize >= labelLangs.length) {
          System.err.println("FATAL: more then " + labelLangs.length + " locales in <" + ELEMENT_NAME + ">... skipping");
          label_msize--;
        } else {
          labelLangs[label_msize] = lang;
          labelTexts[label_msize] = XmlEntities.escape(data.getContent());
        }
      } else if (tag.equals("raten")) {
        interest.setRank(data.asInt(0));
      } else if (tag.equals("rates")) {
        interest.setPosition(data.asInt(0));
      } else if (tag.equals("ratex")) {
        interest.setCount(data.asInt(0));
      } else if (tag.equals("structure")) {
        // structure false leaves the kind as it was, but it still sets the legacy flag to false.
        if (data.asBoolean(false)) {
          interest.setKind('s');
        }
        interest.setLegacy(data.asBoolean(false));
      } else if (tag.equals(ELEMENT_NAME)) {
        continue;
      } else {
        System.err.println("Ignoring unknown element '" + tag + "' in <" + ELEMENT_NAME + ">");
      }
    }

    // Copies only the filled prefix. For example, three labels give label_msize 2 and arrays of
    // length 3, so stale slots from an earlier read of shared arrays are not passed on. With no
    // labels, setMapping is not called.
    if (label_msize >= 0) {
      String[] labelMaps = new String[label_msize + 1];
      String[] labelTems = new String[label_msize + 1];
      System.arraycopy(labelLangs,0,labelMaps,0,label_msize + 1);
      System.arraycopy(labelTexts,0,labelTems,0,label_msize + 1);
      interest.setMapping(labelMaps,labelTems);
    }
  }
}
