/*
 * Turns a numeric character reference into a single char, raising UnsupportedEncodingException
 * when its form or its value is not accepted.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public class CharRefParser
{
    /**
     * Accepts "&#65;" (decimal) or "&#x41;" (hex). The value must fit one UTF-16 char, 0 to 65535.
     */
    public static char parseCharRef(String charref)
        throws UnsupportedEncodingException
    {
        if (!charref.startsWith("&#"))
        {
            throw new UnsupportedEncodingException();
        }
        
        if (charref.length() < 4 || 
           !charref.endsWith(";")){
          throw new UnsupportedEncodingException();
        }
        
        // r stays -1 when the digits do not parse, so the range check below also rejects text like
        // "&#x;" or "&#zz;".
        int r = -1;
        try
        {
            if (charref.charAt(2)=='x' || charref.charAt(2)=='X')
            {
                r = Integer.parseInt(
                	charref.substring(3, charref.length()-1), 16);
            }
            else
            {
                r = Integer.parseInt(
                    charref.substring(2, charref.length()-1));
            }
        } catch (NumberFormatException oe)
        {
        }
        // A negative decimal such as "&#-5;" parses, but it is rejected here as well.
        if (r < 0 || r > 65535)
        {
            throw new UnsupportedEncodingException();
        }
        return (char)r;
    }
}
