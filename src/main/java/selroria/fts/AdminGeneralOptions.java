/*
 * Admin page for server-wide test spec settings: the default user type for test specs and whether
 * modules may be children. A Submit writes both into the global properties, saves them as the
 * SERVER config table and reloads them. Every request then renders the current values into the
 * form.
 */
package selroria.fts;

import com.other.Action;
import com.other.AdminServer;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.Request;

import java.util.Properties;

public class AdminGeneralOptions implements Action
{
    /**
     * Runs parallel to USER_TYPE_STRINGS: the value at index i is shown with the label at the same
     * index, so both arrays must keep the same order and length.
     */
    public static final String [] USER_TYPES = {
        "NORMAL",
        "ADMIN",
        "TESTER",
        "READONLY",
        "NOACCESS"
    };
    public static final String [] USER_TYPE_STRINGS = {
        "<SUB sFTSNormal>",
        "<SUB sFTSAdministrator>",
        "<SUB sFTSTester>",
        "<SUB sFTSReadonly>",
        "<SUB sFTSNoAccess>"
    };
    public void process(Request r)
    {
        try{
            if (! "ADMIN".equals(TestCaseManager.getTestSpecType(r)))
            {
                r.mCurrent.put("page","com.other.error");
                r.mCurrent.put("errorMessage","<SUB sErrorNoPermission>");
                return;
            }
            ConfigInfo ci = ContextManager.getConfigInfo(r);
            Properties props = ContextManager.getGlobalProperties(r);
            if (r.mCurrent.get("Submit") != null)
            {
                AdminServer.mirrorPropsFromBase(props);
                props.put("testSpecDefaultType",r.mCurrent.get("testSpecDefaultType"));

                // A checkbox sends its key only when ticked, so its absence removes the property
                // rather than storing a false value.
                if (r.mCurrent.get("disableModulesAsChildren") != null)
                {
                    props.put("disableModulesAsChildren","1");
                }
                else
                {
                    props.remove("disableModulesAsChildren");
                }
                ci.updateHashtable(ConfigInfo.SERVER,props);
                ContextManager.getInstance().setGlobalProperties();
            }
            //display current properties
            AdminServer.mirrorPropsFromBase(props);
            
            // The selected type is read back through TestCaseManager rather than taken from the
            // submitted value.
            String currentType = TestCaseManager.getTestSpecDefaultType(r);

            r.mCurrent.put("typeList",getTypeList(currentType));
            if (props.get("disableModulesAsChildren")!=null)
            {
                r.mCurrent.put("disableModulesAsChildrenChecked","CHECKED");
            }
        }
        catch(Exception e)
        {
            ExceptionHandler.handleException(e);
            r.mCurrent.put("errorMessage","<SUB sErrorEditingProperties>");
        }

    }

    public static String getTypeList(String currentType)
    {
        StringBuffer ret = new StringBuffer("");

        for(int i = 0; i < USER_TYPES.length; i++)
        {
            String selected = "";
            // One option is marked selected when currentType matches a type; none is marked if
            // currentType is null or unknown.
            if (USER_TYPES[i].equals(currentType))
            {
                selected = "selected";
            }
            ret.append("\n<option value=" + USER_TYPES[i] + " " + selected + ">" +
                       USER_TYPE_STRINGS[i]
                       );
        }
        return ret.toString();
    }
}
