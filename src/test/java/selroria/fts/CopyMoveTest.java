/*
 * Exercises the copy and move pages: CopySource lists checkboxes named check<id>, CopyDestination
 * first takes the selection and then a copyTo target in a later request. The tests check that
 * copies are deep, with new ids and parents rewired, that moves relink parent and children, and
 * that a move into the moved module's own child, or an empty selection, is refused without
 * changing anything. The last test checks the copy form's buttons while a test run is active.
 */
package selroria.fts;

import com.other.Request;

import org.junit.Test;

import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class CopyMoveTest extends FtsTestBase
{
	@Test
	public void modulesAreCopiedDeeplyWithNewIds() throws Exception
	{
		Request req = session("admin", true);
		Project from = newProject(req, "From");
		Project to = newProject(req, "To");
		Module a = newModule(req, from.mId, "A");
		Module b = newModule(req, from.mId, "B");
		Module child = newModule(req, a.mId, "A child");
		TestCase tc = (TestCase)newTestCases(req, a.mId, "case").elementAt(0);
		newTestCases(req, tc.mId, "step");
		String html = page(req, "selroria.fts.CopySource", "parentId", "" + from.mId, "copyModule", "1");
		assertTrue(html.contains("name=check" + a.mId) && html.contains("name=check" + b.mId));
		// Submitting the checked items offers targets as copyTo links; the copy itself happens on
		// the next request, which carries only copyTo.
		html = page(req, "selroria.fts.CopyDestination", "check" + a.mId, "on", "check" + b.mId, "on", "copy", "Copy");
		assertTrue(html.contains("copyTo=" + to.mId));
		page(req, "selroria.fts.CopyDestination", "copyTo", "" + to.mId);
		assertEquals(2, to.mModules.size());
		// Element 0 is the copy of A, as the short description check confirms; both A and B were
		// copied, giving two modules.
		Module copy = tcm().getModule(Integer.parseInt((String)to.mModules.elementAt(0)));
		assertNotEquals(a.mId, copy.mId);
		assertEquals("A", copy.mShortDesc);
		assertEquals(to.mId, copy.mProjectId);
		// The copy reaches every level: A's child module, its test case and that case's step each
		// get a new id, and the copied case points to the copied module.
		Module childCopy = (Module)tcm().getModules(copy.mModules).elementAt(0);
		assertEquals("A child", childCopy.mShortDesc);
		assertNotEquals(child.mId, childCopy.mId);
		TestCase tcCopy = (TestCase)tcm().getTestCases(copy.mSubTestCases).elementAt(0);
		assertNotEquals(tc.mId, tcCopy.mId);
		assertEquals(copy.mId, tcCopy.mParentId);
		assertEquals("step", ((TestCase)tcm().getTestCases(tcCopy.mSubTestCases).elementAt(0)).mLongDesc);
		// Copying leaves the source tree as it was: two modules, one step, and the original
		// parent.
		assertEquals(2, from.mModules.size());
		assertEquals(1, tc.mSubTestCases.size());
		assertEquals(a.mId, tc.mParentId);
	}

	@Test
	public void testCaseIsMovedAndMovingIntoAChildIsRefused() throws Exception
	{
		Request req = session("admin", true);
		Project p = newProject(req, "Mover");
		Module a = newModule(req, p.mId, "A");
		Module b = newModule(req, p.mId, "B");
		Module aChild = newModule(req, a.mId, "A child");
		TestCase tc = (TestCase)newTestCases(req, a.mId, "travels").elementAt(0);
		page(req, "selroria.fts.CopySource", "parentId", "" + a.mId, "copyTestCase", "1");
		page(req, "selroria.fts.CopyDestination", "check" + tc.mId, "on", "move", "Move");
		page(req, "selroria.fts.CopyDestination", "copyTo", "" + b.mId);
		assertTrue(a.mSubTestCases.isEmpty());
		assertEquals("" + tc.mId, b.mSubTestCases.elementAt(0));
		assertEquals(b.mId, tc.mParentId);

		page(req, "selroria.fts.CopySource", "parentId", "" + p.mId, "copyModule", "1");
		page(req, "selroria.fts.CopyDestination", "check" + a.mId, "on", "move", "Move");
		// A is moved into its own child; the move must be refused, leaving A under the project and
		// the child without modules.
		String html = page(req, "selroria.fts.CopyDestination", "copyTo", "" + aChild.mId);
		assertTrue(html.contains("Cannot move source object to one of its children"));
		assertEquals(p.mId, a.mProjectId);
		assertTrue(aChild.mModules.isEmpty());
	}

	@Test
	public void nothingCheckedAsksForASelection() throws Exception
	{
		Request req = session("admin", true);
		Project p = newProject(req, "Empty choice");
		newModule(req, p.mId, "Lonely");
		page(req, "selroria.fts.CopySource", "parentId", "" + p.mId, "copyModule", "1");
		// With nothing checked, the page falls back to CopySource with a message.
		String html = page(req, "selroria.fts.CopyDestination", "copy", "Copy");
		assertTrue(html.contains("Select at least one item to copy or move."));
		assertEquals("selroria.fts.CopySource", req.mCurrent.get("page"));
		// Going straight to a target after an empty selection is refused too, and the project
		// keeps its single module.
		assertTrue(page(req, "selroria.fts.CopyDestination", "copyTo", "" + p.mId).contains("Select at least one item"));
		assertEquals(1, p.mModules.size());
	}

	@Test
	public void copyFormHoldsItsButtonsWhileARunIsActive() throws Exception
	{
		Request req = session("admin", true);
		Module m = newModule(req, newProject(req, "Busy").mId, "Busy");
		newTestCases(req, m.mId, "one", "two");
		page(req, "selroria.fts.EditTestRun", "save", "1", "name", "Run while copying");
		// The id set by the EditTestRun save is used to activate that run, so CopySource is
		// rendered while a run is active.
		page(req, "selroria.fts.TestRunDetail", "id", req.mCurrent.get("id"), "activate", "1");
		String html = page(req, "selroria.fts.CopySource", "parentId", "" + m.mId, "copyTestCase", "1");
		int formEnd = html.indexOf("</form>");
		int move = html.indexOf("name=move");
		// The move button must sit inside the form, before its first closing tag, and no
		// result-setting link may appear on the copy page.
		assertTrue(move >= 0 && move < formEnd);
		assertFalse(html.contains("SetTestResults"));
	}
}
