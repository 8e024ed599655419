/* Stand-in for the bug-tracking server: the order of a bug's field rows on a page. */
package com.other;

public class AdminFieldOrder
{
    /** The rows FIELD1.. that NewBug and ViewBug put, in field order, then the bug's user fields. */
    public static String getFieldOrder(Request req, BugStruct bs, String pageType, Object up)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = MainMenu.SUBJECT; i <= MainMenu.NOTIFYLIST; i++)
            sb.append("<SUB FIELD" + i + ">");
        return sb.append("<SUB customFields>").toString();
    }
}
