/*
 * Parses numbers written with either a comma or a dot as the decimal separator, and rounds doubles
 * to a given count of decimal places; parseInt and parseLong share parseNumber and replace its
 * error message with their own.
 */
package unnamed;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class NumericTools
{

    public static double round(double value, int digits)
    {
        // mul becomes 10 to the power of digits, and zero or negative digits leave it at 1, so the
        // value rounds to a whole number. Example: round(1.2345, 1) scales to 12.345, rounds to 12
        // and returns 1.2.
        double mul = 1;
        for (;digits > 0;digits--)
        {
            mul = mul * 10;
        }
        return ((double)Math.round(value * mul) / mul);
    }
    
    public static int parseInt(String source) throws ParseException
    {
        try
        {
            return parseNumber(source, true).intValue();
        } catch (ParseException oe)
        {
            throw new ParseException("ERROR NumericTools.parseFloat: unable to parse '" + source + "' as integer.", 0);
        }
    }


    
    private static Number parseNumber(String source, boolean integerOnly) throws ParseException
    {
        if (source == null)
            throw new ParseException("ERROR NumericTools.parseNumber: unable to parse '" + source + "' as number.", 0);
        String legalChars = "-+01234567890.,";
        String vstring = CharFilter.keepChars(source, legalChars);
        // the separator that occurs last is taken as the decimal separator
        int pos1 = vstring.lastIndexOf(',');
        // Example: in "1.234,56" the last comma comes after the last dot, so the dots are dropped
        // and the comma becomes a dot, giving 1234.56; a lone comma always counts as decimal, so
        // "1,000" becomes 1.
        int pos2 = vstring.lastIndexOf('.');
        if (pos1 >= 0 && pos2 >= 0)
        {
            if (pos1 <= pos2)
            {
                vstring = CharFilter.removeChars(vstring, ",");
            }
            else
            {
                vstring = CharFilter.removeChars(vstring, ".");
                vstring = vstring.replace(',', '.');
            }
        }
        else if (pos1 >= 0)
        {
            vstring = vstring.replace(',', '.');
        }
        try
        {
            NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
            // With integer-only parsing NumberFormat stops at the decimal point, so "12.7" gives
            // 12 rather than a rounded value.
            nf.setParseIntegerOnly(integerOnly);
            return nf.parse(vstring);

        } catch (NumberFormatException oe)
        {
            throw new ParseException("ERROR NumericTools.parseNumber: unable to parse '" + vstring
                    + "' as number.", 0);
        }
    }

    public static long parseLong(String source) throws ParseException
    {
        try
        {
            return parseNumber(source, true).longValue();
        } catch (ParseException oe)
        {
            throw new ParseException("ERROR NumericTools.parseFloat: unable to parse '" + source + "' as long.", 0);
        }
    }
    
    
    
}
