/* Stand-in for the bug-tracking server: the rows of a bug's built-in fields. */
package com.other;

import java.util.Hashtable;

public class NewBug
{
    /** Puts FIELD<field>: a read-only row showing valueKey's value, unless fieldControl hides the field. */
    public static void builtinFieldReadOnly(BugStruct bs, Request req, int field, String labelKey, String valueKey,
                                            Hashtable fieldControl, Object up)
    {
        builtinFieldReadOnly(bs, req, field, labelKey, valueKey, "", 1, fieldControl, up);
    }

    public static void builtinFieldReadOnly(BugStruct bs, Request req, int field, String labelKey, String valueKey,
                                            String extra, int colspan, Hashtable fieldControl, Object up)
    {
        if (fieldControl != null && "hidden".equals(fieldControl.get("" + field)))
            return;
        if (field == MainMenu.PRIORITY)
            valueKey = valueKey + "Text";
        req.mCurrent.put("FIELD" + field, "<tr><td class=label><SUB " + labelKey + ">:</td><td class=input colspan="
                         + colspan + ">" + extra + "<SUB " + valueKey + "></td></tr>");
    }
}
