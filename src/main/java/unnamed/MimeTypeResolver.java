package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Hashtable;

/**
 * <p>
 * MIME type resolver utility class.
 * </p>
 */
public class MimeTypeResolver {

    /** Minimum length of a key. */
    private static int minKeyLength = 999;

    /** Maximum length of a key. */
    private static int maxKeyLength = 0;

    /** Flag indicating whether the mime table has already been loaded. */
    private static boolean initialized = false;

    /** HashTable from key to Mime name. */
    private static Hashtable typeByUpperKey = new Hashtable();

    /** HashTable from name/extension to Mime type. */
    private static Hashtable typeByName = new Hashtable();

    /** HashTable for custom Mime type mappings. */
    private Hashtable customTypes = new Hashtable();

    /**
     * The mime type of the parsed file, or null if not found.
     */
    private String resolvedType = null;

    /**
     * Uninitialized fallback.
     */
    private String fallbackType = null;

    /**
     * <p>
     * Create a <code>MimeType</code> for the supplied file, resolving the
     * type from the file extension.
     * </p>
     * 
     * @param file The <code>File</code> for which to query MIME type.
     */
    public MimeTypeResolver(File file) {

        // The shared tables are filled on the first construction only, and every later instance
        // reuses them.
        loadMimeTypes();

        String ext = FileUtil.getExtension(file);
        if (ext == null) {
            return;
        }
        // Lookups use the lowercase extension, but names are stored exactly as written in the
        // resource, so entries must be lowercase to match.
        ext = ext.toLowerCase();

        // Per-instance mappings are consulted before the shared table.
        if (customTypes.size() > 0) {
           resolvedType = (String) customTypes.get(ext);
        }

        // Secondly, types loaded from the properties resource...
        if (resolvedType == null) {
           resolvedType = (String) typeByName.get(ext);
        }

    }

    /**
     * <p>
     * Return the MIME type retieved using the supplied <code>File</code>.
     * </p>
     * 
     * @return A <code>String</code> representing the MIME type, or
     *         <code>null</code> if not found.
     */
    public String getMimeType() {

        return resolvedType;
    }
    
    /**
     * <p>
     * Return the MIME type retieved using the supplied <code>File</code>.
     * </p>
     * 
     * @return A <code>String</code> representing the MIME type, or
     *         <code>null</code> if not found.
     */
    public String toString() {
      
        return resolvedType;
    }

    /**
     * <p>
     * Loads, once, the MIME table from the properties resource named after
     * this class.
     * </p>
     * 
     */
    private static synchronized void loadMimeTypes() {

        // The synchronized method plus this flag give a single load per class.
        if (initialized) return;
        
        // The flag is set before loading, so a failed or partial load is never retried.
        initialized = true;
        InputStream in = null;
        URL url = null;
        try {
            String nameClass = MimeTypeResolver.class.getName();
            int i = nameClass.lastIndexOf(".");
            // The resource is the simple class name plus ".properties", resolved against this
            // class's package.
            String nameFile = i >= 0
                    ? nameClass.substring(i + 1)
                    : nameClass;
            url = MimeTypeResolver.class.getResource(nameFile + ".properties");
            if (url != null) {
                in = url.openStream();
                // The reader uses the platform default charset.
                BufferedReader f = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = f.readLine()) != null) {
                    // Tabs become spaces so that either one separates the fields "name mime
                    // [key]". For example, "html text/html HTML" maps html to text/html and HTML
                    // to text/html.
                    line = line.trim().replace('\t', ' ');
                    if (line.length() == 0) {
                        continue;
                    }
                    char cc = line.charAt(0);
                    // Lines starting with '/' or '#' are skipped.
                    if (cc != '/' && cc != '#') { // skip comment lines
                        String name;
                        String sFF;
                        String mime;
                        int j;
                        j = line.indexOf(' ');
                        // A line with a single field adds no mapping.
                        if (j < 0) {
                            // property without name is ignored
                            continue;
                        }
                        // ext, mime, name
                        name = line.substring(0, j).trim();
                        line = line.substring(1 + j).trim();
                        j = line.indexOf(' ');
                        if (j < 0) {
                            // key not defined for this template
                            typeByName.put(name.trim(), line.trim());
                            continue;
                        }
                        // ff, name
                        mime = line.substring(0, j).trim();
                        // A name that appears again overwrites the earlier mapping.
                        typeByName.put(name, mime);
                        sFF = line.substring(1 + j).trim();
                        if (sFF.length() == 0) {
                            continue;
                        }
                        // This tracks the shortest and longest keys. Without any key they stay at
                        // 999 and 0.
                        i = sFF.length();
                        if (maxKeyLength < i) {
                            maxKeyLength = i;
                        }
                        if (minKeyLength > i) {
                            minKeyLength = i;
                        }
                        typeByUpperKey.put(sFF.toUpperCase(), mime);
                    }
                }
            } else {
                // Failures go only to stderr. The tables then stay as loaded so far, and unmatched
                // lookups give null.
                System.err.println("FATAL Mime.ensureMimes: unable to load "
                        + "resource '" + nameFile + ".properties' for class "
                        + "'" + nameClass + "'.");
            }
        } catch (IOException e) {
            System.err.println("FATAL Mime.ensureMimes: unable to load "
                    + "resource '" + url + "'.");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // silently ignores exception on close...
                }
            }
        }
    }

}
