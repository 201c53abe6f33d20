/*
 * Serializes one PersonalsData record to a personals element and fills one from such an element.
 * writeXml emits a child tag only for fields that hold a value, using three tests: non-blank for
 * strings, greater than -1 for coded integers and greater than zero for height and weight.
 * readFrom maps each known child tag to its setter with the matching fallback and ignores the rest
 * without a message.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Wrapper for an PersonalsItem to read/write the PersonalsItem to/from an XMLStream.
 */
public class PersonalsXml implements DataHolder, XmlWritable
{
  // ===========================================================================
  // === Constant(s) ===========================================================
  // ===========================================================================
  /**
   * XML root element node name.
   */
  public static final String ELEMENT_NAME = MessageType.Personals.getName();

  // ===========================================================================
  // === Attribute(s) ==========================================================
  // ===========================================================================
  /**
   * The refence item of this class
   */
  private final PersonalsData personals;

  // ===========================================================================
  // === Constructor(s) ========================================================
  // ===========================================================================
  /**
   * Create a reader/writer for the given PersonalsItem.
   */
  public PersonalsXml(PersonalsData item)
  {
    // The record is held by reference, and readFrom calls its setters directly.
    this.personals = item;
  }

  // ===========================================================================
  // === Method(s) =============================================================
  // ===========================================================================
  // --- Support -------------------------------------------------------------
  /**
   * Test if string is <code>null</code> or blank.
   */
  private final static boolean isBlank(String value)
  {
    // A string made only of characters that trim removes counts as blank, so such a nickname,
    // notice or contact value is not written at all.
    return value == null || value.trim().length() == 0;
  }

  // ===========================================================================
  // --- Expose Methods ------------------------------------------------------
  /**
   * Retreive the PersonalsItem
   */
  public PersonalsData getPersonals()
  {
    return personals;
  }

  // ===========================================================================
  // --- DataHolder ----------------------------------------------------------
  public Payload getData()
  {
    return getPersonals();
  }

  // ===========================================================================
  // --- XmlWritable ---------------------------------------------------------
  public void writeXml(PrintWriter out)
  {
    // Indenting happens only when the writer is an IndentingWriter, and the matching outdent
    // before the closing tag keeps the indent depth balanced.
    boolean indent = (out instanceof IndentingWriter);
    out.println("<" + ELEMENT_NAME + ">");
    if (indent) {
      ((IndentingWriter)out).indent();
    }

    // The id is tested only for null, unlike the other strings, so a blank id is still written;
    // neither the id nor the image id is escaped.
    if (personals.getId() != null)
      out.println("<personalsid>" + personals.getId() + "</personalsid>");

    // Image of the profile
    if (!isBlank(personals.getImageId()))
      out.println("<imageid>" + personals.getImageId() + "</imageid>");

    // Personals Information
    if (!isBlank(personals.getNickname()))
      out.println("<nickname>" + XmlEntities.escape(personals.getNickname()) + "</nickname>");

    // The birthday is formatted with DateTools.formatFileTimestamp and read back with asDate,
    // passing null as the fallback.
    if (personals.getBirthday() != null)
      out.println("<birthday>" + DateTools.formatFileTimestamp(personals.getBirthday()) + "</birthday>");

    // Free text goes through XmlEntities.escape here, and through XmlEntities.unescape in
    // readFrom. The same pairing applies to nickname, tel, email and web.
    if (!isBlank(personals.getNotice()))
      out.println("<notice>"+XmlEntities.escape(personals.getNotice())+"</notice>");

    // Height and weight are floats written only when positive; readFrom parses them as double with
    // fallback 0 and narrows them to float.
    if (personals.getHeight() > 0f)
      out.println("<height>"+personals.getHeight()+"</height>");

    if (personals.getWeight() > 0f)
      out.println("<weight>"+personals.getWeight()+"</weight>");

    // The coded integer fields use -1 for unset, so a value of 0 is still written: gender 0 gives
    // <gender>0</gender>. readFrom passes -1 as the fallback when parsing each of them.
    if (personals.getGender() > -1)
      out.println("<gender>"+personals.getGender()+"</gender>");

    if (personals.getEyeColor() > -1)
      out.println("<eyecolor>"+personals.getEyeColor()+"</eyecolor>");

    if (personals.getHairColor() > -1)
      out.println("<haircolor>"+personals.getHairColor()+"</haircolor>");

    if (personals.getHairLength() > -1)
      out.println("<hairlength>"+personals.getHairLength()+"</hairlength>");

    if (personals.getBeardForm() > -1)
      out.println("<beardform>"+personals.getBeardForm()+"</beardform>");

    if (personals.getTattoo() > -1)
      out.println("<tattoo>"+personals.getTattoo()+"</tattoo>");

    if (personals.getPiercing() > -1)
      out.println("<piercing>"+personals.getPiercing()+"</piercing>");

    if (personals.getMaritalState() > -1)
      out.println("<maritalstate>"+personals.getMaritalState()+"</maritalstate>");

    if (personals.getLiving() > -1)
      out.println("<living>"+personals.getLiving()+"</living>");

    if (personals.getChildren() > -1)
      out.println("<children>"+personals.getChildren()+"</children>");

    if (personals.getSexOrientation() > -1)
      out.println("<sexorientation>"+personals.getSexOrientation()+"</sexorientation>");

    if (personals.getSmoking() > -1)
      out.println("<smoking>"+personals.getSmoking()+"</smoking>");

    if (personals.getReligion() > -1)
      out.println("<religion>"+personals.getReligion()+"</religion>");

    if (personals.getEducation() > -1)
      out.println("<education>"+personals.getEducation()+"</education>");

    if (personals.getIncome() > -1)
      out.println("<income>"+personals.getIncome()+"</income>");

    // Personals Contact Data
    if (!isBlank(personals.getTel()))
      out.println("<tel>"+XmlEntities.escape(personals.getTel())+"</tel>");

    if (!isBlank(personals.getEmail()))
      out.println("<email>"+XmlEntities.escape(personals.getEmail())+"</email>");

    if (!isBlank(personals.getWeb()))
      out.println("<web>"+XmlEntities.escape(personals.getWeb())+"</web>");

    if (indent) {
      ((IndentingWriter)out).outdent();
    }
    out.println("</" + ELEMENT_NAME + ">");
  }

