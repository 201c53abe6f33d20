/*
 * Parses a loose boolean word by matching the trimmed, lower-cased text against two bar-separated
 * word lists; null or unlisted input raises ParseException.
 */
package unnamed;

import java.text.ParseException;

public class BooleanTools
{
    public static boolean parse(String test) throws ParseException
    {
        if (test == null)
            throw new ParseException("ERROR BooleanTools.parseBoolean: unable to parse '" + test + "' as boolean.", 0);
        // Bars on both ends force whole-entry matches: "ye" becomes "|ye|", which is found in
        // neither list.
        String tstr = "|" + test.trim().toLowerCase() + "|";
       
        final String ltrue = "|true|yes|ja|ok|-1|1|x|";
        final String lfalse = "|false|no|nein|0|-|";
       
        if (ltrue.indexOf(tstr) >= 0)
            return true;
       
        if (lfalse.indexOf(tstr) < 0)
        {
            throw new ParseException("ERROR BooleanTools.parseBoolean: unable to parse '" + test + "' as boolean.", 0);
        }
       
        return false;
    }
   
}
