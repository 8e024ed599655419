/* Stand-in for the bug-tracking server: reads and checks submitted bug values. */
package com.other;

import java.text.ParsePosition;
import java.util.Date;
import java.util.Properties;

public class SubmitBug
{
    /** The number of attachment inputs a form shows: the setting attachmentPrompts, 1 by default. */
    public static int checkAttachmentPrompts(Request req, Properties props) throws Exception
    {
        return Integer.parseInt(props.getProperty("attachmentPrompts", "1").trim());
    }

    /** The number in parameter key; otherwise errorMessage names the field and an Exception is thrown. */
    public static double getDouble(Request req, String key, String name) throws Exception
    {
        try
        {
            return Double.parseDouble(req.getAttribute(key).trim());
        }
        catch (NumberFormatException e)
        {
            throw refuse(req, name + ": not a number: " + req.getAttribute(key));
        }
    }

    /** The date in parameter key in the user's date format, null when blank; otherwise an Exception. */
    public static Date getDate(Request req, String key, String name, UserProfile up, String defaultValue) throws Exception
    {
        String s = req.getAttribute(key).trim();
        if (s.length() == 0)
            return null;
        ParsePosition pos = new ParsePosition(0);
        Date d = ModifyBug.getDateFormatInput(up).parse(s, pos);
        if (d == null || pos.getIndex() != s.length())
            throw refuse(req, name + ": not a date in the form " + ModifyBug.getDateFormatInput(up).toPattern() + ": " + s);
        return d;
    }

    static Exception refuse(Request req, String message)
    {
        message = ModifyBug.escapeHTML(message, req, false);
        req.mCurrent.put("errorMessage", "<b>" + message + "</b>");
        return new Exception(message);
    }
}