  public void readFrom(XmlIterator iter) throws XmlParseException
  {
    // If expect does not find the personals element, an XmlParseException is thrown; otherwise
    // next() consumes the opening tag and the loop reads attribute nodes until the iterator is
    // exhausted.
    if (!iter.expect(ELEMENT_NAME)) {
      throw new XmlParseException("ERROR XmlPayment.loadXml: no '" + ELEMENT_NAME + "' found: " + iter.getSourceType());
    }
    XmlTagOpen item = (XmlTagOpen)iter.next();
    while (iter.hasNext()) {
      XmlNode node = iter.next();
      if (!(node instanceof XmlAttributeRef)) continue;
      XmlAttributeRef data = (XmlAttributeRef)node;
      String tag = data.getSimpleName();
      String value = data.getContent();

      if (tag.equals("personalsid")) {
        // The id and the image id are stored as their raw content, matching the unescaped form
        // writeXml emits.
        personals.setId(data.getContent());

      } else if (tag.equals("imageid")) {
        personals.setImageId(data.getContent());

      } else if (tag.equals("nickname")) {
        personals.setNickname(XmlEntities.unescape(data.getContent()));

      } else if (tag.equals("birthday")) {
        personals.setBirthday(data.asDate(null));

      } else if (tag.equals("notice")) {
        personals.setNotice(XmlEntities.unescape(data.getContent()));

      } else if (tag.equals("height")) {
        // The double from asDouble is cast to float, the type writeXml printed, so a value written
        // as 1.75 comes back as 1.75f.
        personals.setHeight((float) data.asDouble(0));

      } else if (tag.equals("weight")) {
        personals.setWeight((float) data.asDouble(0));

      } else if (tag.equals("gender")) {
        // A gender whose content asInt cannot parse becomes -1, the same unset value that writeXml
        // skips.
        personals.setGender(data.asInt(-1));

      } else if (tag.equals("eyecolor")) {
        personals.setEyeColor(data.asInt(-1));

      } else if (tag.equals("haircolor")) {
        personals.setHairColor(data.asInt(-1));

      } else if (tag.equals("hairlength")) {
        personals.setHairLength(data.asInt(-1));

      } else if (tag.equals("beardform")) {
        personals.setBeardForm(data.asInt(-1));

      } else if (tag.equals("tattoo")) {
        personals.setTattoo(data.asInt(-1));

      } else if (tag.equals("piercing")) {
        personals.setPiercing(data.asInt(-1));

      } else if (tag.equals("maritalstate")) {
        personals.setMaritalState(data.asInt(-1));

      } else if (tag.equals("living")) {
        personals.setLiving(data.asInt(-1));

      } else if (tag.equals("children")) {
        personals.setChildren(data.asInt(-1));

      } else if (tag.equals("sexorientation") || tag.equals("sexorientaion")) {
        personals.setSexOrientation(data.asInt(-1));

      } else if (tag.equals("smoking")) {
        personals.setSmoking(data.asInt(-1));

      } else if (tag.equals("religion")) {
        personals.setReligion(data.asInt(-1));

      } else if (tag.equals("education")) {
        personals.setEducation(data.asInt(-1));

      } else if (tag.equals("income")) {
        personals.setIncome(data.asInt(-1));

      } else if (tag.equals("tel")) {
        personals.setTel(XmlEntities.unescape(data.getContent()));

      } else if (tag.equals("email")) {
        personals.setEmail(XmlEntities.unescape(data.getContent()));

      } else if (tag.equals("web")) {
        // Tags without a branch, including the element's own name, match no test and are dropped
        // without a message.
        personals.setWeb(XmlEntities.unescape(data.getContent()));

      }
    }
  }
}
