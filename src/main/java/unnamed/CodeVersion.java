/*
 * Holds the version details published by the server and converts them to and from XML. readFrom
 * fills the fields from a <codeversion> element, and writeXml prints them back as a <codeversion>
 * element.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Version information fetched from the server to decide whether a newer release is available.
 */
public class CodeVersion implements XmlWritable {
	private String text = null;
	private String release = null;
	private int versionCode = 0;
	private int majorChange = 0;
	private int minorChange = 0;

	public String getText() {
		return text;
	}

	@Override
	public void writeXml(PrintWriter pw) {
		// When the writer is an IndentingWriter, the child elements are indented one level between
		// the opening and closing tags.
		final boolean indenting = (pw instanceof IndentingWriter);
		pw.println("<codeversion>");
		if (indenting)
			((IndentingWriter) pw).indent();

		if (text != null)
			pw.println("<text>" + XmlEntities.unescape(text) + "</text>");

		if (release != null)
			pw.println("<release>" + XmlEntities.unescape(release) + "</release>");

		// The numeric fields start at 0, so they are written unless negative values were read in.
		if (0 <= versionCode)
			pw.println("<versioncode>" + versionCode + "</versioncode>");

		if (0 <= majorChange)
			pw.println("<majorchange>" + majorChange + "</majorchange>");

		if (0 <= minorChange)
			pw.println("<minorchange>" + minorChange + "</minorchange>");

		if (indenting)
			((IndentingWriter) pw).outdent();
		pw.println("</codeversion>");
	}

	@Override
	public void readFrom(XmlIterator xi) throws XmlParseException {
		// Fails fast when the XML does not start with a codeversion element.
		if (!xi.expect("codeversion"))
			throw new XmlParseException("No 'codeversion' found: " + xi.getSourceType());

		// Consumes the opening tag so the loop below sees only its children.
		XmlTagOpen top = (XmlTagOpen) xi.next();
		while (xi.hasNext()) {
			XmlNode node = xi.next();
			// Only nodes of type XmlAttributeRef carry values; all other nodes are skipped.
			if (!(node instanceof XmlAttributeRef))
				continue;

			XmlAttributeRef ref = (XmlAttributeRef) node;

			// Dispatches on the element name; if a name appears more than once, the last value
			// wins.
			String tag = ref.getSimpleName();
			if (tag.equals("text"))
				this.text = XmlEntities.escape(ref.getText());
			else if (tag.equals("release"))
				this.release = XmlEntities.escape(ref.getText());
			else if (tag.equals("versioncode"))
				this.versionCode = ref.asInt(0);
			else if (tag.equals("majorchange"))
				this.majorChange = ref.asInt(0);
			else if (tag.equals("minorchange"))
				this.minorChange = ref.asInt(0);
			else if (tag.equals("codeversion"))
				; // intro tag : ignore
			else
				System.err.println("Ignoring unknown element '" + tag + "' in <codeversion>");
		}
	}

	public String getRelease() {
		return release;
	}

	public int getMajorChange() {
		return majorChange;
	}

	public int getMinorChange() {
		return minorChange;
	}
}
