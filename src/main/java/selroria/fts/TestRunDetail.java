/*
 * Builds the detail page of a test run: process loads the run named by the request id and fills
 * req.mCurrent with buttons, custom fields, the result tables and a read-only view of the bug
 * fields the run autopopulates. getTestResultTable walks the run's test set through the mutually
 * recursive getProjectForTestSet, getModuleForTestSet and getTestCaseForTestSet, counting statuses
 * into a Hashtable kept in req.mCurrent under "trTotals" plus the run id. getTestResultSummary
 * then reads that table to print counts and percentages, so totals must be filled first.
 * activateTestRun reuses the same walk with no output buffer and exclude set, then stamps a new
 * activation date.
 */
package selroria.fts;

import com.other.Action;
import com.other.AdminFieldOrder;
import com.other.BugHelper;
import com.other.BugStruct;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.MainMenu;
import com.other.ModifyBug;
import com.other.NewBug;
import com.other.Request;
import com.other.UserField;
import com.other.UserProfile;
import com.other.ViewBug;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class TestRunDetail implements Action {

	/**
	 * Key in the totals table that counts every leaf test case of the test set reached while
	 * rendering, with or without a result.
	 */
	public static final String TOTAL = "TOTAL";
	/**
	 * Key in the totals table that incrementTestRunTotal bumps whenever any name other than TOTAL
	 * or RUN is counted, so it equals the number of results counted.
	 */
	public static final String RUN = "RUN";

	/**
	 * Reads the active run from the long-term session key "testrun" and stores banner HTML under
	 * "testRunContext", or an empty string when no run is active.
	 */
	public static void setTestRunContext(Request req) {
		TestRun tr = (TestRun)req.mLongTerm.get("testrun");
		if (tr != null) {
			Properties props = ContextManager.getGlobalProperties(0);
			// When test sets are disabled or this run's set is empty, the stored test-set display
			// keys are cleared so a previous run's set is not shown.
			if (props.get("enableTestSets") != null && !tr.mTestSet.isEmpty()) {
				TestSetOptions.showTestSet(req);
			} else {
				req.mLongTerm.remove("testrun-testset");
				req.mLongTerm.remove("testSetShow");
			}
			String testSetDetails = "";
			if (props.get("enableTestSets") != null) {
				testSetDetails = " <SUB testSetShow><SUB testSetOptions>";
			}

			req.mLongTerm.put("testRunContext", 
				"<b>Active Test Run</b> (<A HREF=\"<SUB URLADD>&page=selroria.fts.DeactivateTestRun\">Deactivate</A>): " +
				"<A HREF=\"<SUB URLADD>&page=selroria.fts.TestRunDetail&id=" + tr.mId + "\">" + tr.mName + "</A>" + testSetDetails + "<p>");
		} else {
			req.mLongTerm.put("testRunContext", "");
		}
	}

	/**
	 * Builds space-separated links for the result's bug ids, looked up in the result's own
	 * context; closed bugs are wrapped in strike-through tags. Ids that fail to parse or whose
	 * lookup throws are skipped after a stack trace, and ids with no bug add nothing.
	 */
	public static String getBugList(TestResult testresult) {
		StringBuffer sb = new StringBuffer();
		if (testresult.mBugIds != null && testresult.mBugIds.size() > 0) {
			for (int d = 0; d < testresult.mBugIds.size(); d++) {
				String bugid = (String) testresult.mBugIds.elementAt(d);
				try {
					long l = Long.parseLong(bugid);
					BugStruct bs = ContextManager.getBugManager(
									testresult.mContextId).getBug(l);
					if (bs != null) {
						boolean isClosed = false;
						if (BugHelper.isClosed(bs.mCurrentStatus, null,
								bs.mContextId))
							isClosed = true;
						if (isClosed)
							sb.append("<s>");
						sb.append("<A HREF=\"<SUB URLADD>&page=com.other.ViewBug&bugId=" 
										+ bugid + "\">" + bs.mUniqueProjectId + "</A> ");
						if (isClosed)
							sb.append("</s>");

						bs.clearBugEntries();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
	/**
	 * Walks the modules of the project that belong to the test set of the passed
	 * test run, printing rows to sb if it is not null.  Objects created after the
	 * last activation date that were not added while active are skipped, and
	 * excluded from the test set if exclude is true.
	 */
	public static void getProjectForTestSet(Request req, int[] count, StringBuffer sb, TestRun tr, Project p, boolean exclude) {
		if (sb != null) {
		    // count is a one-element array so every recursive call shares and advances one
		    // counter, alternating rows across the whole table: 0 gives menurow1, 1 gives
		    // menurow2, 2 gives menurow1 again.
		    sb.append("<tr class=menurow"+(count[0]++%2+1)+"><td>");
	  		sb.append("<A HREF=\"<SUB URLADD>&page=selroria.fts.ProjectDetail&id="+p.mId+"\">"+p+"</A></td><td colspan=5></td></tr>");
		}
		// Module ids are held as strings and parsed with Integer.parseInt; a non-numeric id throws
		// NumberFormatException out of the walk.
		Vector modules = p.getModules();
		TestCaseManager tcm = null;
		for (int i=0; i<modules.size(); i++) {
			String modId = (String)modules.elementAt(i);
			// see if any test cases here belong to the test set for this test run
			if (tr.belongsToTestSet(req, Integer.parseInt(modId))) {
				// The manager is fetched only once a module in the set is found, and reused for
				// later siblings.
				if (tcm == null)
					tcm = TestCaseManager.getInstance(tr.mContextId);
				Module m = tcm.getModule(Integer.parseInt(modId));
				// see if the module was added after the last activation date
				if (tr.mLastActivationDate != null && 
					m.mCreateDate.after(tr.mLastActivationDate) &&
					!tr.mObjectsAddedToTestSetWhileActive.contains(modId)) {
					// exclude from set if asked to do so
					if (exclude) {
						tr.excludeFromTestSet(req, m.mId);
					}
					// Skipping here means none of this module's submodules or test cases are
					// printed or individually excluded in this pass.
					continue;
				}
				// module was in the set when it was activated, or was added after activation
				getModuleForTestSet(req, count, sb, 1, tr, m, exclude);
			}
		}
	}
	
	/**
	 * level sets the indentation passed to ProjectList.getTabs and grows by one per nesting step;
	 * submodules are visited before this module's own test cases.
	 */
	public static void getModuleForTestSet(Request req, int[] count, StringBuffer sb, int level, TestRun tr, Module m, boolean exclude) {
		if (sb != null) {
	        sb.append("<tr class=menurow"+(count[0]++%2+1)+"><td>");
			sb.append(ProjectList.getTabs(level));
			sb.append("<A HREF=\"<SUB URLADD>&page=selroria.fts.ModuleDetail&id="+m.mId+"\">"+m+"</A></td><td colspan=5></td></tr>");

		}
		Vector modules = m.getModules();
		TestCaseManager tcm = null;
		for (int i=0; i<modules.size(); i++) {
			String modId = (String)modules.elementAt(i);
			// see if any test cases here belong to the test set for this test run
			if (tr.belongsToTestSet(req, Integer.parseInt(modId))) {
				if (tcm == null)
					tcm = TestCaseManager.getInstance(tr.mContextId);
				Module childMod = tcm.getModule(Integer.parseInt(modId));
				// see if the module was added after the last activation date
				if (tr.mLastActivationDate != null && 
					childMod.mCreateDate.after(tr.mLastActivationDate) &&
					!tr.mObjectsAddedToTestSetWhileActive.contains(modId)) {
					// exclude from set if asked to do so
					if (exclude) {
						tr.excludeFromTestSet(req, childMod.mId);
					}
					continue;
				}
				// module was in the set when it was activated, or was added after activation
				getModuleForTestSet(req, count, sb, level+1, tr, childMod, exclude);
			}
		}
		// Direct test cases are handled after all submodules, so their rows appear below every
		// nested module's rows.
		Vector testcases = m.getTestCases();
		for (int i=0; i<testcases.size(); i++) {
			String tcId = (String)testcases.elementAt(i);
			// see if any test cases here belong to the test set for this test run
			if (tr.belongsToTestSet(req, Integer.parseInt(tcId))) {
				if (tcm == null)
					tcm = TestCaseManager.getInstance(tr.mContextId);
				TestCase tc = tcm.getTestCase(Integer.parseInt(tcId));
				// see if the test case was added after the last activation date
				if (tr.mLastActivationDate != null && 
					tc.mCreateDate.after(tr.mLastActivationDate) &&
					!tr.mObjectsAddedToTestSetWhileActive.contains(tcId)) {
					// exclude from set if asked to do so
					if (exclude) {
						tr.excludeFromTestSet(req, tc.mId);
					}
					continue;
				}
				// test case was in the set when it was activated, or was added after activation
				getTestCaseForTestSet(req, count, sb, level+1, tr, tc, exclude);
			}
		}
	}
	
	/**
	 * A non-leaf test case prints only a header row and recurses into its children with the same
	 * date filter; a leaf prints its result row and updates the run totals.
	 */
	public static void getTestCaseForTestSet(Request req, int[] count, StringBuffer sb, int level, TestRun tr, TestCase tc, boolean exclude) {
		if (!tc.isLeaf()) {
			// print the name of the test case, then recurse through each of its child test cases
			if (sb != null) {
				sb.append("<tr class=menurow"+(count[0]++%2+1)+"><td>");
				sb.append(ProjectList.getTabs(level));
				sb.append("<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id="+tc.mId+"\">"
						+TestCaseManager.getInstance(tr.mContextId).getPublicId(tc.mId)+": "+ModifyBug.escapeHTML(tc.getTruncatedDesc(30), req, false)+"</A></td><td colspan=5></td></tr>");
			}
			TestCaseManager tcm = null;
			Vector testcases =  tc.getTestCases();
			for (int i=0; i<testcases.size(); i++) {
				String tcId = (String)testcases.elementAt(i);
				// see if any test cases here belong to the test set for this test run
				if (tr.belongsToTestSet(req, Integer.parseInt(tcId))) {
					if (tcm == null)
						tcm = TestCaseManager.getInstance(tr.mContextId);
					TestCase childTc = tcm.getTestCase(Integer.parseInt(tcId));
					// see if the test case was added after the last activation date
					if (tr.mLastActivationDate != null && 
						childTc.mCreateDate.after(tr.mLastActivationDate) &&
						!tr.mObjectsAddedToTestSetWhileActive.contains(tcId)) {
						// exclude from set if asked to do so
						if (exclude) {
							tr.excludeFromTestSet(req, childTc.mId);
						}
						continue;
					}
					// test case was in the set when it was activated, or was added after activation
					getTestCaseForTestSet(req, count, sb, level+1, tr, childTc, exclude);
				}
			}
		} else {
			// print info of the test case and its test results
			if (sb != null) {
				// Totals are only counted when sb is non-null, so the silent exclusion walk from
				// activateTestRun never touches them.
				TestResult testresult = tr.getTestResult(tc.mId);
				// Precondition: the totals table must already be in req.mCurrent, which
				// getTestResultTable puts there before starting the walk.
				Hashtable trTotals = (Hashtable)req.mCurrent.get("trTotals"+tr.mId);
				// Example: three leaves, one logged "Pass", one "Fail", one with no result give
				// TOTAL 3, RUN 2, Pass 1 and Fail 1.
				incrementTestRunTotal(trTotals, TOTAL);
				if (testresult == null) {
					sb.append("<tr class=menurow"+(count[0]++%2+1)+"><td>");
			        sb.append(ProjectList.getTabs(level));
					sb.append("<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id="+tc.mId+"\">"
							+TestCaseManager.getInstance(tr.mContextId).getPublicId(tc.mId)+": "+ModifyBug.escapeHTML(tc.getTruncatedDesc(30), req, false)+"</A></td><td colspan=5><SUB sFTSIncomplete></td></tr>");
				} else {
					incrementTestRunTotal(trTotals, testresult.mStatus);
					TestCase origTc = tc;
					// The row shows the description as it stood when the result was logged, while
					// the link keeps the original test case id.
					tc = getExecutedTestCase(tc, testresult);
					String link = getExecutedTestCaseLink(tc, origTc);
					sb.append("<tr class=menurow"+(count[0]++%2+1)+"><td>");
					sb.append(ProjectList.getTabs(level));
					sb.append(link+TestCaseManager.getInstance(tr.mContextId).getPublicId(testresult.mTestCaseId)+": "+ModifyBug.escapeHTML(tc.getTruncatedDesc(30), req, false)+"</A></td><td>"+testresult.mStatus+"</td><td>");
					sb.append(getBugList(testresult));
					sb.append("</td><td>");
					sb.append(ModifyBug.escapeHTML(testresult.mComments, req, false) + "</td><td>" + testresult.mCreatedBy + "</td><td>" + testresult.mCreateDate + "</td></tr>");	
				}
			}
		}
	}

	/**
	 * If the test case changed after the result was logged, scans mHistory from the last element
	 * backwards and takes the first entry created no later than the result. Example: result at
	 * 10:00, entries created 09:00 and 10:30 in that order; 10:30 is passed over and 09:00 is
	 * returned. When no entry qualifies the current test case is returned.
	 */
	public static TestCase getExecutedTestCase(TestCase tc, TestResult testresult) {
        if (tc.mLastModifiedDate.after(testresult.mCreateDate)) {
            // this test case was changed after this test result was logged,
            // so use the latest history entry that existed at that time.
            for (int i = tc.mHistory.size() - 1; i >= 0; i--) {
                TestCase temp = (TestCase) tc.mHistory.elementAt(i);
                if (!temp.mCreateDate.after(testresult.mCreateDate)) {
                    // The chosen entry is given the live test case's id in place, so later lookups
                    // and links built from it use that id.
                    temp.mId = tc.mId;
                    tc = temp;
                    break;
                }
            }
        }
		return tc;
	}
	
	/**
	 * Returns only the opening anchor tag; callers append the text and the closing tag.
	 */
	public static String getExecutedTestCaseLink(TestCase executed, TestCase orig) {
        String historyEntry = "";
        // A test case with no last-modified date gets an entry parameter holding its creation time
        // in milliseconds, alongside orig's id.
        if (executed.mLastModifiedDate == null)
            historyEntry = "&entry="+executed.mCreateDate.getTime();
            
        return "<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id="+orig.mId+historyEntry+"\">";
	}

	/**
	 * Produces up to two tables: the test-set hierarchy when test sets are enabled and the set is
	 * non-empty, then a flat list of every logged result. The summary placeholder sits between
	 * them.
	 */
	public static String getTestResultTable(Request req, TestRun tr) {
		TestCaseManager tcm = TestCaseManager.getInstance(tr.mContextId);
		StringBuffer sb = new StringBuffer();
		
		/*
		 * If this test run has a test set, print out the test set's hierarchy.
		 */

		Hashtable testRunTotals = new Hashtable();
		Properties props = ContextManager.getGlobalProperties(0);
		if (props.get("enableTestSets") != null && !tr.mTestSet.isEmpty()) {
			// The totals table is registered before the walk because getTestCaseForTestSet fetches
			// it from req.mCurrent for each leaf.
			req.mCurrent.put("trTotals"+tr.mId, testRunTotals);
			sb.append("\n<table class=ftsTitle style=\"border-bottom: 0px;\"><tr><td><SUB sFTSTestSet></td></tr></table>\n<table class=info cellpadding=0 cellspacing=0 width=100%>");
			sb.append("\n<tr class=ftsHeader style='text-align: left'><th>&nbsp;</th>");
			sb.append("<th><SUB sFTSTestResultStatus></th>");
			sb.append("<th><SUB sFTSBugIds></th><th><SUB sFTSTestResultComment></th><th><SUB sColumnLastModifiedBy></th>");
			sb.append("<th><SUB sColumnDateLastModified></th></tr>");
			Vector projects = tcm.getProjects();
			int count[] = {0};
			for (int i=0; i<projects.size(); i++) {
				Project p = (Project)projects.elementAt(i);
				// see if any test cases here belong to the test set for this test run
				if (tr.belongsToTestSet(req, p.mId)) {
					getProjectForTestSet(req, count, sb, tr, p, false);
				}
			}
			sb.append("</table>");
		}
		// Placeholder filled from the "testResultSummary" key that is put at the end of this
		// method.
		sb.append("<SUB testResultSummary>");


		// True only when the test-set walk did not run; the totals are then counted from the flat
		// result list instead, so no result is counted twice.
		boolean needTotals = req.mCurrent.get("trTotals"+tr.mId)==null;
		if (needTotals) {
			req.mCurrent.put("trTotals"+tr.mId, testRunTotals);
		}
		
		Vector results = tr.getTestResults();
		// Returning here leaves "testResultSummary" unset, so the placeholder gets no summary from
		// this method.
		if (results.size() == 0) 
			return sb.toString();
		sb.append("\n<table class=ftsTitle style=\"border-bottom: 0px;\"><tr><td><SUB sFTSTestResultList></td></tr></table>\n<table class=info cellpadding=0 cellspacing=0 width=100%>");
		sb.append("\n<tr class=ftsHeader style='text-align: left'><th><SUB sFTSTestCase></th>");
		sb.append("<th><SUB sFTSTestResultStatus></th>");
		sb.append("<th><SUB sFTSBugIds></th><th><SUB sFTSTestResultComment></th><th><SUB sColumnLastModifiedBy></th>");
		sb.append("<th><SUB sColumnDateLastModified></th></tr>");
		for (int c = 0; c < results.size(); c++) {
			TestResult testresult = (TestResult) results.elementAt(c);

			if (needTotals) {
				incrementTestRunTotal(testRunTotals, testresult.mStatus);
			}
			
			TestCase origTc = TestCaseManager.getInstance(tr.mContextId).getTestCase(testresult.mTestCaseId);
			TestCase tc = getExecutedTestCase(origTc, testresult);
			String link = getExecutedTestCaseLink(tc, origTc);
			// This table alternates row classes by its own index rather than the shared counter
			// used by the hierarchy.
			sb.append("<tr class=menurow"+(c%2+1)+"><td>");
			sb.append(link+TestCaseManager.getInstance(tr.mContextId).getPublicId(testresult.mTestCaseId)+": "+ModifyBug.escapeHTML(tc.getTruncatedDesc(30), req, false)+"</A></td><td>"+testresult.mStatus+"</td><td>");
			sb.append(getBugList(testresult));
			sb.append("</td><td>");
			// print comments, if any
			sb.append(ModifyBug.escapeHTML(testresult.mComments, req, false) + "</td><td>" + testresult.mCreatedBy + "</td><td>" + testresult.mCreateDate + "</td></tr>");
		}
		sb.append("</table>");

		// Built last so the totals table is complete when the summary reads it.
		req.mCurrent.put("testResultSummary", getTestResultSummary(req,tr));
		
		return sb.toString();
	}

	public static String getTestResultSummary(Request req, TestRun tr) {
		return getTestResultSummary(req, tr, false);
	}
	
	/**
	 * forReport only appends the run name to the title. With no results the summary is empty.
	 */
	public static String getTestResultSummary(Request req, TestRun tr, boolean forReport) {
		if (tr.mTestResults.isEmpty())
			return "";

		TestCaseManager.getInstance(tr.mContextId);
		StringBuffer sb = new StringBuffer();
		String trName = "";
		if (forReport)
			trName = " - " + tr.mName;
		sb.append("\n<table class=ftsTitle style=\"border-bottom: 0px;\"><tr><td>Test Result Summary" + trName + "</td></tr></table>" +
		"\n<table class=info cellpadding=0 cellspacing=0 width=100%>");
		sb.append("\n<tr><td><table cellpadding=10>");

		Properties props = ContextManager.getGlobalProperties(0);
		if (props.get("enableTestSets") != null && !tr.mTestSet.isEmpty()) {
			sb.append("<tr><td width=50%><u><b>Test Set Completion Status</b></u></td>");
			sb.append("<td width=50%><u><b>Test Result Totals</b></u></th></tr>");
		}
		sb.append("<tr>");
		Hashtable trTotals = (Hashtable)req.mCurrent.get("trTotals"+tr.mId);
		// total and run come from the totals table built by getTestResultTable; when the test-set
		// walk did not run, TOTAL was never counted and stays 0.
		int total = getTestRunTotal(trTotals, TOTAL);
		int run = getTestRunTotal(trTotals, RUN);
		int remaining = total - run;
		sb.append("<tr><td valign=top><table cellpadding=3 cellspacing=0>");

		DecimalFormat df = new DecimalFormat("0.00");

		if (props.get("enableTestSets") != null && !tr.mTestSet.isEmpty()) {
			// Example: total 8 and run 6 give 75.00% complete and 25.00% remaining.
			double percentComplete = ((double) run * 100.0)/ total;
			// Total Tests
			sb.append("<tr><td><b> Total Tests:</b></td><td>"+total+"</td></tr>");
			
			// Remaining Tests
			sb.append("<tr><td><b> Remaining: </b></td><td>"+remaining+" ( " 
					+ df.format(100-percentComplete) + "% )</td></tr>");
			// Complete Tests
			sb.append("<tr><td><b> Complete:</b></td><td>"+run+" ( " + df.format(percentComplete) + "% )</td></tr>");

		} else {
			// Tests Run
			sb.append("<tr><td><b> Tests Run:</b></td><td>"+run+"</td></tr>");
		}
		sb.append("</table></td>");

		// Finished means test sets are enabled and every counted leaf has a result; in that case
		// the "% of Tests Run" column is dropped for a non-empty set.
		boolean testSetFinished = props.get("enableTestSets") != null && total == run;

		sb.append("<td valign=top><table style='border-bottom: 1px solid black; border-right: 1px solid black; border-left: 1px solid black;' cellpadding=0 cellspacing=0>");
		sb.append("\n<tr class=ftsHeader style='text-align: left'><th>Result</th><th>Count</th>");
		if (tr.mTestSet.isEmpty() || !testSetFinished) {
			sb.append("<th>% of Tests Run</th>");
	
		}
		if (props.get("enableTestSets") != null && !tr.mTestSet.isEmpty()) {
			sb.append("<th>% of Total Tests</th>");
		}
		sb.append("</tr>");
		
		// get the total result numbers here and print them out
		Hashtable h = (Hashtable)ContextManager.getConfigInfo(tr.mContextId).getHashtable("results").clone();
	
		Enumeration e = trTotals.keys();
		while (e.hasMoreElements()) {
			String resultName = (String) e.nextElement();
			// Statuses seen in the totals but absent from the configuration are added so they
			// still get a row; only the key is used, the "1" value is never read.
			if (!resultName.equals(TOTAL) && !resultName.equals(RUN) && h.get(resultName) == null)
				h.put(resultName, "1");
		}
		int c = 0;
		// Rows follow the Hashtable's enumeration order, not the configured order.
		Enumeration e1 = h.keys();
		while (e1.hasMoreElements()) {
			String resultName = (String) e1.nextElement();
			// count of tests with this result
			int count = getTestRunTotal(trTotals, resultName);
			sb.append("<tr class=menurow"+(c++%2+1)+"><td>" + resultName + "</td><td>" + count + "</td>");
			if (tr.mTestSet.isEmpty() || !testSetFinished) {
				// Percentage of results logged. Example: count 3 of run 6 gives 50.00%; the next
				// column divides by total instead.
				double d =  ((double)count * 100.0 / (double) run);
				sb.append("<td>" + df.format(d) + "%</td>");
			}
			if (props.get("enableTestSets") != null && !tr.mTestSet.isEmpty()) {
				double d = (double)count * 100.0 / (double) total;
				sb.append("<td>" + df.format(d) + "%</td></tr>");
			}
		}
		
		
		sb.append("</table></td></tr></td></tr></table>");
		sb.append("</table>");
		
		return sb.toString();
	}
	
	/**
	 * Order matters: the exclusion pass compares creation dates with the previous activation date,
	 * so it must run before that date is replaced. The run is stored, then placed in the session,
	 * and the banner is rebuilt. A storage failure is handled and the session still holds the run.
	 */
	public static void activateTestRun(Request req, TestRun tr) {
		excludeTestCasesAddedAfterLastActivation(req, tr);
		tr.mLastActivationDate = new Date();
        try {
            TestCaseManager.getInstance(req).storeObject(tr);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
		req.mLongTerm.put("testrun", tr);
		setTestRunContext(req);
	}
	
	/**
	 * Walks every project in the set with a null buffer and exclude true, so nothing is printed or
	 * counted and only late-created objects are dropped from the set.
	 */
	public static void excludeTestCasesAddedAfterLastActivation(Request req, TestRun tr) {
		TestCaseManager tcm = TestCaseManager.getInstance(req);
		Vector projects = tcm.getProjects();
		int count[] = {0};
		for (int i=0; i<projects.size(); i++) {
			Project p = (Project)projects.elementAt(i);
			// see if any test cases here belong to the test set for this test run
			if (tr.belongsToTestSet(req, p.mId)) {
				getProjectForTestSet(req, count, null, tr, p, true);
			}
		}
	}

	/**
	 * Adds one to the named counter, starting at 1 when absent. Any name besides TOTAL and RUN
	 * also adds one to RUN: counting "Pass" on an empty table gives Pass 1 and RUN 1. The
	 * recursion stops at RUN because RUN is excluded.
	 */
	public static void incrementTestRunTotal(Hashtable totals, String name) {
		Integer i = (Integer)totals.get(name);
		if (i == null) {
			i = new Integer(1);
		} else {
			i = new Integer(i.intValue()+1);
		}
		totals.put(name, i);
		if (!name.equals(TOTAL) && !name.equals(RUN))	
			incrementTestRunTotal(totals, RUN);
	}
	
	/**
	 * A missing name counts as 0.
	 */
	public static int getTestRunTotal(Hashtable totals, String name) {
		Integer i = (Integer)totals.get(name);
		if (i == null) {
			return 0;
		}
		return i.intValue();
	}

	public void process(Request req) {
		// Users without access get nothing rendered.
		if (TestCaseManager.checkNoAccess(req))
			return;
	    // The id parameter must be present and numeric; otherwise parseInt throws.
	    int id = Integer.parseInt((String) req.mCurrent.get("id"));
	    TestRun tr = TestCaseManager.getInstance(req).getTestRun(id);

	    // Fills "tr."-prefixed keys from the run, which the button markup below references as <SUB
	    // tr.mId>.
	    HttpHandler.populateObject(req.mCurrent, "tr.", tr, null);

		// ADMIN users get the delete button; every type except READONLY gets copy, edit and
		// activate.
		String type = TestCaseManager.getTestSpecType(req);
		if ("ADMIN".equals(type))
		    req.mCurrent.put("deleteButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.DeleteTestCase&id=<SUB tr.mId>&type=testrun'\" value=\"<SUB sFTSDeleteTestRun>\">");

		if (!"READONLY".equals(type)) {		    
	        req.mCurrent.put("copyButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.EditTestRun&copyTestRun=1&id=<SUB tr.mId>'\" value=\"<SUB sFTSCopyTestRun>\">");
	        req.mCurrent.put("editButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.EditTestRun&id=<SUB tr.mId>'\" value=\"<SUB sFTSEditTestRun>\">");
		    req.mCurrent.put("activateButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.TestRunDetail&id=<SUB tr.mId>&activate=1'\" value=\"<SUB sFTSActivateTestRun>\">");	
		}
        
		// The field prefix is set only for the custom-row call and removed right after, so the bug
		// custom fields built later do not see it.
		req.mCurrent.put(ConfigInfo.FIELD_PREFIX, "trfield");
		req.mCurrent.put("trCustomFields", CustomField.getCustomRows(req, tr, true,  null));
		req.mCurrent.remove(ConfigInfo.FIELD_PREFIX);

		req.mLongTerm.put("breadCrumb", Util.getBread(id, req));

	    // The table is built before any activation, so it reflects the test set as it stood before
	    // exclusion.
	    req.mCurrent.put("testResultTable", getTestResultTable(req, tr));


	    // Activation needs the activate parameter and a non-read-only user. It then forwards to
	    // the project list through processChain and returns, skipping the bug-field rendering.
	    if (req.mCurrent.get("activate") != null && !"READONLY".equals(type)) {
	    	activateTestRun(req, tr);
	    	req.mCurrent.put("page", "selroria.fts.ProjectList");
			HttpHandler.getInstance().processChain(req);
			return;
	    }

	    // force the field to 'display only' mode
	    ConfigInfo ci = ContextManager.getConfigInfo(req);
	    // A blank bug in the current context is filled from the run's autopopulate settings and
	    // shown read-only.
	    BugStruct bs = tr.autopopulateBug(new BugStruct(ci.mContextId));

		Hashtable fieldControl = ci.getHashtable(ConfigInfo.FIELDCONTROL);
	    Vector groupNames = (Vector)req.mLongTerm.get("group");
		Vector groups = ContextManager.getBugManager(req)
									.getGroups(groupNames);          
		
		UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");

		HttpHandler.populateObject(req.mCurrent, "bs.", bs, up);
		req.mCurrent.put("areaDropdown", ci.getDropdown("area", bs.mArea));
		req.mCurrent.put("projectDropdown", ci.getDropdown("project", bs.mProject));
		req.mCurrent.put("userDropdown", ci.getDropdown("users", bs.mCurrentAssignedTo));
		req.mCurrent.put("envDropdown", ci.getDropdown("env", bs.mEnvironment));
	    req.mCurrent.put("priDropdown", ci.getDropdown("pri", Integer.toString(bs.mPriority)));
		req.mCurrent.put("statusDropdown", ci.getDropdown("status", ""));
		req.mCurrent.put("bs.mSubject", ModifyBug.escapeHTML(bs.mSubject, req, false));
		req.mCurrent.put("bs.mVersion", ModifyBug.escapeHTML(bs.mVersion, req, false));
		
		String notifyUserList = new String();
		
		// Commas in the notify list become ", " for display; for example "ann,bob" becomes "ann,
		// bob".
		for(int i = 0; i < bs.mNotifyList.length(); i++)
		{
			char c = bs.mNotifyList.charAt(i);
			if(c == ',')
				notifyUserList = notifyUserList + ", ";
			else
				notifyUserList = notifyUserList + c;
		}
		
		req.mCurrent.put("notifyUserList", notifyUserList);

		NewBug.builtinFieldReadOnly(bs, req, MainMenu.ASSIGNEDTO,
				"sColumnAssignedTo", "bs.mCurrentAssignedTo", fieldControl, null);

	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.PROJECT,
							 "sColumnProject", "bs.mProject", fieldControl, null);

	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.STATUS,
							 "sColumnStatus", "bs.mCurrentStatus", fieldControl, null);
		
	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.PRIORITY,
							 "sColumnPriority", "bs.mPriority", fieldControl, null);
	    try
        {
    	    // Maps the numeric priority to its configured text, using an empty string when no text
    	    // exists; a lookup failure is handed to ExceptionHandler.
    	    Hashtable pri = ci.getHashtable(ConfigInfo.PRIORITY);
            String pString = (String)pri.get(Integer.toString(bs.mPriority));
            if (pString == null)
                pString = new String("");
	    	req.mCurrent.put("bs.mPriorityText", pString);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }

	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.SUBJECT,
							 "sColumnSubject", "bs.mSubject", "", 3, fieldControl, null);
	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.ENVIRONMENT,
							 "sColumnEnvironment", "bs.mEnvironment", fieldControl, null);

	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.VERSION,
							 "sColumnVersion", "bs.mVersion", fieldControl, null);
	    
	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.AREA,
							 "sColumnArea", "bs.mArea", fieldControl, null);

	    ViewBug.getNotifyListReadOnly(req, groups, fieldControl, null);
	    
	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.REQUESTEDDUEDATE,
							 "sColumnRequestedDueDate",
							 "bs.mRequestedDueDate", fieldControl, null);

	    // A zero value is replaced by a space under the same key before the read-only field is
	    // built, so the field shows blank instead of 0; the same applies to the hours, percent and
	    // parent fields below.
	    if (bs.mEstimatedHours == 0.0)
        {
	    	req.mCurrent.put("bs.mEstimatedHours", " ");
        }
		NewBug.builtinFieldReadOnly(bs, req, MainMenu.ESTIMATEDHOURS,
							 "sColumnEstimatedHours", "bs.mEstimatedHours", fieldControl, null);

	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.ACTUALCOMPLETIONDATE,
							 "sColumnActualCompletionDate",
							 "bs.mActualCompletionDate", fieldControl, null);

	    if (bs.mActualHours == 0.0)
        {
	    	req.mCurrent.put("bs.mActualHours", " ");
        }
		NewBug.builtinFieldReadOnly(bs, req, MainMenu.ACTUALHOURS,
							 "sColumnActualHours", "bs.mActualHours", fieldControl, null);

	    if (bs.mPercentComplete == 0.0)
        {
	    	req.mCurrent.put("bs.mPercentComplete", " ");
        }
	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.PERCENTCOMPLETE,
							 "sColumnPercentComplete",
							 "bs.mPercentComplete", fieldControl, null);

	    if (bs.mParent == 0)
        {
	    	req.mCurrent.put("bs.mParent", " ");
        }
	    NewBug.builtinFieldReadOnly(bs, req, MainMenu.PARENT,
							 "sColumnParent", "bs.mParent", fieldControl, null);

	    // Bug custom fields are rendered with the user profile from the session.
	    req.mCurrent.put("customFields",
				  UserField.getCustomRows(false, req, bs, true, false,
									false, false, up, false, null));
		
	    // Adds the run's attachment list to the page.
	    EditModule.getAttachmentsHtml(req, tr, true);
	    
	    req.mCurrent.put(ConfigInfo.ALT_HEADER_CLASS, "ftsTitle");
	    
	    // The field layout uses the "NEWBUG" order for the autopopulated bug.
	    req.mCurrent.put("FIELDORDER",
		    	AdminFieldOrder.getFieldOrder(req, bs, "NEWBUG", null));
	    
	}
}
