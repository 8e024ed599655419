/*
 * Admin page for defining custom fields on test specifications, open only when the caller's test
 * spec type is ADMIN. An "add" submit saves the form into a CustomField, stores it through
 * TestCaseManager and keeps the field names in the "customfield" config table. An "edit" request
 * loads a field into the form and parks it in long-term state under "editing", so the next add
 * updates that object instead of creating a new one. Every path ends by rebuilding the applies-to
 * options and the list of existing fields.
 */
package selroria.fts;

import com.other.Action;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.DropdownHashtable;
import com.other.ExceptionHandler;
import com.other.FilterStruct;
import com.other.GenericAdmin;
import com.other.Request;
import com.other.UserField;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AdminCustomField extends GenericAdmin
        implements Action
{

    public void process(Request r)
    {
        if ( !"ADMIN".equals(TestCaseManager.getTestSpecType(r)))
        {
            r.mCurrent.put("page", "com.other.error");
            r.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }
        TestCaseManager tcm = TestCaseManager.getInstance(r);
        String action = r.getAttribute("action");
        CustomField cf = null;

        TestCaseManager.getInstance(r);
        String hashName = "customfield";
        ConfigInfo ci = ContextManager.getConfigInfo(r);
        Hashtable h = ci.getHashtable(hashName);
        // Sorting is applied to the name table first, and the defaults for a fresh form are set
        // here so that an edit can override them below.
        handleSort(r, h, hashName);
        r.mCurrent.put("TYPE1SELECTED", "CHECKED");
        r.mCurrent.put("mDecimalPlaces", "1");
        try
        {
            if ("add".equals(action) && (r.mCurrent.get("add") != null))
            {
                String key = safeAdminText(r.getAttribute("key"));

                cf = new CustomField(ci.mContextId);
                String oldkey = "";

                // An object parked by an earlier edit wins over a lookup by key, which lets a
                // rename keep the same object and id. Otherwise an existing field with the typed
                // key is reused rather than duplicated.
                if (r.mLongTerm.get("editing") != null)
                {
                    cf = (CustomField) r.mLongTerm.get("editing");
                    oldkey = cf.mName;
                }
                else if(tcm.getCustomField(key)!=null)
                {
                    //reuse the existing field with the same key
                    cf = tcm.getCustomField(key);
                }

                cf.mName = key;
                cf.mType = Integer.parseInt(r.getAttribute("type"));
                // These flags are cleared on every save, whatever the stored field held before.
                cf.mHistory = false;
                cf.mHistoryOnly = false;
                cf.mCommentField = false;
                cf.mCumulative = false;
                if (r.getAttribute("fullLine").equals("on"))
                {

                    cf.mFullLine = true;
                }
                else
                {
                    cf.mFullLine = false;
                }

                try
                {
                   // A missing or non-numeric value is swallowed, so the field keeps whatever
                   // decimal places it already had.
                   cf.mDecimalPlaces = Integer.parseInt(r.getAttribute("decimalplaces"));
                }
                catch(Exception e){}

                String listString = (String) r.mCurrent.get("list");
                // For a list field, each line of "list" becomes one entry, with the line as
                // both key and value. StringTokenizer skips empty lines, and a repeated line
                // collapses into one entry.
                if ( (cf.mType == UserField.LIST) && (listString != null))
                {
                    DropdownHashtable dh = new DropdownHashtable();
                    if (r.mCurrent.get("alphabetical") != null)
                    {
                        cf.mAlphabetical = true;
                        dh.setSortOrder(DropdownHashtable.KEY);
                    }
                    else
                    {
                        cf.mAlphabetical = false;
                        dh.setSortOrder(DropdownHashtable.LOAD);
                    }
                    StringTokenizer toke = new StringTokenizer(listString,"\r\n");
                    while (toke.hasMoreElements())
                    {
                        String item = (String) toke.nextElement();
                        dh.put(item,item);
                    }
                    cf.mList = dh;
                }



                cf.mAppliesTo = FilterStruct.getCriteriaVector(r, "applyTo");

                // A value of -1 marks a field not yet given an id; new ids come from the shared
                // "TsCfCount" counter.
                if (cf.mId == -1)
                {
                    //get id from cm if new
                    cf.mId = (int) ContextManager.getBugManager(r).getId("TsCfCount");
                }

                tcm.storeCustomField(cf);
                tcm.addCustomField(cf);

                // The name is added for a new field or a renamed one, whose old name is dropped,
                // but not when an edit keeps the same name.
                if (oldkey.equals("") || !oldkey.equals(cf.mName))
                {
                    // For example, renaming "Owner" to "Tester" gives oldkey "Owner", so "Owner"
                    // is removed and "Tester" is added. A new field has oldkey "", so only its
                    // name is put.
                    h.remove(oldkey);
                    h.put(cf.mName, cf.mName);
                }
                ci.updateHashtable("customfield", h);


                // Cleared so that populateAppliesToOptions treats the form as new and preselects
                // every target.
                cf=null;
            }
            else if ("edit".equals(action))
            {
                cf = tcm.getCustomField( (String) r.mCurrent.get("key"));

                if (cf != null)
                {
                    r.mCurrent.put("EditMessage", "<B><SUB sFieldEditing>: " + cf.mName + "</B>");
                    // Kept across requests; the following add submit picks it up as the field to
                    // update.
                    r.mLongTerm.put("editing", cf);
                    r.mCurrent.remove("TYPE1SELECTED");
                    r.mCurrent.remove("noHistorySelected");
                    int type = cf.mType;
                    // Selects the radio button for the stored type; for example, type 3 sets
                    // TYPE3SELECTED. TYPE1SELECTED, the add default, was removed above.
                    r.mCurrent.put("TYPE" + type + "SELECTED", "CHECKED");
                    r.mCurrent.put("origKey", cf.mName);
                    r.mCurrent.put("mDecimalPlaces", ""+cf.mDecimalPlaces);
                    if (cf.mFullLine)
                    {
                        r.mCurrent.put("fullLineChecked", "CHECKED");
                    }
                    if ( (cf.mType == UserField.LIST) && (cf.mList != null) && (cf.mList.size() > 0))
                    {
                        StringBuffer sb = new StringBuffer("");
                        Enumeration e = cf.mList.keys();
                        while (e.hasMoreElements())
                        {
                            // Only the keys are written, one per line, which matches how add
                            // stores each line as both key and value.
                            sb.append( (String) e.nextElement() + "\n");
                        }
                        r.mCurrent.put("mList", sb.toString());
                    }
                    if (cf.mAlphabetical)
                    {
                        r.mCurrent.put("alphabeticalChecked", "CHECKED");
                    }
                }
            }

            else if ("delete".equals(action))
            {

            }
            populateAppliesToOptions(r,cf);
            // Outside edit, the list box gets a two-line sample and any parked field is dropped,
            // so a later add creates a new field.
            if (!"edit".equals(action))
            {
                StringBuffer sb = new StringBuffer("");
                sb.append("[-a-]\n");
                sb.append("[-b-]\n");
                r.mCurrent.put("mList",sb.toString());
                r.mLongTerm.remove("editing");
            }

        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);

        }
        // Built after the try block, so the list of existing fields still appears when the action
        // failed.
        String existing = generateExisting(h, hashName, "selroria.fts.AdminCustomField&action=edit", "<SUB sFTSEditCustomField>");
        r.mCurrent.put("existing", existing);
    }

    //populate applies to for UI - helper for process
    public void populateAppliesToOptions(Request req, CustomField cf)
    {
        //populates mCurrent with applyToOptions for the (add) custom field form

        String[] types =
                new String[] {
                "project",
                "module",
                "testcase",
                "testrun"
        };
        String[] names =
                new String[] {
                "sFTSProject",
                "sFTSModule",
                "sFTSTestCase",
                "sFTSTestRun"
        };

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < types.length; i++)
        {
            String selected = "";
            // With no field, every target is preselected; otherwise only the targets in the
            // field's applies-to criteria are selected.
            if (cf == null || cf.mAppliesTo.contains(types[i]))
            {
                selected = "selected";
            }
            sb.append("\n<option value=\"" + types[i] + "\" " + selected + ">"
                    + "<SUB " + names[i] + ">");
        }
        req.mCurrent.put("applyToOptions", sb.toString());
    }
}
