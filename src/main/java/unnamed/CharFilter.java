package unnamed;

/**
 * Defines methods to filter out characters.
 *
 */
public class CharFilter {
    /**
     * Removes all the characters from the input string that
     * are not specifically designated to be kept.
     *
     * @param text The string to remove the characters from.
     * @param keep The characters to keep.
     * @return The string.
     */
    public static String keepChars ( String text, String keep ) {
        // Returns text itself when every character is kept, otherwise a new string of the kept
        // ones; an empty keep gives "".
        boolean modified =
                false;

        // convert the character array
        char [ ] chars =
                text.toCharArray ();

        // set up the move index
        int mix =
                0;

        // keep only the characters that are in the key
        for ( int i1 = 0; i1 < chars.length; i1++ ) {
            if ( keep.indexOf ( chars [ i1 ] ) > -1 ) {
                // mix never passes i1, so compacting in place never overwrites an unread
                // character.
                chars [ mix ] =
                        chars [ i1 ];
                mix++;
            } else {
                modified =
                        true;
            }
        }

        return modified ? new String ( chars, 0, mix ) : text;
    }

    /**
     * Removes all the characters that are designated to be
     * removed from the input string.
     *
     * @param text   The text to remove from.
     * @param remove The characters to remove.
     * @return The string that has had characters removed.
     */
    public static String removeChars ( String text, String remove ) {
        // Returns text itself when nothing matches remove, so an empty remove always returns text
        // unchanged.
        boolean modified =
                false;

        // convert the character array
        char [ ] chars =
                text.toCharArray ();

        // set up the move index - the current index.
        int mix =
                0;

        // drop anything that is in the key
        for ( int i1 = 0; i1 < chars.length; i1++ ) {
            if ( remove.indexOf ( chars [ i1 ] ) < 0 ) {
                chars [ mix ] =
                        chars [ i1 ];
                mix++;
            } else {
                modified =
                        true;
            }
        }

        return modified ? new String ( chars, 0, mix ) : text;
    }
}
