/*
 * Second step of copying or moving test objects: the user has ticked items at the source and now
 * picks a destination. Ticked checkbox names are kept in long-term state and the chosen operation
 * label is remembered. When a destination arrives, TestCaseManager copies or moves the items
 * there. A move then jumps to the destination, while a copy stays on the page so another
 * destination can be chosen. Each visit redraws the expandable project tree.
 */
package selroria.fts;

import com.other.Action;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Request;

import java.util.Enumeration;
import java.util.Hashtable;

public class CopyDestination
   implements Action
{

    public static final String COPY_TO = "copyTo";

    public CopyDestination()
    {
    }

    public void process(Request req)
    {
        if (TestCaseManager.checkNoAccess(req,true))
        {
            return;
        }
        // Runs on every request; when no boxes are ticked, the previous selection is kept, so
        // clicks within the tree do not lose it.
        populateCheckedHash(req);
        // Reaching this point with nothing ever selected returns the user to the source page with
        // an error.
        if(req.mLongTerm.get("COPY_CHECKED_VALUES") == null)
        {
            req.mCurrent.put("page","selroria.fts.CopySource");
            req.mCurrent.put("parentId",req.mLongTerm.get("copyParentId"));
            req.mCurrent.put("errorMessage","<SUB sFTSCopySelectError><p>");
            HttpHandler.getInstance().processChain(req);
            return;
        }
        if (req.mCurrent.get("copy") != null)
        {
            // The label itself is the operation marker that is compared below and passed to
            // copyOrMoveObjects.
            req.mLongTerm.put("copyOperation", "<SUB sFTSCopy>");
        }
        if (req.mCurrent.get("move") != null)
        {
            req.mLongTerm.put("copyOperation", "<SUB sFTSMove>");
        }
        if (req.mCurrent.get("copyTo") != null)
        {
            Hashtable toCopy =
                (Hashtable)req.mLongTerm.get("COPY_CHECKED_VALUES");
            int copyTo = Integer.parseInt((String)req.mCurrent.get("copyTo"));
            int parentId = Integer.parseInt((String)req.mLongTerm.get("copyParentId"));

            // A move into one of the source's own children is refused; copies to such a
            // destination are allowed.
            if ("<SUB sFTSMove>".equals(req.mLongTerm.get("copyOperation")) &&
                TestCaseManager.getInstance(req).isChildOf(copyTo,parentId))
            {
                req.mCurrent.remove("copyTo");
                req.mCurrent.put("page","com.other.error");
                req.mCurrent.put("errorMessage",
                                 "<b>Cannot move source object to one of its children.<br>Use copy instead, or press the BACK button and choose a different destination.</b><br><br>"
                                 );
                return;
            }

            try
            {
                TestCaseManager.getInstance(req).copyOrMoveObjects(
                        toCopy,
                        parentId,
                        copyTo,
                        (String)req.mLongTerm.get("copyOperation"),
                        (String)req.mLongTerm.get("copyType")
                        );
            }
            catch(Exception ex)
            {
                ExceptionHandler.handleException(ex);
                req.mCurrent.put("errorMessage","Error: Copy operation failed.  See Exception Log for details.");
                req.mCurrent.put("page","com.other.error");
                return;
            }
            if (req.mLongTerm.get("copyOperation").equals("<SUB sFTSMove>") )
            {
                req.mCurrent.put("page","selroria.fts.DetailRedirector");
                req.mCurrent.put("id","" + copyTo);
                req.mCurrent.put("errorMessage","<center><b><SUB sFTSCopySuccessful></b></center><br>");
                HttpHandler.getInstance().processChain(req);
                return;
            }
            // After a copy, the destination is cleared and the tree is shown again so another
            // destination can be chosen.
            req.mCurrent.remove("copyTo");
            req.mCurrent.put("errorMessage","<b><SUB sFTSCopySuccessful> <SUB sFTSCopyChooseAnother>:</b><br><br>");
        }
        try
        {
            // Applies any expand or collapse request to the tree state kept under TS_COPY_FROM
            // before the tree is built.
            Expander.handleExpandCollapse(req, "TS_COPY_FROM");
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleException(ex);
            req.mCurrent.put("errorMessage","Error: Invalid id or function.  See Exception Log for details.");
            req.mCurrent.put("page","com.other.error");
            return;
        }
        Hashtable expanded = Expander.getExpanded(req, "TS_COPY_FROM");
        ProjectList.generateProjectList(req, expanded, Expander.getHtmlFunction(req), "");
        req.mLongTerm.put("breadCrumb", Util.getBread(Integer.parseInt(req.getAttribute("copyParentId")), req, " > <SUB sFTSCopy> <SUB copyTypeString>"));
    }

    public static void populateCheckedHash(Request req)
    {
        Hashtable checked = new Hashtable();
        Enumeration e = req.mCurrent.keys();
        while(e.hasMoreElements())
        {
            Object obj = e.nextElement();
            // Keys must start with "check", for example check12, and the stored value is always
            // "1".
            if (obj.toString().indexOf("check") == 0)
            {
                checked.put(obj,"1");
            }
        }

        if (!checked.isEmpty())
        {
            req.mLongTerm.put("COPY_CHECKED_VALUES",checked);
        }
    }
}
