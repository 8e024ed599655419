/*
 * Tests test sets, which limit a run to chosen modules and cases. Before each test the
 * enableTestSets property is turned on and a project is built with Login (l1, l2) and Search (s1),
 * and after each test the property is removed again. The tests cover building and showing a set
 * through TestSetOptions, how belonging spreads through a member's ancestors and descendants, how
 * excluding a case splits its ancestors, leaving out cases created after activation, and the
 * absence of set links when the property is off.
 */
package selroria.fts;

import com.other.ContextManager;
import com.other.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TestSetsTest extends FtsTestBase
{
	/**
	 * JUnit makes a new instance for each test, so every test gets its own admin session and its
	 * own tree.
	 */
	Request req = session("admin", true);
	Project p;
	Module login, search;
	Vector cases;

	@Before
	public void tree() throws Exception
	{
		ContextManager.getGlobalProperties(0).put("enableTestSets", "1");
		p = newProject(req, "Sets");
		login = newModule(req, p.mId, "Login");
		search = newModule(req, p.mId, "Search");
		cases = newTestCases(req, login.mId, "l1", "l2");
		newTestCases(req, search.mId, "s1");
	}

	@After
	public void off()
	{
		ContextManager.getGlobalProperties(0).remove("enableTestSets");
	}

	int id(int i)
	{
		return ((TestCase)cases.elementAt(i)).mId;
	}

	@Test
	public void setIsBuiltShownAndCompleted() throws Exception
	{
		TestRun tr = TestRunsTest.activeRun(req, "Set run");
		String html = page(req, "selroria.fts.ModuleDetail", "id", "" + login.mId);
		assertTrue(html.contains("action=add&id=" + login.mId + "\">Add to the test set: Module"));
		// Login is added to the set, and showSet limits the detail pages to the set, so the
		// project shows Login but not Search.
		page(req, "selroria.fts.TestSetOptions", "action", "add", "id", "" + login.mId);
		page(req, "selroria.fts.TestSetOptions", "action", "showSet");
		html = page(req, "selroria.fts.ProjectDetail", "id", "" + p.mId);
		assertTrue(html.contains(">Login<") && !html.contains(">Search<"));
		// Removing l2 from the set hides it on Login's page.
		page(req, "selroria.fts.TestSetOptions", "action", "remove", "id", "" + id(1));
		html = page(req, "selroria.fts.ModuleDetail", "id", "" + login.mId);
		assertTrue(html.contains("id=" + id(0) + "\"") && !html.contains("id=" + id(1) + "\""));
		page(req, "selroria.fts.SetTestResults", "fromId", "" + login.mId, "TC" + id(0) + "_Pass", "Pass");
		html = page(req, "selroria.fts.TestRunDetail", "id", "" + tr.mId);
		// Totals count only set members: one case, with one result, is 100% complete.
		assertTrue(html.contains("Total Tests:</b></td><td>1"));
		assertTrue(html.contains("Remaining: </b></td><td>0 ( 0.00% )"));
		assertTrue(html.contains("Complete:</b></td><td>1 ( 100.00% )"));
		// The run detail lists the module heading before its case.
		assertTrue(html.indexOf(">Module " + login.mId) < html.indexOf(id(0) + ": l1"));
	}

	@Test
	public void belongingRunsThroughAncestorsAndDescendants() throws Exception
	{
		// The run is built directly and never activated, so only mTestSet decides membership.
		TestRun tr = new TestRun();
		tr.mTestSet.addElement("" + login.mId);
		assertTrue(tr.belongsToTestSet(req, id(0)));
		// A member's descendants and ancestors belong, but a sibling module such as Search does
		// not.
		assertTrue(tr.belongsToTestSet(req, p.mId));
		assertFalse(tr.belongsToTestSet(req, search.mId));
		// Excluding l1 replaces Login by its remaining cases, [l2]. Login still belongs because l2
		// does.
		tr.excludeFromTestSet(req, id(0));
		assertEquals(Arrays.asList("" + id(1)), tr.mTestSet);
		assertFalse(tr.belongsToTestSet(req, id(0)));
		assertTrue(tr.belongsToTestSet(req, login.mId));
		tr.mTestSet.clear();
		tr.mTestSet.addElement("" + p.mId);
		// With the project as the member, excluding l1 expands it into Search and l2.
		tr.excludeFromTestSet(req, id(0));
		assertEquals(Arrays.asList("" + search.mId, "" + id(1)), tr.mTestSet);
	}

	@Test
	public void objectsCreatedAfterActivationAreLeftOut() throws Exception
	{
		TestRun tr = TestRunsTest.activeRun(req, "Late run");
		page(req, "selroria.fts.TestSetOptions", "action", "add", "id", "" + login.mId);
		Thread.sleep(5);
		// The third of the new cases is "late", created after the run was activated.
		int late = ((TestCase)newTestCases(req, login.mId, "l1", "l2", "late").elementAt(2)).mId;
		page(req, "selroria.fts.DeactivateTestRun");
		// Deactivating and activating again does not bring in the case created after the first
		// activation.
		page(req, "selroria.fts.TestRunDetail", "id", "" + tr.mId, "activate", "1");
		assertFalse(tr.belongsToTestSet(req, late));
		assertTrue(tr.belongsToTestSet(req, id(0)));
	}

	@Test
	public void noTestSetLinksWhenTheyAreOff() throws Exception
	{
		// Turning sets off inside the test means the @After call later removes a key that is
		// already gone.
		off();
		TestRunsTest.activeRun(req, "No sets");
		String html = page(req, "selroria.fts.ModuleDetail", "id", "" + login.mId);
		// The module heading uses the public id from getPublicId.
		assertTrue(html.contains("Module " + tcm().getPublicId(login.mId) + ": Login") && html.contains("l2"));
		assertFalse(html.contains("TestSetOptions"));
	}
}
