/*
 * Serves the test run form. On save, the submitted values go into a fresh TestRun that update
 * merges into the stored run or a new one; a new run gets an id and this context, and the run is
 * put in the manager's table, stored, given its uploads and shown in TestRunDetail. Otherwise, or
 * when saving throws, the form gets the run's values, dropdowns preset to them, custom field rows
 * and attachment rows.
 */
package selroria.fts;

import com.other.Action;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Request;
import com.other.SubmitBug;

import java.util.Date;

/**
 * Creates a test run, edits one (id) or starts a new one from a copy (copyTestRun=1&id): its name,
 * custom fields (prefix trfield), attachments and the defaults of the bugs filed from it.
 */
public class EditTestRun implements Action
{
	public void process(Request req)
	{
		if (TestCaseManager.checkNoAccess(req))
			return;
		TestCaseManager tcm = TestCaseManager.getInstance(req);
		if (req.mCurrent.get("save") != null)
		{
			try
			{
				int prompts = SubmitBug.checkAttachmentPrompts(req, ContextManager.getGlobalProperties(req));
				TestRun root = new TestRun();
				if (req.getAttribute("id").length() > 0)
					root = tcm.getTestRun(Integer.parseInt(req.getAttribute("id")));
				TestRun tr = new TestRun();
				tr.mName = req.getAttribute("name");
				tr.mArea = req.getAttribute("area");
				tr.mProject = req.getAttribute("project");
				tr.mAssignedTo = req.getAttribute("assignedTo");
				tr.mEnvironment = req.getAttribute("env");
				// The leading 0 lets an empty priority parse as 0; "3" becomes "03", which is 3.
				tr.mPriority = Integer.parseInt("0" + req.getAttribute("priority"));
				tr.mVersion = req.getAttribute("version");
				tr.mCreatedBy = (String)req.mLongTerm.get("login");
				tr.mCreateDate = new Date();
				// Custom fields are read under the trfield prefix, and the finally removes it even
				// when reading throws, so later work on this request does not see it.
				req.mCurrent.put(ConfigInfo.FIELD_PREFIX, "trfield");
				try
				{
					CustomField.getCustomFieldsFromRequest(req, root, tr);
				}
				finally
				{
					req.mCurrent.remove(ConfigInfo.FIELD_PREFIX);
				}
				root.update(req, tr);
				if (root.mId < 0)
				{
					// Test runs sit under no parent, so instead of addUnder the id comes straight
					// from the FTSCount counter that addUnder also uses.
					root.mId = (int)ContextManager.getBugManager(req).getId("FTSCount");
					root.mContextId = tcm.mContextId;
				}
				// This runs for edits too; the run is put again under its unchanged id.
				tcm.addTestRun(root);
				tcm.storeObject(root);
				EditModule.populateAttachments(req, tcm, root.mId, prompts, "");
				req.mCurrent.put("page", "selroria.fts.TestRunDetail");
				req.mCurrent.put("id", root.mId + "");
				HttpHandler.getInstance().processChain(req);
				return;
			}
			catch (Exception ex)
			{
				// The form is shown again, with the error SubmitBug put.
				ExceptionHandler.handleException(ex);
			}
		}
		TestRun tr = new TestRun();
		String header = "<SUB sFTSNewTestRun>";
		if (req.getAttribute("id").length() > 0)
		{
			tr = tcm.getTestRun(Integer.parseInt(req.getAttribute("id")));
			HttpHandler.populateObject(req.mCurrent, "tr.", tr, null);
			header = "<SUB sFTSEditTestRun>";
			if (req.mCurrent.get("copyTestRun") != null)
			{
				// The copy is saved as a new run.
				req.mCurrent.remove("tr.mId");
				header = "<SUB sFTSCopyTestRun>";
			}
		}
		ConfigInfo ci = ContextManager.getConfigInfo(req);
		req.mCurrent.put("areaDropdown", ci.getDropdown("area", tr.mArea));
		req.mCurrent.put("projectDropdown", ci.getDropdown("project", tr.mProject));
		req.mCurrent.put("userDropdown", ci.getDropdown("users", tr.mAssignedTo));
		req.mCurrent.put("envDropdown", ci.getDropdown("env", tr.mEnvironment));
		req.mCurrent.put("priDropdown", ci.getDropdown(ConfigInfo.PRIORITY, "" + tr.mPriority));
		// This is the same trfield prefix as the save, set only while the rows are built.
		req.mCurrent.put(ConfigInfo.FIELD_PREFIX, "trfield");
		req.mCurrent.put("customFields", CustomField.getCustomRows(req, tr, false, null));
		req.mCurrent.remove(ConfigInfo.FIELD_PREFIX);
		// Existing attachments are listed only while tr.mId is in the request, so a new run and a
		// copy start with upload inputs alone.
		EditModule.getAttachmentsHtml(req, req.mCurrent.get("tr.mId") == null ? null : tr, false);
		req.mCurrent.put("pageHeader", header);
		req.mCurrent.put("breadCrumb", Util.getBread(-1, req, "&gt; " + header));
	}
}
