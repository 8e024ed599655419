/* Stand-in for the bug-tracking server: how it shows descriptions and dates. */
package com.other;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ModifyBug
{
    static final String FORCE = "<FORCE_HTML>";
    static final String END_FORCE = "</FORCE_HTML>";

    /** Escapes HTML, except text wrapped in FORCE_HTML, which stays HTML. null gives "". */
    public static String escapeHTML(String s, Request req, boolean keepQuotes)
    {
        if (s == null)
            return "";
        if (s.startsWith(FORCE))
            return s;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(keepQuotes ? "\"" : "&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Line breaks become <br>; text wrapped in FORCE_HTML is shown as it is. */
    public static String fixDescription(String s)
    {
        if (s == null)
            return "";
        if (s.startsWith(FORCE) && s.endsWith(END_FORCE))
            return s.substring(FORCE.length(), s.length() - END_FORCE.length());
        return s.replace("\r\n", "\n").replace("\n", "<br>");
    }

    public static String fixDate(Date d, UserProfile up)
    {
        if (d == null)
            return "";
        return new SimpleDateFormat(getDateFormatInput(up).toPattern() + " HH:mm:ss").format(d);
    }

    /** The date format the user types dates in. */
    public static SimpleDateFormat getDateFormatInput(UserProfile up)
    {
        SimpleDateFormat f = new SimpleDateFormat(up == null ? "yyyy-MM-dd" : up.mDateFormat);
        f.setLenient(false);
        return f;
    }
}
