/*
 * Wraps URL-like words of a text in a link template and copies every other character unchanged.
 * getResult runs the scan once and caches the result, so setTemplate only has an effect before the
 * first getResult. The text is split into words on whitespace; each word goes through a character
 * check and then isValidUrl, which calls isValidDomain and afterwards reads the domainLevels field
 * that call leaves behind, so those two steps must stay in that order.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class UrlLinkifier
{
    private final String text;
    private final Set<String> seen = new HashSet<String>();
    private String result = null;
    private String template = "<a href=\"{httpuri}\">{httpuri}</a>";
    /**
     * Set by isValidDomain to the label count of the last accepted domain, and reset to 0 on each
     * call.
     */
    private int domainLevels = 0;
   
    public UrlLinkifier(String text)
    {
        this.text = text;
    }
   
    private void appendWord(StringBuffer s, String word)
    {
        if (!containsOnlyUrlChars(word))
        {
            s.append(word);
            return;
        }
       
        String wordlower = word.toLowerCase();
        String link;
        if (wordlower.startsWith("http://"))
        {
            if (!isValidUrl(word.substring(7)))
            {
                s.append(word);
                return;
            }
            link = buildHttpLink(word);
        }
        else if (wordlower.startsWith("https://"))
        {
            if (!isValidUrl(word.substring(8)))
            {
                s.append(word);
                return;
            }
            link = buildHttpsLink(word);
        }
        else
        {
            if (!isValidUrl(word))
            {
                s.append(word);
                return;
            }
            link = buildHttpLink("http://" + word);
        }
       
        s.append(link);
        seen.add(word);
    }
   
    private void linkify()
    {
        if (result != null)
            return;
       
        int maxlen = text.length();
        // Capacity guess for the output: 30% growth for short texts, capped at 200 extra
        // characters, so 100 characters gives 130 and 1000 gives 1200.
        int targetlen = Math.min((int)(1.3 * maxlen), maxlen + 200);
        StringBuffer outbuffer = new StringBuffer(targetlen);
       
        StringBuffer word = new StringBuffer(100);
       
        for (int i = 0; i < maxlen; i++)
        {
            char c = text.charAt(i);
           
            if (Character.isWhitespace(c))
            {
                if (word.length() == 0)
                    outbuffer.append(c);
                else
                {
                    String sword = word.toString();
                    word.setLength(0);
                    appendWord(outbuffer, sword);
                   
                    // The whitespace character is appended after the processed word, so the
                    // original spacing survives exactly.
                    outbuffer.append(c);
                }
            }
            else
            {
                word.append(c);
            }
        }
       
        // Flushes a word that ends the text without trailing whitespace.
        if (word.length() > 0)
        {
            String sword = word.toString();
            word.setLength(0);
            appendWord(outbuffer, sword);
        }
       
        result = outbuffer.toString();
    }
   
    public static boolean containsOnlyUrlChars(String s)
    {
        // Any character outside this ASCII set, such as '<' or a non-ASCII letter, leaves the word
        // unlinked.
        final String urlChars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890._-~/:?!#[]@$&'()*+,;=";
       
        for (int i = 0, len = s.length(); i < len; i++)
        {
            if (urlChars.indexOf(s.charAt(i)) < 0)
            {
                return false;
            }
        }
       
        return true;
    }
   
    private String buildHttpLink(String url)
    {
        return StringReplacer.replaceAll(template, "{httpuri}", url);
    }
   
    private String buildHttpsLink(String url)
    {
        return StringReplacer.replaceAll(template, "{httpuri}", url);
    }
   
    public String getResult()
    {
        linkify();
        return result;
    }
   
    public void setTemplate(String template)
    {
        this.template = template;
    }
   
    public boolean isValidUrl(String text)
    {
        String domain;
        String path;
       
        int pos = text.indexOf('/');
        // Only a '/' after at least one character splits off a path; a leading '/' stays in the
        // domain, where it fails the label check.
        if (pos > 0)
        {
            domain = text.substring(0, pos);
            path = text.substring(pos);
        }
        else
        {
            domain = text;
            path = "";
        }
       
        if (!isValidDomain(domain))
            return false;
       
        // without a path, only domains with at least three levels count as URLs
        boolean result;
        if (path.length() != 0)
        {
            result = true;
        }
        else
        {
            result = (this.domainLevels >= 3);
        }
        return result;
    }
   
    public boolean isValidDomain(String domain)
    {
        int len = domain.length();
       
        this.domainLevels = 0;
       
        int labelLen = 0;
        boolean inHeader = true;
        int levels = 1;
        for (int i = 0; i < len; i++)
        {
            char c = domain.charAt(i);
           
            if (c == '.')
            {
                // A dot while still at the start of a label means an empty label, so a leading dot
                // or ".." fails.
                if (inHeader)
                    return false;
                else
                    levels++;
                labelLen = 0;
                inHeader = true;
                continue;
            }
           
            boolean isletter = Character.isLetter(c);
           
            // Each label must begin with a letter and hold only letters, digits and hyphens, so a
            // label such as "3com" or "a_b" fails.
            if (labelLen == 0 && !isletter)
                return false;
           
            if (!isletter && !Character.isDigit(c) && c != '-')
                return false;
           
            labelLen++;
            inHeader = false;
        }
       
        if (levels < 2)
            return false;
       
        if (labelLen < 2)
            return false;
       
        this.domainLevels = levels;
        return true;
    }
   
}
