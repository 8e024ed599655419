/*
 * Ends the session's active test run by removing it and its related session entries. It then
 * reports the removed run, or a message when none was active, in the request's deactivated entry.
 */
package selroria.fts;

import com.other.Action;
import com.other.Request;

/** Removes the active TestRun from the session */
public class DeactivateTestRun implements Action
{

	// Constructors
	/*****************************************************************************/
	public DeactivateTestRun() {}



	// Page Operation
	/*****************************************************************************/
   public void process(Request req)
   {
	   deactivateTestRun(req);
   }

   public static void deactivateTestRun(Request req)
   {
	   TestRun tr = (TestRun)req.mLongTerm.get("testrun");
	   if(tr != null)
	   {
		   req.mCurrent.put("deactivated", tr);
		   req.mLongTerm.remove("testRunContext");
		   req.mLongTerm.remove("testrun");
		   req.mLongTerm.remove("testrun-testset");
	   }
	   else req.mCurrent.put("deactivated", "No Test Run Deactivated");
   }

}
