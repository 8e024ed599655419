/*
 * Admin page for the list of test result names and their colors, kept in the "results" config
 * table with the name as key and the color as value. It handles adding an entry and loading one
 * for edit, then renders the existing entries, a dropdown and the current sort choice. Static
 * helpers turn the same table into a list of results and into submit buttons.
 */
package selroria.fts;

import com.other.Action;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.DropdownHashtable;
import com.other.ExceptionHandler;
import com.other.GenericAdmin;
import com.other.Request;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class AdminResult extends GenericAdmin implements Action
{

    /**
     * Special ids for getResultButtons: EDIT falls through to the default RESULT_ prefix, and BULK
     * selects the bulk prefix.
     */
    public static final int EDIT = -1;
    public static final int BULK = -2;

    public AdminResult()
    {
    }

    public void process(Request req)
    {
        // Access here is checked by the ADMIN flag in long-term state, not by test spec type.
        if (req.mLongTerm.get("ADMIN") == null)
        {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }
        String action = req.getAttribute("action");
        TestCaseManager.getInstance(req);
        String hashName = "results";
        ConfigInfo ci = ContextManager.getConfigInfo(req);
        Hashtable h = ci.getHashtable(hashName);
        handleSort(req, h, hashName);
        try
        {
            if ("add".equals(action) && (req.mCurrent.get("add") != null))
            {
                String key = safeAdminText(req.getAttribute("key"));
                String color = safeAdminText(req.getAttribute("color"));

                key = key.trim();

                if (key.length() > 0)
                {
                    // Adding a name that already exists replaces its color, so this put also
                    // serves as the save for an edit.
                    h.put(key, color);

                    ci.updateHashtable(hashName, h);
                }
                else
                {
                    req.mCurrent.put("errorMessage",
                            "<b>Error: Entry cannot be blank</b>");

                }

            }
            else if ("edit".equals(action))
            {
                String key = req.getAttribute("key");
                String color = (String) h.get(key);
                req.mCurrent.put("origKey", key);
                req.mCurrent.put("origColor", color);
            }
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
        // The config table is assumed to be a DropdownHashtable; the cast throws otherwise.
        DropdownHashtable dh = (DropdownHashtable) h;
        String existing = generateExisting(h, hashName,
                "selroria.fts.AdminResult&action=edit", "Edit Result");
        req.mCurrent.put("existing", existing);
        req.mCurrent.put("menu", dh.getDropdown(""));
        int val = dh.getSortOrder();
        // For example, sort order 2 sets sort2checked, so the matching radio button shows as
        // chosen.
        req.mCurrent.put("sort" + val + "checked", "checked");
    }

    static public Vector getResults(int contextId)
    {
        Hashtable h = ContextManager.getConfigInfo(contextId).getHashtable("results");
        Vector ret = new Vector();
        Enumeration e = h.keys();
        while (e.hasMoreElements())
        {
            ret.addElement(e.nextElement());
        }
        return ret;
    }


    static public String getResultButtons(int id, int contextId)
    {
        String ret = "";
        Hashtable h =
            ContextManager.getConfigInfo(contextId).getHashtable("results");
        String idString = "RESULT_";
        if (id > 0)
        {
            // Button names join the prefix and the result name: id 5 with result Pass gives
            // TC5_Pass, BULK gives bulkPass, and 0 or EDIT give RESULT_Pass. Buttons appear in the
            // Hashtable's enumeration order.
            idString = "TC" + id + "_";
        }
        if (id == BULK)
        {
            idString = "bulk";
        }
        Enumeration e = h.keys();
        while (e.hasMoreElements())
        {
            Object val = e.nextElement();
            ret = ret + "<input type=\"submit\" name=\"" + idString + val +
                 "\" value=\"" + val + "\">";
        }
        return ret;
    }

}
