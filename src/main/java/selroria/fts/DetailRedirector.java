/*
 * Sends a request to the detail page for whatever kind of object an id belongs to. This lets
 * deletions redirect to a parent without knowing its kind.
 */
package selroria.fts;

import com.other.Action;
import com.other.HttpHandler;
import com.other.Request;

public class DetailRedirector implements Action 
{
    public void process(Request req) 
    {
        int id = -1;
        // A missing or non-numeric id falls back to the project list.
        try {id = Integer.parseInt((String)req.mCurrent.get("id"));}
        catch(Exception ex) 
        {
            req.mCurrent.put("page", "selroria.fts.ProjectList");
            HttpHandler.getInstance().processChain(req);
            return;
        }

        TestCaseManager tcm = TestCaseManager.getInstance(req);
        // Kinds are tried in the order project, module, test case, test run, and the first lookup
        // that returns an object picks the page.
        if(tcm.getProject(id) != null)
        {
            req.mCurrent.put("page", "selroria.fts.ProjectDetail");
        }
        else if(tcm.getModule(id) != null)
        {
			   req.mCurrent.put("page", "selroria.fts.ModuleDetail");
        }
        else if(tcm.getTestCase(id) != null)
        {
			   req.mCurrent.put("page", "selroria.fts.TestCaseDetail");
        }
		  else if(tcm.getTestRun(id) != null)
		  {
			req.mCurrent.put("page", "selroria.fts.TestRunDetail");
		  }
        HttpHandler.getInstance().processChain(req);
    }
}
