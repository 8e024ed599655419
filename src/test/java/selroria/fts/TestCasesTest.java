/*
 * Tests test case editing through the page helpers. It covers saving several rows at once, the
 * history of edited versions, three text import formats, the demo cap on the number of test cases,
 * previous and next links, and confirmed deletion of a step. Cases created under a module are test
 * cases, and cases created under another case are steps. The module helper gives each test its own
 * project and module.
 */
package selroria.fts;

import com.other.Request;

import org.junit.Test;

import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TestCasesTest extends FtsTestBase
{
	/**
	 * Creates a new project and a module under it, both given the same name.
	 */
	static Module module(Request req, String name) throws Exception
	{
		return newModule(req, newProject(req, name).mId, name);
	}

	@Test
	public void manyAreCreatedInOneSaveAndBlankRowsSkipped() throws Exception
	{
		Request req = session("admin", true);
		Module m = module(req, "Multi");
		// The empty multi-row form offers at least ten description rows.
		assertTrue(page(req, "selroria.fts.NewMultiTestCase", "parentId", "" + m.mId).contains("name=\"longDescription10\""));
		// The blank middle row is skipped, so two cases are saved, and they keep the order of
		// their rows.
		Vector cases = newTestCases(req, m.mId, "first", "", "third");
		assertEquals(2, cases.size());
		assertEquals("third", ((TestCase)cases.elementAt(1)).mLongDesc);
		assertEquals("expected third", ((TestCase)cases.elementAt(1)).mExpectedResult);
		// A case created under a test case's id is a step.
		Vector steps = newTestCases(req, ((TestCase)cases.elementAt(0)).mId, "step");
		assertTrue(((TestCase)steps.elementAt(0)).isTestStep());
	}

	@Test
	public void editsAreKeptAsHistory() throws Exception
	{
		Request req = session("admin", true);
		TestCase tc = (TestCase)newTestCases(req, module(req, "History").mId, "v1").elementAt(0);
		page(req, "selroria.fts.EditTestCase", "save", "1", "id", "" + tc.mId, "longDescription", "v2", "expectedResult", "e2");
		// The pause gives each saved version its own millisecond creation time, which the entry
		// parameter below uses to pick a version.
		Thread.sleep(5);
		String html = page(req, "selroria.fts.EditTestCase", "save", "1", "id", "" + tc.mId, "longDescription", "v3", "expectedResult", "e3");
		assertTrue(html.contains(">v3<"));
		html = page(req, "selroria.fts.ViewHistory", "id", "" + tc.mId);
		// The history page lists the earlier versions v1 and v2 but not the current text v3.
		assertTrue(html.contains(">v1<") && html.contains(">v2<") && !html.contains(">v3<"));
		long first = ((TestCase)tc.mHistory.elementAt(0)).mCreateDate.getTime();
		// entry is the getTime() of a stored version, so the detail page shows v1 as of that time
		// and links back to the current details.
		html = page(req, "selroria.fts.TestCaseDetail", "id", "" + tc.mId, "entry", "" + first);
		assertTrue(html.contains(">v1<") && !html.contains(">v3<") && html.contains("Test Case Details as of"));
		assertTrue(html.contains("&page=selroria.fts.TestCaseDetail&id=" + tc.mId + "\">View Current Details"));
	}

	@Test
	public void importReadsEachFormatWithItsTrailingText() throws Exception
	{
		Request req = session("admin", true);
		Module m = module(req, "Import");
		// Format 1 takes each non-blank line as a case. Format 2 joins lines until a blank line,
		// so "a1\na2" gives "a1a2". Format 3 pairs a description line with an expected result
		// line, as "a"/"ea", and the last "c" stands alone. Each text ends without a newline.
		String[] texts = {"a\n\nb\nc", "a1\na2\n\nb\n\nc", "a\nea\nb\neb\nc"};
		String[] firsts = {"a", "a1a2", "a"};
		for (int f = 0; f < 3; f++)
		{
			// Emptying the module's list lets each round count only its own three imports.
			m.mSubTestCases.clear();
			page(req, "selroria.fts.AutoImport", "save", "1", "parentId", "" + m.mId, "dataFormat", "" + (f + 1), "text", texts[f]);
			Vector cases = tcm().getTestCases(m.mSubTestCases);
			assertEquals(3, cases.size());
			assertEquals(firsts[f], ((TestCase)cases.elementAt(0)).mLongDesc);
			assertEquals("c", ((TestCase)cases.elementAt(2)).mLongDesc);
			// The importing session's user is recorded as the creator.
			assertEquals("admin", ((TestCase)cases.elementAt(2)).mCreatedBy);
		}
		assertEquals("selroria.fts.ModuleDetail", req.mCurrent.get("page"));
		TestCase imported = (TestCase)tcm().getTestCases(m.mSubTestCases).elementAt(0);
		// After the last round, format 3, the first case carries "ea" as its expected result.
		assertEquals("ea", imported.mExpectedResult);
		long entry = ((TestCase)imported.mHistory.elementAt(0)).mCreateDate.getTime();
		assertTrue(page(req, "selroria.fts.TestCaseDetail", "id", "" + imported.mId, "entry", "" + entry).contains("Test Case Details as of"));
	}

	@Test
	public void demoLimitStopsABatch() throws Exception
	{
		Request req = session("admin", true);
		Module m = module(req, "Limit");
		Vector fillers = new Vector();
		try
		{
			// Fills the manager with bare cases until one slot below TEST_CASE_LIMIT is left.
			while (tcm().mTestCases.size() < TestCaseManager.TEST_CASE_LIMIT - 1)
			{
				TestCase filler = new TestCase();
				// Gives each filler its own negative id, -1000, -1001 and so on.
				filler.mId = -1000 - fillers.size();
				tcm().addTestCase(filler);
				fillers.addElement(filler);
			}
			// Of the two rows only "fits" is saved, and the page reports the cap.
			String html = page(req, "selroria.fts.NewMultiTestCase", "save", "1", "parentId", "" + m.mId,
				"longDescription1", "fits", "longDescription2", "too many");
			assertTrue(html.contains("This demo allows at most"));
			assertEquals(1, m.mSubTestCases.size());
			// At the cap an import adds nothing, its form shows the cap message, and a new case
			// saved without an id is refused as well.
			page(req, "selroria.fts.AutoImport", "save", "1", "parentId", "" + m.mId, "dataFormat", "1", "text", "x");
			assertEquals(1, m.mSubTestCases.size());
			assertTrue(page(req, "selroria.fts.AutoImport", "parentId", "" + m.mId).contains("This demo allows at most"));
			page(req, "selroria.fts.EditTestCase", "save", "1", "parentId", "" + m.mId, "longDescription", "no id");
			assertEquals(1, m.mSubTestCases.size());
		}
		finally
		{
			// Removes the fillers so later tests that share the manager are not blocked by the
			// cap.
			for (int i = 0; i < fillers.size(); i++)
				tcm().removeTestCase(((TestCase)fillers.elementAt(i)).mId);
		}
	}

	@Test
	public void detailLinksToPreviousAndNext() throws Exception
	{
		Request req = session("admin", true);
		Vector cases = newTestCases(req, module(req, "Walk").mId, "one", "two", "three");
		String html = page(req, "selroria.fts.TestCaseDetail", "id", "" + ((TestCase)cases.elementAt(1)).mId);
		// The middle case of three links back to the first and on to the third.
		assertTrue(html.contains("id=" + ((TestCase)cases.elementAt(0)).mId + "\">&lt; Previous Test Case"));
		assertTrue(html.contains("id=" + ((TestCase)cases.elementAt(2)).mId + "\">Next Test Case &gt;"));
		// The heading uses the public id from getPublicId, not mId.
		assertTrue(html.contains("&gt; Test Case " + tcm().getPublicId(((TestCase)cases.elementAt(1)).mId) + ": two"));
	}

	@Test
	public void stepIsDeletedAfterConfirming() throws Exception
	{
		Request req = session("admin", true);
		TestCase tc = (TestCase)newTestCases(req, module(req, "Steps").mId, "case").elementAt(0);
		TestCase step = (TestCase)newTestCases(req, tc.mId, "step").elementAt(0);
		// In the confirmation the step is named "TS " followed by its mId.
		assertTrue(page(req, "selroria.fts.DeleteTestCase", "id", "" + step.mId, "type", "testcase").contains("TS " + step.mId));
		page(req, "selroria.fts.DeleteTestCase", "confirmed-delete", "1");
		assertNull(tcm().getTestCase(step.mId));
		// Deleting the step also takes it out of its parent's sub-case list, and the parent's page
		// no longer shows it.
		assertTrue(tc.mSubTestCases.isEmpty());
		assertFalse(page(req, "selroria.fts.TestCaseDetail", "id", "" + tc.mId).contains("TS " + step.mId));
	}
}
