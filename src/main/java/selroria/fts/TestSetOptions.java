package selroria.fts;

import com.other.Action;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Request;

/**
 * The page behind the test set links of the active test run: show only the test set or show all
 * (action=showSet / showAll), and add or remove an object (action=add / remove, id).
 */
public class TestSetOptions implements Action
{
	/** True while only the active run's test set is shown. */
	public static boolean showingTestSet(Request req)
	{
		return req.mLongTerm.get("testrun-testset") != null;
	}

	/** Shows only the test set, with a link to show all. */
	public static void showTestSet(Request req)
	{
		req.mLongTerm.put("testrun-testset", "1");
		req.mLongTerm.put("testSetShow", "[<A HREF=\"<SUB URLADD>&page=selroria.fts.TestSetOptions&action=showAll\"><SUB sFTSShowAll></A>]");
	}

	/** Shows everything, with a link to show only the test set. */
	public static void showAll(Request req)
	{
		req.mLongTerm.remove("testrun-testset");
		req.mLongTerm.put("testSetShow", "[<A HREF=\"<SUB URLADD>&page=selroria.fts.TestSetOptions&action=showSet\"><SUB sFTSShowTestSet></A>]");
	}

	public void process(Request req)
	{
		if (TestCaseManager.checkNoAccess(req))
			return;
		TestRun tr = (TestRun)req.mLongTerm.get("testrun");
		String action = req.getAttribute("action");
		String id = req.getAttribute("id");
		if (tr != null && ("add".equals(action) || "remove".equals(action)))
		{
			if ("add".equals(action))
			{
				tr.mTestSet.addElement(id);
				tr.mObjectsAddedToTestSetWhileActive.addElement(id);
			}
			else
			{
				tr.excludeFromTestSet(req, Integer.parseInt(id));
				tr.mObjectsAddedToTestSetWhileActive.removeElement(id);
			}
			try
			{
				TestCaseManager.getInstance(req).storeObject(tr);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
			if (req.mLongTerm.get("testSetShow") == null || tr.mTestSet.isEmpty())
				showAll(req);
		}
		else if ("showSet".equals(action) && tr != null && !tr.mTestSet.isEmpty())
			showTestSet(req);
		else
			showAll(req);
		req.mCurrent.put("page", id.length() > 0 ? "selroria.fts.DetailRedirector" : "selroria.fts.ProjectList");
		HttpHandler.getInstance().processChain(req);
	}
}
