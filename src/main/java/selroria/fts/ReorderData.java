/*
 * Reorders a parent's child list in place and stores the parent, then forwards to DetailRedirector
 * for the parent.
 */
package selroria.fts;

import com.other.Action;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Request;

import java.util.Vector;

/** Moves a child (childId) to the TOP, UP, DOWN or BOTTOM of its parent's (parentId) list, then shows the parent. */
public class ReorderData implements Action
{
	public void process(Request req)
	{
		if (TestCaseManager.checkNoAccess(req))
			return;
		TestCaseManager tcm = TestCaseManager.getInstance(req);
		String parentId = req.getAttribute("parentId");
		String childId = req.getAttribute("childId");
		String action = req.getAttribute("action");
		try
		{
			TestSpecObject parent = tcm.getObject(Integer.parseInt(parentId));
			// The child is looked for among the modules first and otherwise taken from the test
			// case list.
			Vector list = parent.getChildIds("module");
			if (list == null || !list.contains(childId))
				list = parent.getChildIds("testcase");
			int i = list.indexOf(childId);
			if (i >= 0)
			{
				// Removing first means the targets count the shortened list: moving b DOWN in [a,
				// b, c] gives i = 1, to = min(2, 2) = 2, and [a, c, b]; an unknown action
				// reinserts at i.
				list.removeElementAt(i);
				int to = i;
				if (action.equals("TOP"))
					to = 0;
				else if (action.equals("UP"))
					to = Math.max(i - 1, 0);
				else if (action.equals("DOWN"))
					to = Math.min(i + 1, list.size());
				else if (action.equals("BOTTOM"))
					to = list.size();
				list.insertElementAt(childId, to);
				tcm.storeObject(parent);
			}
		}
		catch (Exception ex)
		{
			// A non-numeric or unknown id ends here on the error page instead of the redirect.
			ExceptionHandler.handleException(ex);
			req.mCurrent.put("errorMessage", "Error: Invalid id.  See Exception Log for details.");
			req.mCurrent.put("page", "com.other.error");
			return;
		}
		req.mCurrent.put("page", "selroria.fts.DetailRedirector");
		req.mCurrent.put("id", parentId);
		HttpHandler.getInstance().processChain(req);
	}
}
