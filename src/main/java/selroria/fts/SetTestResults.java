package selroria.fts;

import com.other.Action;
import com.other.BugStruct;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Request;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Records results in the active test run from the result form of a module or test case (fromId):
 * per case (TC<id>_<result>, comment<id>, resultAction<id>) or in bulk for the checked cases
 * (bulk<result>, check<id>, bulkComment), then shows that page again.
 */
public class SetTestResults implements Action
{
	public void process(Request req)
	{
		if (TestCaseManager.checkNoAccess(req))
			return;
		TestRun tr = (TestRun)req.mLongTerm.get("testrun");
		if (tr == null)
		{
			req.mCurrent.put("page", "com.other.error");
			req.mCurrent.put("errorMessage", "<SUB sFTSNoActiveTestRun>");
			return;
		}
		try
		{
			Vector keys = new Vector(req.mCurrent.keySet());
			for (int i = 0; i < keys.size(); i++)
			{
				String key = (String)keys.elementAt(i);
				if (key.matches("TC\\d+_.+"))
				{
					String id = key.substring(2, key.indexOf('_'));
					recordResult(req, tr, Integer.parseInt(id), key.substring(key.indexOf('_') + 1),
						req.getAttribute("comment" + id), req.getAttribute("resultAction" + id));
				}
				else if (key.startsWith("bulk") && !key.equals("bulkComment"))
				{
					for (int j = 0; j < keys.size(); j++)
					{
						String check = (String)keys.elementAt(j);
						if (check.matches("check\\d+"))
							recordResult(req, tr, Integer.parseInt(check.substring(5)), key.substring(4),
								req.getAttribute("bulkComment"), "none");
					}
				}
			}
			TestCaseManager.getInstance(req).storeObject(tr);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
		req.mCurrent.put("page", "selroria.fts.DetailRedirector");
		req.mCurrent.put("id", req.getAttribute("fromId"));
		HttpHandler.getInstance().processChain(req);
	}

	/**
	 * Records status for the test case. action "new" files a bug filled by the run's
	 * autopopulateBug; "update" ties the result to the bugs of the earlier results.
	 */
	static void recordResult(Request req, TestRun tr, int tcId, String status, String comment, String action)
	{
		TestCaseManager tcm = TestCaseManager.getInstance(req);
		TestCase tc = tcm.getTestCase(tcId);
		if (tc == null)
			return;
		String login = (String)req.mLongTerm.get("login");
		TestResult result = tr.getTestResult(tcId);
		if (result == null)
		{
			result = new TestResult();
			result.mId = (int)ContextManager.getBugManager(req).getId("FTSResultCount");
			result.mContextId = tr.mContextId;
			result.mTestCaseId = tcId;
			result.mTestRunId = tr.mId;
			result.mCreatedBy = login;
			result.mCreateDate = new Date();
			result.mBugIds = new Vector();
			tr.mTestResults.addElement(result);
		}
		result.mStatus = status;
		result.mComments = comment;
		result.mModifiedBy = login;
		result.mModifyDate = new Date();
		if ("new".equals(action))
		{
			BugStruct bs = tr.autopopulateBug(new BugStruct(tr.mContextId));
			bs.mSubject = tr.mName + ": " + tcm.getPublicId(tcId) + " " + status + " - " + tc.getTruncatedDesc(60);
			bs.mDescription = tc.mLongDesc + "\n\n" + tc.mExpectedResult + "\n\n" + comment;
			bs.mEnteredBy = login;
			result.mBugIds.addElement("" + ContextManager.getBugManager(req).addBug(bs));
		}
		else if ("update".equals(action))
		{
			for (Enumeration e = tcm.getTestResultsForTestCase(tcId).elements(); e.hasMoreElements();)
			{
				TestResult other = (TestResult)e.nextElement();
				for (int i = 0; other != result && other.mBugIds != null && i < other.mBugIds.size(); i++)
					if (!result.mBugIds.contains(other.mBugIds.elementAt(i)))
						result.mBugIds.addElement(other.mBugIds.elementAt(i));
			}
		}
	}

	/** What to do with a bug for test case id's result: nothing, file a new one or, with update, tie it to the earlier ones. */
	public static String getResultActionDropdown(String id, boolean update)
	{
		return "<select name=\"resultAction" + id + "\"><option value=\"none\"><SUB sFTSResultActionNone>"
			+ "<option value=\"new\"><SUB sFTSResultActionNew>"
			+ (update ? "<option value=\"update\"><SUB sFTSResultActionUpdate>" : "") + "</select>";
	}
}
