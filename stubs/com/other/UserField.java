/* Stand-in for the bug-tracking server: a user-defined field and its rows on a page. */
package com.other;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class UserField implements Serializable
{
    public static final int TEXT = 1;
    public static final int LIST = 2;
    public static final int NUMBER = 4;
    public static final int DATE = 5;

    public int mId = -1;
    public int mContextId;
    public String mName;
    public int mType = TEXT;
    public boolean mHistory;
    public boolean mHistoryOnly;
    public boolean mCommentField;
    public boolean mCumulative;
    public boolean mFullLine;
    public boolean mAlphabetical;
    public int mDecimalPlaces;
    public DropdownHashtable mList;

    public UserField(int contextId)
    {
        mContextId = contextId;
    }

    /** The label and value cells of this field: an input named by FIELD_PREFIX (or "field") and the id, or the
        value shown read-only. */
    public String getRow(boolean forFilter, Request req, Object value, Object defaultValue, boolean readOnly,
                         int[] tabIndex, boolean a, boolean b, boolean c, Object d, UserProfile up, Object e)
    {
        String v = value == null ? "" : value.toString();
        if (mType == DATE && v.length() > 0)
            v = ModifyBug.getDateFormatInput(up).format(new Date(Long.parseLong(v)));
        else if (mType == NUMBER && v.length() > 0 && !readOnly)
            v = new DecimalFormat(mDecimalPlaces > 0 ? "0." + "0".repeat(mDecimalPlaces) : "0").format(Double.parseDouble(v));
        String html;
        String prefix = req.mCurrent.get(ConfigInfo.FIELD_PREFIX) == null ? "field" : (String) req.mCurrent.get(ConfigInfo.FIELD_PREFIX);
        if (readOnly)
            html = ModifyBug.escapeHTML(v, req, false);
        else if (mType == LIST)
            html = "<select name=\"" + prefix + mId + "\"><option value=\"\">" + (mList == null ? "" : mList.getDropdown(v)) + "</select>";
        else
            html = "<input name=\"" + prefix + mId + "\" value=\"" + ModifyBug.escapeHTML(v, req, false) + "\">";
        return "<td class=label>" + ModifyBug.escapeHTML(mName, req, false) + ":</td><td class=input"
               + (mFullLine ? " colspan=3" : "") + ">" + html + "</td>";
    }

    /** Rows of the server's own bug fields (the table "userfield"), for bs. */
    public static String getCustomRows(boolean forFilter, Request req, BugStruct bs, boolean readOnly, boolean a,
                                       boolean b, boolean c, UserProfile up, boolean d, Object e)
    {
        Hashtable fields = ContextManager.getConfigInfo(req).getHashtable("userfield");
        StringBuffer sb = new StringBuffer();
        for (Enumeration en = fields.elements(); en.hasMoreElements();)
        {
            UserField uf = (UserField) en.nextElement();
            sb.append("<tr>" + uf.getRow(false, req, bs.mUserFields.get(Integer.valueOf(uf.mId)), null, readOnly,
                                         null, false, false, false, null, up, null) + "</tr>");
        }
        return sb.toString();
    }
}
