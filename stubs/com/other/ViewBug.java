/* Stand-in for the bug-tracking server: the page showing a filed bug (bugId), whose status can be changed. */
package com.other;

public class ViewBug implements Action
{
    public void process(Request req)
    {
        BugManager bm = ContextManager.getBugManager(req);
        BugStruct bs = null;
        try
        {
            bs = bm.getBug(Long.parseLong(req.getAttribute("bugId")));
        }
        catch (NumberFormatException e)
        {
            // no such bug
        }
        if (bs == null)
        {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "No such bug: " + ModifyBug.escapeHTML(req.getAttribute("bugId"), req, false));
            return;
        }
        if (req.mCurrent.get("status") != null)
        {
            bs.mCurrentStatus = req.getAttribute("status");
            bm.storeBugs();
        }
        HttpHandler.populateObject(req.mCurrent, "bs.", bs, null);
        req.mCurrent.put("bs.mDescription", ModifyBug.fixDescription(ModifyBug.escapeHTML(bs.mDescription, req, false)));
        req.mCurrent.put("statusDropdown", ContextManager.getConfigInfo(req).getDropdown("status", bs.mCurrentStatus));
    }

    /** Puts FIELD<NOTIFYLIST>: the row of the notify list (notifyUserList). */
    public static void getNotifyListReadOnly(Request req, java.util.Vector groups, java.util.Hashtable fieldControl, Object up)
    {
        req.mCurrent.put("FIELD" + MainMenu.NOTIFYLIST, "<tr><td class=label><SUB sColumnNotifyList>:</td><td class=input><SUB notifyUserList></td></tr>");
    }
}
