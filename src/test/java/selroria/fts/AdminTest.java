/*
 * Drives the administration pages through page() as an admin and as plain users and checks their
 * effects on the shared context 0. The tests cover access refusal, general options applied to
 * other sessions, the TESTER role, result entries, custom fields with their value checks, and
 * attachments that are archived on delete. Tests that change global properties undo it in a
 * finally block, because every test shares the same context and data folder.
 */
package selroria.fts;

import com.other.AttachmentDescriptor;
import com.other.ContextManager;
import com.other.DropdownHashtable;
import com.other.Request;

import org.junit.Test;

import java.io.File;
import java.util.Hashtable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AdminTest extends FtsTestBase
{
	@Test
	public void adminPagesRefuseOtherUsers() throws Exception
	{
		// An admin's menu links to the custom field page, while a plain user gets the permission
		// message on each admin page.
		assertTrue(page(session("admin", true), "selroria.fts.AdminMenu").contains("page=selroria.fts.AdminCustomField"));
		String[] pages = {"AdminMenu", "AdminGeneralOptions", "AdminResult", "AdminCustomField"};
		for (int i = 0; i < pages.length; i++)
			assertTrue(pages[i], page(session("user", false), "selroria.fts." + pages[i]).contains("You do not have permission"));
	}

	@Test
	public void generalOptionsTakeEffectAtOnce() throws Exception
	{
		Request admin = session("admin", true);
		Request user = session("user", false);
		try
		{
			// The option is saved once with disableModulesAsChildren set; the second submit at 374
			// leaves it out, and 376 shows that an option missing from a submit is removed.
			page(admin, "selroria.fts.AdminGeneralOptions", "Submit", "1", "testSpecDefaultType", "TESTER", "disableModulesAsChildren", "on");
			assertEquals("TESTER", TestCaseManager.getTestSpecType(user));
			assertTrue(page(admin, "selroria.fts.AdminGeneralOptions").contains("<option value=TESTER selected"));
			page(admin, "selroria.fts.AdminGeneralOptions", "Submit", "1", "testSpecDefaultType", "NOACCESS");
			assertTrue(page(user, "selroria.fts.ProjectList").contains("You do not have permission"));
			assertNull(ContextManager.getGlobalProperties(0).get("disableModulesAsChildren"));
		}
		finally
		{
			// Restoring NORMAL keeps later tests from running under NOACCESS.
			page(admin, "selroria.fts.AdminGeneralOptions", "Submit", "1", "testSpecDefaultType", "NORMAL");
		}
	}

	@Test
	public void testersRecordResultsButChangeNothing() throws Exception
	{
		Request admin = session("admin", true);
		Module m = newModule(admin, newProject(admin, "Testers").mId, "Testers");
		int id = ((TestCase)newTestCases(admin, m.mId, "check").elementAt(0)).mId;
		// TESTER is set directly in the global properties rather than through the options page,
		// and removed again in finally.
		ContextManager.getGlobalProperties(0).put("testSpecDefaultType", "TESTER");
		try
		{
			Request tester = session("tester", false);
			String html = page(tester, "selroria.fts.ModuleDetail", "id", "" + m.mId);
			assertTrue(html.contains("Module " + tcm().getPublicId(m.mId) + ": Testers") && html.contains("check"));
			assertFalse(html.contains("New Test Cases") || html.contains("Edit Module") || html.contains("EditTestCase"));
			page(tester, "selroria.fts.EditTestCase", "save", "1", "id", "" + id, "longDescription", "changed");
			// A tester's save on EditTestCase is routed to the error page, and 402 confirms the
			// description kept its original value.
			assertEquals("com.other.error", tester.mCurrent.get("page"));
			TestRun tr = TestRunsTest.activeRun(tester, "Tester run");
			page(tester, "selroria.fts.SetTestResults", "fromId", "" + m.mId, "TC" + id + "_Pass", "Pass");
			assertEquals("Pass", tr.getTestResult(id).mStatus);
			assertEquals("check", tcm().getTestCase(id).mLongDesc);
		}
		finally
		{
			ContextManager.getGlobalProperties(0).remove("testSpecDefaultType");
		}
	}

	@Test
	public void resultsAreAddedSortedAndNeverBlank() throws Exception
	{
		Request req = session("admin", true);
		// Zeta is added first with a sortOrder of 2; the blank key of spaces that follows is
		// refused with an error and adds no empty entry.
		page(req, "selroria.fts.AdminResult", "action", "add", "add", "1", "key", "Zeta", "color", "blue", "sortOrder", "2");
		String html = page(req, "selroria.fts.AdminResult", "action", "add", "add", "1", "key", "  ", "color", "red");
		assertTrue(html.contains("Error: Entry cannot be blank"));
		assertFalse(AdminResult.getResults(0).contains(""));
		page(req, "selroria.fts.AdminResult", "action", "add", "add", "1", "key", "Alpha", "color", "red");
		// page() is called twice here, each time clearing mCurrent and rendering afresh; without a
		// sortOrder parameter Zeta, the first one added, is listed before Alpha.
		assertTrue(page(req, "selroria.fts.AdminResult").indexOf(">Zeta<") < page(req, "selroria.fts.AdminResult").indexOf(">Alpha<"));
		// Passing a sortOrder of 1 turns the listing around, so Alpha is listed before Zeta.
		html = page(req, "selroria.fts.AdminResult", "sortOrder", "1");
		assertTrue(html.indexOf(">Alpha<") < html.indexOf(">Zeta<"));
		assertTrue(page(req, "selroria.fts.AdminResult", "action", "edit", "key", "Zeta").contains("name=color value=\"blue\""));
		page(req, "selroria.fts.AdminResult", "action", "delete", "key", "Zeta");
		page(req, "selroria.fts.AdminResult", "action", "delete", "key", "Alpha");
		assertFalse(AdminResult.getResults(0).contains("Zeta"));
	}

	@Test
	public void customFieldsShowWhereTheyApplyAndCheckTheirValues() throws Exception
	{
		Request req = session("admin", true);
		// Each field applies to one kind of object: Severity has a list of values and applies to
		// test cases, Due applies to projects and Hours to modules.
		page(req, "selroria.fts.AdminCustomField", "action", "add", "add", "1", "key", "Severity", "type", "2", "list", "High\nLow", "applyTo", "testcase");
		page(req, "selroria.fts.AdminCustomField", "action", "add", "add", "1", "key", "Due", "type", "5", "applyTo", "project");
		page(req, "selroria.fts.AdminCustomField", "action", "add", "add", "1", "key", "Hours", "type", "4", "applyTo", "module");
		CustomField due = tcm().getCustomField("Due"), hours = tcm().getCustomField("Hours");
		assertTrue(page(req, "selroria.fts.NewProject").contains("name=\"field" + due.mId + "\""));
		assertFalse(page(req, "selroria.fts.NewProject").contains("Severity"));
		Project p = newProject(req, "Fields");
		assertFalse(page(req, "selroria.fts.EditModule", "projectId", "" + p.mId).contains("Due"));
		// An impossible month and day for Due must be refused with a message and leave the
		// project's field unset; the valid date saved next is shown on the detail page.
		String html = page(req, "selroria.fts.NewProject", "save", "1", "id", "" + p.mId, "projectName", "Fields", "field" + due.mId, "2026-13-45");
		assertTrue(html.contains("Due: not a date"));
		assertNull(p.getCustomField(due));
		page(req, "selroria.fts.NewProject", "save", "1", "id", "" + p.mId, "projectName", "Fields", "field" + due.mId, "2026-12-31");
		assertTrue(page(req, "selroria.fts.ProjectDetail", "id", "" + p.mId).contains("Due:</td><td class=input>2026-12-31"));
		// A non-numeric Hours must be refused and must create no module under the project.
		html = page(req, "selroria.fts.EditModule", "save", "1", "projectId", "" + p.mId, "shortDesc", "m", "field" + hours.mId, "lots");
		assertTrue(html.contains("Hours: not a number"));
		assertTrue(p.mModules.isEmpty());

		// Opening Severity for editing makes the next add replace it, as the names check shows:
		// Impact takes Severity's place rather than joining it.
		page(req, "selroria.fts.AdminCustomField", "action", "edit", "key", "Severity");
		page(req, "selroria.fts.AdminCustomField", "action", "add", "add", "1", "key", "Impact", "type", "2", "list", "High\nLow", "applyTo", "testcase");
		Hashtable names = ContextManager.getConfigInfo(0).getHashtable("customfield");
		assertTrue(names.containsKey("Impact") && !names.containsKey("Severity"));
		TestCase tc = (TestCase)newTestCases(req, newModule(req, p.mId, "m").mId, "c").elementAt(0);
		assertTrue(page(req, "selroria.fts.EditTestCase", "id", "" + tc.mId).contains("Impact:"));
		page(req, "selroria.fts.AdminCustomField", "action", "delete", "key", "Impact");
		assertFalse(page(req, "selroria.fts.EditTestCase", "id", "" + tc.mId).contains("Impact:"));
		page(req, "selroria.fts.AdminCustomField", "action", "delete", "key", "Due");
		page(req, "selroria.fts.AdminCustomField", "action", "delete", "key", "Hours");
	}

	@Test
	public void attachmentIsKeptShownAndArchived() throws Exception
	{
		Request req = session("admin", true);
		AttachmentDescriptor upload = new AttachmentDescriptor();
		upload.mName = "notes.bin";
		// The last byte, 255 cast to byte, is a value outside ASCII, so the comparison at 472
		// checks that raw bytes come back unchanged.
		upload.mData = new byte[] {0, 1, 2, (byte)255};
		page(req, "selroria.fts.NewProject", "save", "1", "projectName", "Attached", "attachment_1", upload);
		Project p = tcm().getProject(Integer.parseInt((String)req.mCurrent.get("id")));
		// The attachment key is id/name, and its slash is URL-encoded as %2F in the link.
		assertTrue(page(req, "selroria.fts.ProjectDetail", "id", "" + p.mId).contains("attachment=" + p.mId + "%2Fnotes.bin\">notes.bin"));
		page(req, "selroria.fts.TestSpecViewAttachment", "attachment", p.mId + "/notes.bin");
		assertArrayEquals(upload.mData, ((AttachmentDescriptor)req.mCurrent.get("viewAttachment")).mData);
		// Deleting takes two requests; the confirming one carries no id, so the project chosen by
		// the first must be held in req's session between them.
		page(req, "selroria.fts.DeleteTestCase", "id", "" + p.mId, "type", "project");
		page(req, "selroria.fts.DeleteTestCase", "confirmed-delete", "1");
		assertTrue(tcm().getAttachments(p.mId).isEmpty());
		// Deleting the project empties its attachment list but keeps the file under
		// attachments/archive/<id>/ in the data folder.
		assertTrue(new File(tcm().mFolder, "attachments/archive/" + p.mId + "/notes.bin").exists());
	}
}
