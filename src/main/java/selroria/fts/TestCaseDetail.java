package selroria.fts;

import com.other.Action;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;
import com.other.UserProfile;

import java.util.Properties;
import java.util.Vector;

/**
 * This class is similar to moduledetail, except that this shows information
 * about an individual test case, such as the test case itself, the test results
 * for that test case, etc.
 */
public class TestCaseDetail implements Action
{	
	/**
	 * A null value renders as the text "null".
	 */
	private static String escapeText(String s, Request req) {
		if(s == null) { return "" + s; }
		return ModifyBug.escapeHTML(s,req,false);
	}

	public void process(Request req) {
	
		// The page is left unpopulated when access is denied.
		if(TestCaseManager.checkNoAccess(req)) { return; }

		try {
			// get the test case
			int tcId = Integer.parseInt((String)req.mCurrent.get("id"));
			TestCase tc = TestCaseManager.getInstance(req).getTestCase(tcId);

			// Check to see if we're viewing a history entry-
			// If that is the case, we need to make sure all the
			// contents of the page reflect what was there

			long thisEntryDate = -1;
			try {
				// A missing or invalid entry parameter leaves -1, and the current version is
				// shown.
				thisEntryDate = Long.parseLong((String)req.mCurrent.get("entry"));
			}
			catch(Exception ex) {} // not a big deal

			// Keep track of the original test case so that we can 
			// have the correct created info
			TestCase orig = tc;
	
			boolean viewingEntry = false;

			if(thisEntryDate > 0) {
				Vector history = tc.mHistory;
				// If found the known history entry, replace the test case
				// with it
				for(int i = 0; i < history.size(); i++) {
					TestCase entry = (TestCase)history.elementAt(i);
					// History entries are matched by their mCreateDate in milliseconds, which is
					// the time of that edit.
					if(entry.mCreateDate.getTime() == thisEntryDate) { 
						tc = entry;
						viewingEntry = true;
						break;
					}
				}
			}

			if(viewingEntry) {
				// A clone is used so the stored history entry is not altered. The entry's author
				// and date are shown as the last modification, and the creation info comes from
				// the current test case.
				TestCase modified = (TestCase)tc.clone();
				modified.mLastModifiedBy = tc.mCreatedBy;
				modified.mLastModifiedDate = tc.mCreateDate;
				modified.mCreateDate = orig.mCreateDate;
				modified.mCreatedBy = orig.mCreatedBy;
				HttpHandler.populateObject(req.mCurrent,"tc.",modified,null);
			}
			else {
				HttpHandler.populateObject(req.mCurrent,"tc.",tc,null);
			}
			
			TestRun.populateTestSetOptions(req,tcId, "sFTSTestCase");
			
			String caseString = "Case";
			// The value "Case" or "Step" picks which template string keys are used.
			if(tc.isTestStep()) { caseString = "Step"; }
			req.mCurrent.put("testCaseDetails",
							 "<SUB sFTSTest" + caseString + "Details>");
			req.mCurrent.put("editTestCase",
							 "<SUB sFTSEditTest" + caseString + ">");
			req.mCurrent.put("deleteTestCase",
							 "<SUB sFTSDeleteTest" + caseString + ">");
			
			
			// get the results that are associated with this test case
			if(!viewingEntry) {
				// results and children are only shown for the current
				// version, not for a history entry
				Vector subtcs = TestCaseManager.getInstance(req).getTestCases(tc.mSubTestCases);
				req.mCurrent.put("testCaseTable",ModuleDetail.getTestCaseTable(req,tcId,subtcs,false,false));
				Vector results = TestCaseManager.getInstance(req).getTestResultsForTestCase(tcId);
				// output the test case results
				if(results.size() > 0) {					
					StringBuffer sb = new StringBuffer();
					sb.append("<table class=ftsTitle style='border-bottom: 0px;'><tr><td><SUB sFTSTestResults></td></tr></table>");
					sb.append("<table class=info border=0 cellspacing=0 width=100%>");
					sb.append("<tr class=ftsHeader style='text-align: left'><th><SUB sFTSTestRun></th><th><SUB sFTSTestResultStatus></th><th><SUB sFTSTestResultComment></th><th><SUB sColumnDateEntered></th><th><SUB sColumnEnteredBy></th><th><SUB sFTSBugIds></th></tr>");
					for(int c = 0; c < results.size(); c++) {
						TestResult result = (TestResult)results.elementAt(c);
						TestRun tr = TestCaseManager.getInstance(req).getTestRun(result.mTestRunId);
						sb.append("<tr class=menurow1><td><A HREF=\"<SUB URLADD>&page=selroria.fts.TestRunDetail&id=" + tr.mId + "\">" + escapeText(tr.mName,req) + "</A></td><td>" + result.mStatus + "</td><td>" + escapeText(result.mComments,req) + "</td><td>" + result.mCreateDate + "</td><td>" + result.mCreatedBy + "</td><td>" + TestRunDetail.getBugList(result) + "</td></tr>");
					}
					sb.append("</table>");
					sb.append("</td></tr></table>");
					req.mCurrent.put("testCaseResults",sb.toString());
				}
				
				if(tc.mSubTestCases != null && tc.mSubTestCases.size() > 0) {
						req.mCurrent.put("documentButton","<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.GenerateDocument&id=" + tc.mId + "&type=testcase'\" value=\"<SUB sFTSGenerateDocument>\">");
				}
				
				String userType = TestCaseManager.getTestSpecType(req);

				// Only ADMIN users get the delete button.
				if("ADMIN".equals(userType)) {
					req.mCurrent.put("deleteButton",
									 "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.DeleteTestCase&id=" +
									 tc.mId +
									 "&type=testcase'\" value=\"<SUB deleteTestCase>\">");
				}
				
				// TESTER and READONLY users get no new, copy or edit buttons.
				if(!"TESTER".equals(userType) && !"READONLY".equals(userType)) {
                    String copyTestCases = "";
                    // Copying is offered only when there are child steps to copy.
                    if(!tc.mSubTestCases.isEmpty()) {
                        copyTestCases = "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.CopySource&parentId=<SUB tc.mId>&copyTestCase=1&step=1'\" value=\"<SUB sFTSCopyTestSteps>\">";

                    }
					req.mCurrent.put("newTestCaseButtons",
									 new StringBuffer().append("<input type=submit value=\"<SUB sFTSNewTestSteps>\">")
                                             .append(copyTestCases)
									         .append("<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.AutoImport&parentId=<SUB tc.mId>'\"" +
                                                   " value=\"<SUB sFTSAutoImportTestSteps>\">")
									         .toString());
					req.mCurrent.put("editButton",
						 "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.EditTestCase&id=<SUB tc.mId>'\" value=\"<SUB sFTSEditTestCase>\">");									   
				}
								
			} // end if not viewing entry
			// Show a warning saying we're looking at a historical entry
			UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
			if(viewingEntry) {
				req.mCurrent.put("entryNote",
				"<p><b><SUB testCaseDetails> as of " +
				ModifyBug.fixDate(tc.mCreateDate, up) + " " +
				"[<a href=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" + tcId + "\">View"+
				" Current Details</a>]</b>" +
				"</p>");
			}
			
			// output bread crumb
			req.mLongTerm.put("breadCrumb",Util.getBread(tcId,req));
			
			// Format the description and expected result fields so that they look
			// nice in HTML
			// If disableTSFixDesc is set, the text is wrapped in FORCE_HTML
			Properties props = ContextManager.getGlobalProperties(0);
			String pre = "";
			String post = "";
			// Only the presence of the property matters, not its value.
			if(props.get("disableTSFixDesc") != null) {
				pre = "<FORCE_HTML>";
				post = "</FORCE_HTML>";
			}			
		
			// This overwrites the raw value put in by populateObject, so it must run after that
			// call.
			req.mCurrent.put("tc.mExpectedResult",
						 ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mExpectedResult +
						 post,req,false)));
			req.mCurrent.put("tc.mLongDesc",
							 ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mLongDesc +
							 post,req,false)));
		
			req.mCurrent.put("customFields",CustomField.getCustomRows(req,tc,true,null));

			if(!viewingEntry) {
				EditModule.getAttachmentsHtml(req,tc,true);
			}

			String showChildren = "none";
			if(!viewingEntry) {
				req.mCurrent.put("historyButton",
							 "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.ViewHistory&id=<SUB tc.mId>'\" value=\"<SUB sFTSViewHistory>\">");
			
				showChildren = "block";
			}
			req.mCurrent.put("showChildren",showChildren);
			
			try {
				TestCaseManager tcm = TestCaseManager.getInstance(req);
				Vector children = null;
				// orig is used so siblings come from the current version, even when a history
				// entry is shown. A test case's parent is a module, and a step's parent is a test
				// case.
				if(orig.isTestCase()) {
					children = tcm.getModule(orig.mParentId).mSubTestCases;
				}
				else {
					children = tcm.getTestCase(orig.mParentId).mSubTestCases;
				}

				// Get previous and next children, based on which step this is
				int prev = Util.getPreviousChild(orig.mId,children);
				int next = Util.getNextChild(orig.mId,children);
				// A value of -1 means there is no sibling in that direction, and no link is
				// output.
				if(prev != -1) {
					String type = "Case";
					TestCase prevTc = tcm.getTestCase(prev);
					if(prevTc.isTestStep()) {
						type = "Step";
					}
					req.mCurrent.put("prevLink",
								 "<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" +
								 prevTc.mId + "\"><SUB sFTSPreviousTest" + type + "></a>");
				}
				if(next != -1) {
					String type = "Case";
					TestCase nextTc = tcm.getTestCase(next);
					if(nextTc.isTestStep()) {
						type = "Step";
					}
					req.mCurrent.put("nextLink",
								 "<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" +
								 nextTc.mId + "\"><SUB sFTSNextTest" + type + "></a>");
				}				
			}
			catch(Exception ex) {
				// Navigation errors are handled here so the rest of the page still renders.
				ExceptionHandler.handleException(ex);
			}				
		} 
		catch(Exception ex) {
			ex.printStackTrace();		
			req.mCurrent.put("errorMessage", "Error finding id: " + escapeText((String)req.mCurrent.get("id"), req));
			req.mCurrent.put("page", "com.other.error");
		}	
	}
}
