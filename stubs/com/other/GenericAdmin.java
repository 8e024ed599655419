/* Stand-in for the bug-tracking server: what its admin pages for one table share (sort order, deletion,
   the list of existing entries). */
package com.other;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

public class GenericAdmin
{
    /** Applies a submitted sort order (sortOrder) or a deletion (action=delete&key=) to the table hashName. */
    public void handleSort(Request req, Hashtable h, String hashName)
    {
        ConfigInfo ci = ContextManager.getConfigInfo(req);
        if (h instanceof DropdownHashtable && req.mCurrent.get("sortOrder") != null)
        {
            ((DropdownHashtable) h).setSortOrder(Integer.parseInt(req.getAttribute("sortOrder")));
            ci.updateHashtable(hashName, h);
        }
        if ("delete".equals(req.getAttribute("action")) && h.remove(req.getAttribute("key")) != null)
            ci.updateHashtable(hashName, h);
    }

    /** Admin text with HTML escaped. */
    public String safeAdminText(String s)
    {
        return ModifyBug.escapeHTML(s, null, false);
    }

    /** A table of the entries of h, each with an edit link (editPage names the page and action) and a delete link. */
    public String generateExisting(Hashtable h, String hashName, String editPage, String editLabel)
    {
        String page = editPage.indexOf('&') < 0 ? editPage : editPage.substring(0, editPage.indexOf('&'));
        Vector keys = new Vector(h.keySet());
        if (h instanceof DropdownHashtable)
            keys = ((DropdownHashtable) h).getOrderedKeys();
        StringBuffer sb = new StringBuffer("<table class=info>");
        for (int i = 0; i < keys.size(); i++)
        {
            String key = "" + keys.elementAt(i);
            String k = URLEncoder.encode(key, StandardCharsets.UTF_8);
            sb.append("<tr class=menurow" + (i % 2 + 1) + "><td>" + ModifyBug.escapeHTML(key, null, false)
                      + "</td><td><a href=\"<SUB URLADD>&page=" + editPage + "&key=" + k + "\">" + editLabel
                      + "</a></td><td><a href=\"<SUB URLADD>&page=" + page + "&action=delete&key=" + k
                      + "\"><SUB sDelete></a></td></tr>");
        }
        return sb.append("</table>").toString();
    }
}
