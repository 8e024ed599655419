/*
 * Builds the selection list for copying objects under a parent project, module or test case, and
 * puts it in the request's "list". It parses the parent id, decides whether modules or test cases
 * are being copied, and renders the matching child table. The copy type is kept in the long-term
 * session map, so a later request without a copyModule or copyTestCase flag reuses it. The parent
 * id and breadcrumb are stored there for the pages that follow.
 */
package selroria.fts;

import com.other.Action;
import com.other.ExceptionHandler;
import com.other.Request;

public class CopySource implements Action
{
   public static final String CHECKED_VALUES="COPY_CHECKED_VALUES";
   public static final String OPERATION= "copyOperation";
   public static final String COPY_STEPS="COPY_STEPS";

	public static final String COPY="<SUB sFTSCopy>";
	public static final String MOVE="<SUB sFTSMove>";

	public void process(Request req)
	{
      if (TestCaseManager.checkNoAccess(req, true)) {return;}

      // Checked values survive only when the request carries cancel; any other entry starts a
      // fresh selection.
      if (req.mCurrent.get("cancel") == null) {req.mLongTerm.remove(CHECKED_VALUES);}
      req.mLongTerm.remove("TS_COPY_FROM");

      int idint = -1;
		// A missing or non-numeric parentId ends the request on the error page before any list is
		// built.
		try { idint = Integer.parseInt((String)req.mCurrent.get("parentId")); }
		catch (Exception ex) 
		{
         ExceptionHandler.handleException(ex);
			req.mCurrent.put("errorMessage", 
            "Error: Invalid id.  See Exception Log for details."); 
			req.mCurrent.put("page", "com.other.error");
			return;
		}

      String caseOrStepType =  "testcase";
		if (req.mCurrent.get("step") != null) 
			caseOrStepType = "teststep";

      // With neither flag in the request, the type saved on an earlier visit is restored, so
      // returning to the page keeps copying the same kind of object.
      if ((req.mCurrent.get("copyModule") == null) && (req.mCurrent.get("copyTestCase") == null)) {
         String checkType = (String)req.mLongTerm.get("copyType");
         if ("module".equals(checkType)) {req.mCurrent.put("copyModule", "1");}
         else if ("testcase".equals(checkType)) {req.mCurrent.put("copyTestCase", "1");}
      }

      String str = "";
		if(req.mCurrent.get("copyModule") != null) {
			req.mLongTerm.put("copyType", "module");
         req.mLongTerm.put("copyTypeString", "<SUB " + TestCaseManager.getStringForObjectType("module") + ">");}
		else if(req.mCurrent.get("copyTestCase") != null) {
			req.mLongTerm.put("copyType", "testcase");
         req.mLongTerm.put("copyTypeString", "<SUB " + TestCaseManager.getStringForObjectType(caseOrStepType) + ">");
			str += "<table class=ftsTitle><tr><td><SUB sFTSTestCaseList></td></tr></table>";
		}

		TestCaseManager tcm = TestCaseManager.getInstance(req);
		Project pParent = tcm.getProject(idint);
		if(pParent != null)
		{
			str += ProjectDetail.getModTable(req, idint, tcm.getModules(pParent.getModules()), true);
		}
		else
		{
			Module mParent = tcm.getModule(idint);
			if(mParent != null)
			{
				// Under a module the session's copy type picks the table; any value other than
				// module, including none, lists the module's test cases.
				String ct = (String) req.mLongTerm.get("copyType");
					if("module".equals(ct))
					{
						str += ProjectDetail.getModTable(req, idint, 
						tcm.getModules(mParent.getModules()), true);
					}
					else
					{
						str += ModuleDetail.getTestCaseTable(req, idint, 
                  tcm.getTestCases(mParent.mSubTestCases), true, true);
					}
			}
			else
			{
				TestCase tcParent = tcm.getTestCase(idint);
            // An id that matches no project, module or test case leaves tcParent null, so this
            // lookup throws and the catch routes to the error page.
            try {
               str += ModuleDetail.getTestCaseTable(req, idint, 
                  tcm.getTestCases(tcParent.mSubTestCases), false, true);
            }
            catch (Exception ex) 
            {
               ExceptionHandler.handleException(ex);
			      req.mCurrent.put("errorMessage", 
                  "Error: Invalid id.  See Exception Log for details."); 
			      req.mCurrent.put("page", "com.other.error");
			      return;
            }
			}
		}
		req.mCurrent.put("list", str);
		req.mLongTerm.put("copyParentId", idint + "");
      req.mLongTerm.put("breadCrumb", Util.getBread(idint, req, " > <SUB sFTSCopy> <SUB copyTypeString>"));
	}
}
