/*
 * Splits the decimal digits of a BigInteger into consecutive two-digit integers, and throws
 * IllegalArgumentException when the digit count is odd.
 */
package unnamed;

import java.math.BigInteger;

/**
 *  Converts a BigInteger to pairs of decimal digits.
 */
public class DecimalPairs
{
    public static int [ ] toDecimalPairs ( BigInteger value )
    {
        String string =
            value.toString ();

        if ( string.length () % 2 == 1 )
        {
            throw new IllegalArgumentException ( "Value without even digits '" + value + "'." );
        }

        int [ ] result =
            new int [ string.length () / 2 ];

        // i1 steps two characters while p steps one, so 1234 gives {12, 34} and an inner pair "05"
        // parses to 5.
        for ( int i1 = 0, p = 0; i1 < string.length (); i1 += 2, p++ )
        {
            result [ p ] =
                Integer.parseInt ( "" + string.charAt ( i1 ) + string.charAt ( i1 + 1 ) );
        }

        return result;
    }
}
