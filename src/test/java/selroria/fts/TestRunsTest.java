/*
 * Tests test runs and their results through the page helpers. Pass and Fail result keys are
 * defined once for the whole class, and activeRun creates a run with bug defaults and makes it the
 * session's active run. The run's defaults carry over into bugs filed from results. The tests
 * check results set one at a time and in bulk, the totals and percentages, bug links and how
 * closed bugs are shown, reuse of bugs from an earlier run, tallies over nested steps, the case
 * version that was run, and copying, deactivating and deleting a run.
 */
package selroria.fts;

import com.other.BugStruct;
import com.other.ContextManager;
import com.other.Request;

import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TestRunsTest extends FtsTestBase
{
	@BeforeClass
	public static void results() throws Exception
	{
		Request req = session("admin", true);
		// The keys Pass and Fail have to exist before any test, because result parameters such as
		// TC<id>_Pass and bulkPass are built from them.
		page(req, "selroria.fts.AdminResult", "action", "add", "add", "1", "key", "Pass", "color", "green");
		page(req, "selroria.fts.AdminResult", "action", "add", "add", "1", "key", "Fail", "color", "red");
	}

	/** Creates run name with bug defaults and activates it in req's session. */
	static TestRun activeRun(Request req, String name) throws Exception
	{
		// The bug defaults are area Server, priority 1 and assignee tester.
		page(req, "selroria.fts.EditTestRun", "save", "1", "name", name, "area", "Server", "priority", "1", "assignedTo", "tester");
		// The new run's id is read back as a string from req.mCurrent, where the save put it.
		TestRun tr = tcm().getTestRun(Integer.parseInt((String)req.mCurrent.get("id")));
		page(req, "selroria.fts.TestRunDetail", "id", "" + tr.mId, "activate", "1");
		return tr;
	}

	@Test
	public void runShowsItsBugDefaultsAndIsNamedOnEveryPage() throws Exception
	{
		Request req = session("admin", true);
		String html = page(req, "selroria.fts.EditTestRun");
		// Priority 1 is offered with the label High.
		assertTrue(html.contains("<option value=\"Server\">") && html.contains("<option value=\"1\">High"));
		TestRun tr = activeRun(req, "R1");
		html = page(req, "selroria.fts.TestRunDetail", "id", "" + tr.mId);
		assertTrue(html.contains("Area:</td><td class=input colspan=1>Server"));
		assertTrue(html.contains("Priority:</td><td class=input colspan=1>High"));
		assertTrue(html.contains("Assigned To:</td><td class=input colspan=1>tester"));
		assertTrue(page(req, "selroria.fts.ProjectList").contains("Active Test Run</b>"));
		assertTrue(page(req, "selroria.fts.ProjectList").contains(">R1</A>"));
	}

	@Test
	public void resultsAreRecordedSummedAndTiedToBugs() throws Exception
	{
		Request req = session("admin", true);
		Module m = newModule(req, newProject(req, "Results").mId, "Results");
		Vector cases = newTestCases(req, m.mId, "c1", "c2", "c3", "c4", "c5");
		int[] ids = new int[5];
		for (int i = 0; i < 5; i++)
			ids[i] = ((TestCase)cases.elementAt(i)).mId;
		TestRun tr = activeRun(req, "Counting");
		String html = page(req, "selroria.fts.ModuleDetail", "id", "" + m.mId);
		// With a run active, each case gets result inputs named TC<id>_<key>, and the page has
		// bulk<key> buttons.
		assertTrue(html.contains("name=\"TC" + ids[0] + "_Pass\"") && html.contains("name=\"bulkFail\""));
		page(req, "selroria.fts.SetTestResults", "fromId", "" + m.mId, "TC" + ids[0] + "_Pass", "Pass", "comment" + ids[0], "");
		// resultAction<id>=new files a new bug for the failure using the run's defaults.
		page(req, "selroria.fts.SetTestResults", "fromId", "" + m.mId, "TC" + ids[1] + "_Fail", "Fail",
			"comment" + ids[1], "breaks", "resultAction" + ids[1], "new");
		// bulkPass applies Pass and bulkComment to every case whose check<id> is "on", here cases
		// 2 and 3.
		page(req, "selroria.fts.SetTestResults", "fromId", "" + m.mId, "bulkPass", "Pass", "bulkComment", "bulk",
			"check" + ids[2], "on", "check" + ids[3], "on");
		// Cases 0 to 3 have results and case 4 has none.
		assertEquals(4, tr.mTestResults.size());
		assertNull(tr.getTestResult(ids[4]));
		assertEquals("bulk", tr.getTestResult(ids[3]).mComments);
		String bugId = (String)tr.getTestResult(ids[1]).mBugIds.elementAt(0);
		// The bug id is kept as a string and parsed to a long to look it up.
		BugStruct bug = ContextManager.getBugManager(0).getBug(Long.parseLong(bugId));
		assertEquals("Server", bug.mArea);
		assertEquals("tester", bug.mCurrentAssignedTo);
		assertEquals(1, bug.mPriority);

		html = page(req, "selroria.fts.TestRunDetail", "id", "" + tr.mId);
		assertTrue(html.contains("Tests Run:</b></td><td>4"));
		// Three of the four results are Pass, giving 75.00%, and one is Fail, giving 25.00%.
		assertTrue(html.contains("<td>Pass</td><td>3</td><td>75.00%</td>"));
		assertTrue(html.contains("<td>Fail</td><td>1</td><td>25.00%</td>"));
		assertTrue(html.contains("page=com.other.ViewBug&bugId=" + bugId + "\">BUG-" + bugId));
		// BugHelper.isClosed treats status "Closed" as closed, and the link to a closed bug is
		// then struck through with <s>.
		bug.mCurrentStatus = "Closed";
		assertTrue(page(req, "selroria.fts.TestRunDetail", "id", "" + tr.mId).contains("<s><A HREF=\"/?CONTEXT=0&page=com.other.ViewBug&bugId=" + bugId));

		// RESULT_<key> changes the result of a case that already has one and replaces its comment.
		page(req, "selroria.fts.EditTestResult", "id", "" + ids[0], "RESULT_Fail", "Fail", "comment", "again");
		assertEquals("Fail", tr.getTestResult(ids[0]).mStatus);
		assertEquals("again", tr.getTestResult(ids[0]).mComments);
	}

	@Test
	public void laterResultIsTiedToTheEarlierBugs() throws Exception
	{
		Request req = session("admin", true);
		Module m = newModule(req, newProject(req, "Again").mId, "Again");
		int id = ((TestCase)newTestCases(req, m.mId, "flaky").elementAt(0)).mId;
		TestRun first = activeRun(req, "First");
		page(req, "selroria.fts.SetTestResults", "fromId", "" + m.mId, "TC" + id + "_Fail", "Fail", "resultAction" + id, "new");
		assertEquals(1, first.getTestResult(id).mBugIds.size());
		TestRun second = activeRun(req, "Second");
		// The failure in the first run already has a bug, so the second run offers "update", which
		// links the new result to the same bug ids.
		assertTrue(page(req, "selroria.fts.ModuleDetail", "id", "" + m.mId).contains("<option value=\"update\">"));
		page(req, "selroria.fts.SetTestResults", "fromId", "" + m.mId, "TC" + id + "_Fail", "Fail", "resultAction" + id, "update");
		assertEquals(first.getTestResult(id).mBugIds, second.getTestResult(id).mBugIds);
	}

	@Test
	public void parentCaseTalliesItsLeaves() throws Exception
	{
		Request req = session("admin", true);
		Module m = newModule(req, newProject(req, "Tally").mId, "Tally");
		TestCase parent = (TestCase)newTestCases(req, m.mId, "parent").elementAt(0);
		Vector steps = newTestCases(req, parent.mId, "s1", "s2", "s3");
		TestCase nested = (TestCase)steps.elementAt(2);
		Vector leaves = newTestCases(req, nested.mId, "s3a");
		TestRun tr = activeRun(req, "Tally run");
		// Two of the parent's three steps pass. The third step has a leaf of its own with no
		// result yet.
		for (int i = 0; i < 2; i++)
			page(req, "selroria.fts.SetTestResults", "fromId", "" + parent.mId, "TC" + ((TestCase)steps.elementAt(i)).mId + "_Pass", "Pass");
		assertTrue(page(req, "selroria.fts.ModuleDetail", "id", "" + m.mId).contains("Steps: 3, Pass: 2, Fail: 0"));
		// The parent does not pass while the nested step's leaf is still without a result.
		assertFalse(parent.pass(tr));
		page(req, "selroria.fts.SetTestResults", "fromId", "" + nested.mId, "TC" + ((TestCase)leaves.elementAt(0)).mId + "_Pass", "Pass");
		assertTrue(parent.pass(tr));
	}

	@Test
	public void resultShowsTheVersionThatWasRun() throws Exception
	{
		Request req = session("admin", true);
		Module m = newModule(req, newProject(req, "Versions").mId, "Versions");
		TestCase tc = (TestCase)newTestCases(req, m.mId, "old text <b>").elementAt(0);
		TestRun tr = activeRun(req, "Versions run");
		page(req, "selroria.fts.SetTestResults", "fromId", "" + m.mId, "TC" + tc.mId + "_Pass", "Pass", "comment" + tc.mId, "<i>done");
		// The pause makes the edit's time later than the result's, so the run can still tell which
		// version was run.
		Thread.sleep(5);
		page(req, "selroria.fts.EditTestCase", "save", "1", "id", "" + tc.mId, "longDescription", "new text");
		String html = page(req, "selroria.fts.TestRunDetail", "id", "" + tr.mId);
		// The run shows the old text escaped, linked with an entry parameter to that version, and
		// the document escapes the result comment.
		assertTrue(html.contains(tc.mId + ": old text") && !html.contains(tc.mId + ": new text"));
		assertTrue(html.contains("&id=" + tc.mId + "&entry="));
		assertTrue(html.contains(tc.mId + ": old text &lt;b&gt;</A>"));
		assertTrue(page(req, "selroria.fts.GenerateDocument", "id", "" + m.mId, "type", "module").contains("&lt;i&gt;done"));
	}

	@Test
	public void runIsCopiedDeactivatedAndDeleted() throws Exception
	{
		Request req = session("admin", true);
		TestRun tr = activeRun(req, "Original");
		// Copying fills the form with the original's name but an empty id, so the following save
		// creates a new run and the original stays.
		String html = page(req, "selroria.fts.EditTestRun", "copyTestRun", "1", "id", "" + tr.mId);
		assertTrue(html.contains("name=id value=\"\"") && html.contains("value=\"Original\""));
		page(req, "selroria.fts.EditTestRun", "save", "1", "id", "", "name", "Copy", "area", "Server");
		assertNotNull(tcm().getTestRun(tr.mId));
		assertEquals("Server", tcm().getTestRun(Integer.parseInt((String)req.mCurrent.get("id"))).mArea);
		// Deactivating clears the session's "testrun" entry, and the list no longer shows an
		// active run.
		assertTrue(page(req, "selroria.fts.DeactivateTestRun").contains("Deactivated: Test Run: Original"));
		assertNull(req.mLongTerm.get("testrun"));
		assertFalse(page(req, "selroria.fts.ProjectList").contains("Active Test Run"));
		// Runs are deleted through DeleteTestCase with type testrun, in two steps.
		page(req, "selroria.fts.DeleteTestCase", "id", "" + tr.mId, "type", "testrun");
		page(req, "selroria.fts.DeleteTestCase", "confirmed-delete", "1");
		assertNull(tcm().getTestRun(tr.mId));
	}
}
