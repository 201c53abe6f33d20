package unnamed;

/** The content of a file entry sent as part of a form. */
public interface FormPart {
	String getFileName();
}
