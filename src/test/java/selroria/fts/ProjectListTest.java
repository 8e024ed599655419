/*
 * Drives the project list pages through the inherited session and page helpers, and checks the
 * HTML each page call returns. The tests cover the default page for an admin, expanding and
 * collapsing the project tree, the error page for an incomplete request, the menu display setting,
 * and reading stored objects back after the manager instances are dropped. Each test reuses one
 * Request across several page calls, so state left by an earlier call, such as expanded nodes or
 * the menu setting, is what a later call is checked against.
 */
package selroria.fts;

import com.other.Request;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class ProjectListTest extends FtsTestBase
{
	@Test
	public void adminReachesTheProjectListWithEveryTextAsWords() throws Exception
	{
		String html = page(session("admin", true), "selroria.fts.Default");
		assertTrue(html, html.contains("value=\"New Project\""));
		assertTrue(html, html.contains("page=selroria.fts.AdminMenu\">Administration"));
		// With (?s) the dot also crosses line breaks, so the whole page is searched for a word
		// that starts with s or f, then FTS, then a capital letter, as in "sFTSTitle". One such
		// word fails the test, and the HTML is given as the failure message.
		assertFalse(html, html.matches("(?s).*\\b[sf]FTS[A-Z].*"));
	}

	@Test
	public void treeExpandsAndCollapses() throws Exception
	{
		Request req = session("admin", true);
		Project p = newProject(req, "Tree");
		Module m = newModule(req, p.mId, "Branch");
		newModule(req, m.mId, "Leaf");
		String html = page(req, "selroria.fts.ProjectList");
		// Before any expanding, the project's child module is not rendered in the list.
		assertFalse(html.contains(">Module " + m.mId + ": Branch"));
		// A plain expand opens only one level, so Branch appears but its child Leaf does not.
		html = page(req, "selroria.fts.Expander", "function", "expand", "id", "" + p.mId);
		assertTrue(html.contains(">Module " + m.mId + ": Branch"));
		assertFalse(html.contains(": Leaf"));
		html = page(req, "selroria.fts.Expander", "function", "collapse", "id", "" + p.mId);
		assertFalse(html.contains(": Branch"));
		// expandAll opens every level below the project, so both Branch and Leaf are listed;
		// collapseAll then hides both again.
		html = page(req, "selroria.fts.Expander", "function", "expandAll", "id", "" + p.mId);
		assertTrue(html.contains(": Branch") && html.contains(": Leaf"));
		html = page(req, "selroria.fts.Expander", "function", "collapseAll", "id", "" + p.mId);
		assertFalse(html.contains(": Branch"));
		assertFalse(html.contains(": Leaf"));
	}

	@Test
	public void badExpanderRequestShowsTheErrorPage() throws Exception
	{
		Request req = session("admin", true);
		// The function parameter is left out, and the outcome is read from the "page" entry of
		// req.mCurrent rather than from the returned HTML.
		page(req, "selroria.fts.Expander", "id", "1");
		assertEquals("com.other.error", req.mCurrent.get("page"));
	}

	@Test
	public void menuStaysAsMenuToggleSetIt() throws Exception
	{
		Request req = session("admin", true);
		assertTrue(page(req, "selroria.fts.ProjectList").contains("id=ftsMenu style=\"display: block\""));
		// The setting made by MenuToggle must last for the later ProjectList call on the same
		// Request, which then renders the menu hidden and shows the down arrow image.
		page(req, "selroria.fts.MenuToggle", "display", "none");
		String html = page(req, "selroria.fts.ProjectList");
		assertTrue(html.contains("id=ftsMenu style=\"display: none\""));
		assertTrue(html.contains("com/other/down_black.gif"));
	}

	@Test
	public void storedObjectsOutliveARestart() throws Exception
	{
		Request req = session("admin", true);
		Project p = newProject(req, "Kept");
		newTestCases(req, newModule(req, p.mId, "Kept module").mId, "kept case");
		// Clearing TestCaseManager.sInstances drops the cached managers, so the lookups below
		// check what was stored before the clear, not objects still held in memory.
		TestCaseManager.sInstances.clear();
		Project reloaded = tcm().getProject(p.mId);
		assertNotNull(reloaded);
		// getModules takes the project's module id list, and the single module created above is
		// element 0.
		Module m = (Module)tcm().getModules(reloaded.getModules()).elementAt(0);
		assertEquals("Kept module", m.mShortDesc);
		assertEquals("kept case", ((TestCase)tcm().getTestCases(m.mSubTestCases).elementAt(0)).mLongDesc);
	}
}
