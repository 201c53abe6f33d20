package unnamed;

/**
 *
 * String replacement helpers.
 *
 */
public class StringReplacer {
    private static final int htmlOpenLength =
            "<html".length ();

    private static final int htmlCloseLength =
            "</html>".length ();

    /**
     * Replaces all occurrences of the string in the input with another string.
     *
     * @param input   The string to search.
     * @param toMatch The string to match in the input.
     * @param toFill  The string to fill into all gaps which match toMatch.
     * @return The filled string.
     */
    public static String replaceAll ( String input, String toMatch, String toFill ) {
        // if the input is null
        if ( input == null || toMatch == null ) {
            // toMatch is literal, not a regex. A null input or match returns input unchanged, and
            // a null fill counts as empty.
            return input;
        }

        if ( toFill == null ) {
            toFill =
                    "";
        }

        // get the length of the match, data, and fill contents
        int dataLength =
                input.length (),
                matchLength =
                        toMatch.length ();

        // empty input
        if ( dataLength == 0 ) {
            // Only an empty match fits empty input, so that case yields the fill.
            return ( matchLength == 0 ) ? toFill : input;
        }

        // an empty match string cannot be replaced
        if ( matchLength == 0 ) {
            return input;
        }

        // the result string's contents are unknown at first
        StringBuffer result =
                new StringBuffer ( dataLength );
        // the input as a char array
        char [ ] data =
                input.toCharArray ();

        // indices
        int index = 0,
                lastIndex =
                0;

        // loop through all of the string. index = -1
        // when the input string no longer contains a piece
        // that matches the "match" string
        while ( index >= 0 ) {
            // find the occurrence of the current match string
            // starting from the last found occurrence
            index =
                    input.indexOf ( toMatch, lastIndex );

            // if something matched the "match" string
            if ( index >= 0 ) {
                // add the stuff between the occurrence and the last piece
                // as well as the "fill" string. index = the occurrence of the "match"
                // string in the data string
                result.append ( data, lastIndex, index - lastIndex );
                // The search resumes after the match, so matches never overlap: replacing "aa"
                // with "b" in "aaa" gives "ba".
                result.append ( toFill );
            } else {
                // just add all the data to the string
                result.append ( data, lastIndex, dataLength - lastIndex );
            }

            // make the last occurrence the end of the last match
            lastIndex =
                    index + matchLength;
        }

        return result.toString ();
    }
}
