/*
 * Exercises projects and modules through their pages: renaming a project, nesting modules and the
 * detail page buttons, reordering children with its bounds and permissions, the detail redirector,
 * confirmed cascading deletion, document generation and a read-only user. Most tests build their
 * own project under one admin Request and read results either from the returned HTML or from the
 * objects through tcm(). Global properties of context 0 that a test changes are put back in a
 * finally block, because those properties are shared by every test that runs after it.
 */
package selroria.fts;

import com.other.ContextManager;
import com.other.Request;

import org.junit.Test;

import java.util.Arrays;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ProjectsModulesTest extends FtsTestBase
{
	@Test
	public void projectIsCreatedRenamedAndShown() throws Exception
	{
		Request req = session("admin", true);
		Project p = newProject(req, "Alpha");
		// Passing save with an existing id renames that project instead of creating a new one.
		String html = page(req, "selroria.fts.NewProject", "save", "1", "id", "" + p.mId, "projectName", "Alpha 2");
		assertEquals("Alpha 2", tcm().getProject(p.mId).mProjectName);
		// The history is read from p itself, so the rename must have changed the very object the
		// manager returns; one rename leaves two history entries.
		assertEquals(2, p.mHistory.size());
		assertTrue(html.contains("Project: Alpha 2"));
		assertTrue(page(req, "selroria.fts.NewProject", "id", "" + p.mId).contains("value=\"Alpha 2\""));
		// An id with no project still renders the edit form instead of an error.
		assertTrue(page(req, "selroria.fts.NewProject", "id", "999999").contains("Edit Project"));
	}

	@Test
	public void modulesNestAndShowTheirButtons() throws Exception
	{
		Request req = session("admin", true);
		Project p = newProject(req, "Nest");
		Module login = newModule(req, p.mId, "Login");
		Module errors = newModule(req, login.mId, "Errors");
		// Child lists hold ids as strings. The project lists only its direct child Login, and
		// Errors sits in Login's list.
		assertEquals(Arrays.asList("" + login.mId), p.mModules);
		assertEquals(Arrays.asList("" + errors.mId), login.mModules);
		page(req, "selroria.fts.EditModule", "save", "1", "id", "" + errors.mId, "shortDesc", "Errors 2");
		assertEquals("Errors 2", errors.mShortDesc);
		String html = page(req, "selroria.fts.ModuleDetail", "id", "" + login.mId);
		assertTrue(html.contains("Errors 2") && html.contains("value=\"New Child Module\""));
		// The unknown id is echoed back HTML-escaped, so "<b>x" shows up as "&lt;b&gt;x".
		assertTrue(page(req, "selroria.fts.ModuleDetail", "id", "<b>x").contains("Error finding id: &lt;b&gt;x"));
		// With disableModulesAsChildren set, the New Child Module button is gone, but existing
		// child modules are still listed and a childless module gets no "no child modules" text.
		ContextManager.getGlobalProperties(0).put("disableModulesAsChildren", "1");
		try
		{
			html = page(req, "selroria.fts.ModuleDetail", "id", "" + login.mId);
			assertFalse(html.contains("New Child Module"));
			assertTrue(html.contains("Errors 2"));
			assertFalse(page(req, "selroria.fts.ModuleDetail", "id", "" + errors.mId).contains("This module has no child modules"));
		}
		finally
		{
			ContextManager.getGlobalProperties(0).remove("disableModulesAsChildren");
		}
	}

	@Test
	public void reorderStopsAtTheEndsOfTheList() throws Exception
	{
		Request req = session("admin", true);
		Project p = newProject(req, "Order");
		// The three modules are appended in creation order, giving [a, b, c].
		String a = "" + newModule(req, p.mId, "A").mId, b = "" + newModule(req, p.mId, "B").mId, c = "" + newModule(req, p.mId, "C").mId;
		// TOP moves c from last to first: [a, b, c] becomes [c, a, b]. UP on the first entry then
		// changes nothing.
		page(req, "selroria.fts.ReorderData", "parentId", "" + p.mId, "childId", c, "action", "TOP");
		assertEquals(Arrays.asList(c, a, b), p.mModules);
		page(req, "selroria.fts.ReorderData", "parentId", "" + p.mId, "childId", c, "action", "UP");
		assertEquals(Arrays.asList(c, a, b), p.mModules);
		// BOTTOM turns [c, a, b] into [c, b, a]. DOWN on the last entry then changes nothing, and
		// the reply is the project's detail page.
		page(req, "selroria.fts.ReorderData", "parentId", "" + p.mId, "childId", a, "action", "BOTTOM");
		assertEquals(Arrays.asList(c, b, a), p.mModules);
		String html = page(req, "selroria.fts.ReorderData", "parentId", "" + p.mId, "childId", a, "action", "DOWN");
		assertEquals(Arrays.asList(c, b, a), p.mModules);
		assertTrue(html.contains("Project: Order"));
		Vector cases = newTestCases(req, Integer.parseInt(b), "one", "two");
		String one = "" + ((TestCase)cases.elementAt(0)).mId;
		// Test cases reorder within their module the same way. DOWN turns [one, two] into [two,
		// one], so one ends up last.
		page(req, "selroria.fts.ReorderData", "parentId", b, "childId", one, "action", "DOWN");
		assertEquals(one, tcm().getModule(Integer.parseInt(b)).mSubTestCases.lastElement());
		// testSpecDefaultType TESTER gives the non-admin session enough rights to reorder. DOWN on
		// c turns [c, b, a] into [b, c, a].
		ContextManager.getGlobalProperties(0).put("testSpecDefaultType", "TESTER");
		try
		{
			page(session("tester", false), "selroria.fts.ReorderData", "parentId", "" + p.mId, "childId", c, "action", "DOWN");
			assertEquals(Arrays.asList(b, c, a), p.mModules);
		}
		finally
		{
			ContextManager.getGlobalProperties(0).remove("testSpecDefaultType");
		}
	}

	@Test
	public void detailRedirectorOpensTheObjectsPage() throws Exception
	{
		Request req = session("admin", true);
		Module m = newModule(req, newProject(req, "Redirect").mId, "Target");
		// For a module id the redirector sets the current page to ModuleDetail; the returned HTML
		// is not checked.
		page(req, "selroria.fts.DetailRedirector", "id", "" + m.mId);
		assertEquals("selroria.fts.ModuleDetail", req.mCurrent.get("page"));
	}

	/**
	 * The timeout fails the test instead of letting it hang if the recursive deletion never
	 * finishes.
	 */
	@Test(timeout = 20000)
	public void deletionIsConfirmedAndTakesEverythingBelow() throws Exception
	{
		Request req = session("admin", true);
		Project p = newProject(req, "Doomed");
		Module m = newModule(req, p.mId, "Outer");
		Module inner = newModule(req, m.mId, "Inner");
		TestCase tc = (TestCase)newTestCases(req, inner.mId, "case", "lost").elementAt(0);
		// children that their parents still list, whose objects are gone
		tcm().removeTestCase(((TestCase)newTestCases(req, tc.mId, "lost step").elementAt(0)).mId);
		// This removes the second case, "lost", while inner still lists it at index 1, so deletion
		// has to get past ids whose objects are gone.
		tcm().removeTestCase(Integer.parseInt((String)inner.mSubTestCases.elementAt(1)));
		// The first call only asks for confirmation, naming the module and linking with
		// confirmed-delete=1.
		String html = page(req, "selroria.fts.DeleteTestCase", "id", "" + m.mId, "type", "module");
		assertTrue(html.contains("Outer") && html.contains("confirmed-delete=1"));
		// A call without parameters deletes nothing.
		page(req, "selroria.fts.DeleteTestCase");
		assertNotNull(tcm().getModule(m.mId));
		page(req, "selroria.fts.DeleteTestCase", "id", "" + m.mId, "type", "module");
		// Only confirmed-delete is passed, so the id and type come from the request just before
		// it. The module, its child module and the cases below them all go, the project's list is
		// emptied, and the project page is shown.
		html = page(req, "selroria.fts.DeleteTestCase", "confirmed-delete", "1");
		assertNull(tcm().getModule(m.mId));
		assertNull(tcm().getModule(inner.mId));
		assertNull(tcm().getTestCase(tc.mId));
		assertTrue(p.mModules.isEmpty());
		assertTrue(html.contains("Project: Doomed"));
	}

	@Test
	public void documentIsGeneratedInColumnsAndRows() throws Exception
	{
		Request req = session("admin", true);
		Project p = newProject(req, "Doc");
		Module m = newModule(req, p.mId, "Chapter");
		TestCase tc = (TestCase)newTestCases(req, m.mId, "Press <b>").elementAt(0);
		newTestCases(req, tc.mId, "Step in doc");
		// The project document escapes the case text, includes steps, and uses an Expected Result
		// column by default.
		String html = page(req, "selroria.fts.GenerateDocument", "id", "" + p.mId, "type", "project");
		assertTrue(html.contains("Chapter") && html.contains("Press &lt;b&gt;") && html.contains("Step in doc"));
		assertTrue(html.contains("<b>Expected Result</b>"));
		// rowFormat=1 lays the same content out in rows under a Details heading.
		html = page(req, "selroria.fts.GenerateDocument", "id", "" + m.mId, "type", "module", "rowFormat", "1");
		assertTrue(html.contains("<b>Details</b>") && html.contains("Step in doc"));
	}

	@Test
	public void readOnlyUsersGetNoChangingButtons() throws Exception
	{
		// The project is made with the admin session before READONLY becomes the default type for
		// sessions that are not admin.
		Project p = newProject(session("admin", true), "Look");
		ContextManager.getGlobalProperties(0).put("testSpecDefaultType", "READONLY");
		try
		{
			Request req = session("reader", false);
			String html = page(req, "selroria.fts.ProjectDetail", "id", "" + p.mId);
			assertTrue(html.contains("Project: Look"));
			assertFalse(html.contains("New Module") || html.contains("Edit Project") || html.contains("Delete Project"));
			// A save attempt by the reader is sent to the error page.
			page(req, "selroria.fts.NewProject", "save", "1", "projectName", "Sneaky");
			assertEquals("com.other.error", req.mCurrent.get("page"));
			Request admin = session("admin", true);
			page(admin, "selroria.fts.EditTestRun", "save", "1", "name", "Watched");
			// After a save, EditTestRun leaves the new run's id as a string under "id" in the
			// admin's mCurrent.
			TestRun tr = tcm().getTestRun(Integer.parseInt((String)admin.mCurrent.get("id")));
			// The reader's activate request neither sets the session's test run nor stamps the
			// run's activation date.
			page(req, "selroria.fts.TestRunDetail", "id", "" + tr.mId, "activate", "1");
			assertNull(req.mLongTerm.get("testrun"));
			assertNull(tr.mLastActivationDate);
		}
		finally
		{
			ContextManager.getGlobalProperties(0).remove("testSpecDefaultType");
		}
	}
}
