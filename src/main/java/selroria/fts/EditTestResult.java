/*
 * Sets a status on a test case's result in the session's active test run. A submitted
 * RESULT_<status> key sets the status, comment and modifier, stores the whole run and forwards to
 * DetailRedirector with the case's parent id; without such a key, the edit form is filled.
 */
package selroria.fts;

import com.other.Action;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Request;

import java.util.Date;
import java.util.Enumeration;

/** Changes the status (RESULT_<result>) and comment of the active run's result for a test case (id). */
public class EditTestResult implements Action
{
	public void process(Request req)
	{
		if (TestCaseManager.checkNoAccess(req))
			return;
		TestRun tr = (TestRun)req.mLongTerm.get("testrun");
		int id = Integer.parseInt(req.getAttribute("id"));
		// result is null both when there is no active run and when the run holds no result for
		// this case.
		TestResult result = tr == null ? null : tr.getTestResult(id);
		if (result == null)
		{
			req.mCurrent.put("page", "com.other.error");
			req.mCurrent.put("errorMessage", "<SUB sFTSNoActiveTestRun>");
			return;
		}
		for (Enumeration e = req.mCurrent.keys(); e.hasMoreElements();)
		{
			String key = (String)e.nextElement();
			if (!key.startsWith("RESULT_"))
				continue;
			// substring(7) drops "RESULT_", so RESULT_PASS sets the status PASS.
			result.mStatus = key.substring(7);
			result.mComments = req.getAttribute("comment");
			result.mModifiedBy = (String)req.mLongTerm.get("login");
			result.mModifyDate = new Date();
			try
			{
				// A failed store is logged, and the page still forwards.
				TestCaseManager.getInstance(req).storeObject(tr);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
			req.mCurrent.put("page", "selroria.fts.DetailRedirector");
			req.mCurrent.put("id", TestCaseManager.getInstance(req).getTestCase(id).mParentId + "");
			HttpHandler.getInstance().processChain(req);
			return;
		}
		HttpHandler.populateObject(req.mCurrent, "result.", result, null);
		req.mCurrent.put("resultButtons", AdminResult.getResultButtons(AdminResult.EDIT, ContextManager.getContextId(req)));
		req.mCurrent.put("breadCrumb", Util.getBread(id, req, "&gt; <SUB sFTSEditTestResult>"));
	}
}
