/*
 * Holds an ISO 8601 style duration such as "-P1Y2M3DT4H5M6.5S". The constructor tokenizes the text
 * into a sign and up to six numeric parts, with -1 marking a part that was not given. addTo
 * applies the positive parts to a Calendar one unit at a time, scaled by the sign, and splits
 * fractions into smaller units. equals treats an unset part and a zero part as the same, and
 * toString writes the parts back in a form the constructor reads again.
 */
package unnamed;

import java.text.ParseException;
import java.util.Calendar;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Duration
{
  
    /**
     * sign is +1 or -1 and applies to the whole duration, not to single parts.
     */
    private int sign = +1;
    private double years = -1;
    private double months = -1;
    private double days = -1;
    private double hours = -1;
    private double minutes = -1;
    private double seconds = -1;
 
    public Duration(String s) throws ParseException
    {
        // Returning the delimiters as tokens makes the stream alternate between value and unit
        // letter: "P3DT4H" yields P, 3, D, T, 4, H.
        StringTokenizer st = new StringTokenizer(s, "-PYMDTHS", true);
        String delimiter;

        try
        {
            delimiter = st.nextToken();
            if (delimiter.equals("-"))
            {
                sign = -1;
                delimiter = st.nextToken();
            }
            if (!delimiter.equals("P"))
            {
                throw new ParseException("Bad '" + s + "': " + delimiter
                        + " : no P deliminator for duration.", 0);
            }
            // 'M' means months until a 'T' or an 'H' has been seen and minutes after that, so
            // "P1H30M" reads 30 as minutes.
            boolean afterT = false;

            while (st.hasMoreTokens())
            {
                String value = new String(st.nextToken());
                if (value.equals("T"))
                {
                    if (!st.hasMoreTokens())
                    {
                        throw new ParseException("Bad '" + s + "': " + value
                                + ": no values after duration T delimitor.", 0);
                    }
                    value = st.nextToken();
                    afterT = true;
                }
                // A value must be followed by its unit letter, so a trailing number such as "P5"
                // is rejected.
                if (!st.hasMoreTokens())
                {
                    throw new ParseException("Bad '" + s + "': " + value
                            + "No deliminator for duration.", 0);
                }
                delimiter = new String(st.nextToken());
                if(delimiter.equals("Y"))
                {
                    // A unit given twice keeps the later value, since each branch overwrites its
                    // field.
                    years = Double.parseDouble(value);
                } 
                else  if (delimiter.equals("M") && !afterT)
                {
                    months = Double.parseDouble(value);
                    // addTo adds months as an int, so a value such as "P1.5M" is rejected here.
                    if ( months != (int)months) 
                    {
                        throw new ParseException("Bad '" + s +  
                            "': Cannot process decimal months!",0);
                    }
                } 
                else  if (delimiter.equals("D"))
                {
                    days = Double.parseDouble(value);
                } 
                else  if (delimiter.equals("H"))
                {
                    hours = Double.parseDouble(value);
                    afterT = true;
                } 
                else  if (delimiter.equals("M") && afterT)
                {
                    minutes = Double.parseDouble(value);
                }
                else  if (delimiter.equals("S"))
                {
                    seconds = Double.parseDouble(value);
                } 
                else
                {
                    throw new ParseException("Bad '" + s +  
                        "': what duration delimiter is " + delimiter + "?",0);
                }
            }
        }
        catch (NumberFormatException e)
        {
            throw new ParseException("Bad '" + s +  
              "': [" + e.getMessage() + "] is not valid.", 0);
        }
        catch (NoSuchElementException e)
        {
            // An empty string, or one ending right after "-", runs out of tokens and is reported
            // as lacking the P.
            throw new ParseException("Bad '" + s + "': no P deliminator for duration.", 0);
        }
    }

    public static Duration parse(String s) throws ParseException
    {
      return new Duration(s);
    }
    
    // an unset value (-1) counts as equal to zero
    private static boolean valuesEqual(double a,double b)
    {
       if ((a == -1) && (b == -1)) return true;
       if ((a == -1) && (b == 0)) return true;
       if ((a == 0) && (b == -1)) return true;
       return (a == b);
    }
    
    public void addTo(Calendar target)
    {
        
      // Parts that are zero or unset (-1) are skipped; each present part is added in the order
      // years, months, days, hours, minutes, seconds.
      if (years > 0)
      {
        // fractional years are split into days, hours, minutes, seconds and milliseconds
        int y = (int)years;
        // A year is taken as 365.254 days, and 8766.096 hours, 525965.76 minutes, 3.15579456E07
        // seconds and 3.15579456E10 milliseconds are that same year in smaller units; each step
        // multiplies what remains after the units already taken. Example: 0.5 years becomes 182
        // days, 15 hours, 2 minutes and 52 seconds plus milliseconds.
        int d = (int)((years-y)*365.254d);
        int h = (int)((years-y-(d/365.254d))*8766.096000000001);
        int i = (int)((years-y-(d/365.254d)
           -(h/24d/365.254d))*525965.76);
        int s = (int)((years-y-(d/365.254d)
           -(h/24d/365.254d)
           -(i/60d/24/365.254d))*3.15579456E07);
        int m = (int)((years-y-(d/365.254d)
           -(h/24d/365.254d)
           -(i/60d/24/365.254d)
           -(s/60d/60/24/365.254d))*3.15579456E10);
          target.add(Calendar.YEAR,sign*y);
          target.add(Calendar.DAY_OF_YEAR ,sign*d);
          target.add(Calendar.HOUR, sign*h);
          target.add(Calendar.MINUTE, sign*i);
          target.add(Calendar.SECOND, sign*s);
          target.add(Calendar.MILLISECOND , sign*m);
      }
      if (months > 0)
      {
          int nmonths = (int)months;
          if (months != nmonths)
          {
              System.err.println("FATAL in Duration: double month "+months
                +" not equals "+nmonths+".");
          }
          target.add(Calendar.MONTH,sign*nmonths);
      }
      if (days > 0)
      {
        int d = (int)days;
        // Example: 1.5 days gives d=1 and h=12, leaving nothing for minutes, seconds or
        // milliseconds.
        int h = (int)((days-d)*24);
        int i = (int)((days-d-(h/24d))*(24*60));
        int s = (int)((days-d-(h/24d)-(i/24d/60))*(24*60*60));
        int m = (int)((days-d-(h/24d)-(i/60d/24)-(s/60d/60/24))*(24*60*60*1000));
          
          target.add(Calendar.DAY_OF_YEAR ,sign*d);
          target.add(Calendar.HOUR, sign*h);
          target.add(Calendar.MINUTE, sign*i);
          target.add(Calendar.SECOND, sign*s);
          target.add(Calendar.MILLISECOND , sign*m );
      }
      if (hours > 0)
      {
        int h = (int)hours;
        // Example: 1.25 hours gives one hour and 15 minutes.
        int i = (int)((hours-h)*60);
        int s = (int)((hours-h-(i/60d))*(60*60));
        int m = (int)((hours-h-(i/60d)-(s/60d/60))*(60*60*1000));
        target.add(Calendar.HOUR, sign*h);
        target.add(Calendar.MINUTE, sign*i);
        target.add(Calendar.SECOND, sign*s);
        target.add(Calendar.MILLISECOND, sign*m);
      }
      if (minutes > 0)
      {
        int i = (int)minutes, s, m;
        s = (int)((minutes-i)*60);
        m = (int)((minutes-i-(s/60d))*(60*1000));
        target.add(Calendar.MINUTE, sign*i);
        target.add(Calendar.SECOND, sign*s);
        target.add(Calendar.MILLISECOND, sign*m);
        
      }
      if (seconds > 0)
      {
        int s, m;
        s = (int)seconds;
        // Example: 2.5 seconds adds 2 seconds and 500 milliseconds.
        m = (int)((seconds-s)*1000);
        target.add(Calendar.SECOND, sign*s);
        target.add(Calendar.MILLISECOND, sign*m);
      }
    }
    
    @Override
    public boolean equals(Object target)
    {
      if (target instanceof Duration) {
        Duration obj = (Duration) target; 
        
          // Signs must match even when every part is zero or unset, so "P0H" and "-P0H" differ.
          if (obj.sign != sign) return false;
          
          // valuesEqual lets "P1D" equal "P1DT0H", since the unset hours of one and the zero hours
          // of the other count as equal.
          if (!valuesEqual(obj.years, years)) return false;
          if (!valuesEqual(obj.months, months)) return false;
          if (!valuesEqual(obj.days, days)) return false;
          if (!valuesEqual(obj.hours, hours)) return false;
          if (!valuesEqual(obj.minutes, minutes)) return false;
          if (!valuesEqual(obj.seconds, seconds)) return false;
          return true;
      }
      else  {
          System.out.println("different object " + target);
          return false;
      }
    }
    
    @Override
    public String toString() {

      StringBuffer buffer = new StringBuffer();
      if (sign == -1) buffer.append("-");
      buffer.append("P");
      // Whole values print without ".0", so years of 2.0 give "2Y" while 2.5 stays "2.5Y".
      if (years > 0) {
          if (years == (int)years)
             buffer.append((int)years);
          else 
             buffer.append(years);
          buffer.append("Y");
      }
      if (months > 0) {
          if (months == (int)months)
             buffer.append( (int) months );
          else
             buffer.append( months );
          buffer.append("M");
      }
      if (days > 0) {
          if (days == (int)days)
            buffer.append((int)days);
          else
            buffer.append(days);
          buffer.append("D");
      }
      // 'T' is written after a date part, or before minutes when there are no hours. "P1H" still
      // parses back, since 'H' is accepted without 'T'.
      if (years>0 || months>0 || days>0 || (hours<=0 && minutes>0)) {
        if (hours>0 || minutes>0 || seconds>0) buffer.append("T");
      }
      
      if (hours > 0) {
          if (hours == (int)hours)
            buffer.append((int)hours);
          else
            buffer.append(hours);
          buffer.append("H");
      }
      if (minutes > 0) {
          if (minutes == (int)minutes)
            buffer.append((int)minutes);
          else
            buffer.append(minutes);
          buffer.append("M");
      }
      if (seconds > 0) {
          // Seconds always print as a double, so 6 seconds becomes "6.0S", which the constructor
          // reads back to the same value.
          buffer.append(seconds);
          buffer.append("S");
      }
      
      // A buffer holding only "P" means a positive duration with no parts; "P0H" stands for it and
      // parses back to hours 0, which equals unset under equals.
      if (buffer.length()==1) return "P0H";
      else return buffer.toString();
    }
}
