package selroria.fts;

import com.other.Action;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Request;
import com.other.SubmitBug;

import java.util.Date;

/** Edits a test case or step (id), and creates none; updateTestCase also stores the new ones of NewMultiTestCase. */
public class EditTestCase implements Action
{
	public void process(Request req)
	{
		if (TestCaseManager.checkNoAccess(req, true))
			return;
		if (req.mCurrent.get("save") != null && req.getAttribute("id").length() > 0)
		{
			try
			{
				updateTestCase(req, "");
				req.mCurrent.put("page", "selroria.fts.TestCaseDetail");
				HttpHandler.getInstance().processChain(req);
				return;
			}
			catch (Exception ex)
			{
				// The form is shown again, with the error SubmitBug put.
				ExceptionHandler.handleException(ex);
			}
		}
		int id = Integer.parseInt(req.getAttribute("id"));
		TestCase tc = TestCaseManager.getInstance(req).getTestCase(id);
		HttpHandler.populateObject(req.mCurrent, "tc.", tc, null);
		String header = "<SUB sFTSEditTest" + (tc.isTestStep() ? "Step" : "Case") + ">";
		req.mCurrent.put("pageHeader", header);
		req.mCurrent.put("breadCrumb", Util.getBread(id, req, "&gt; " + header));
		req.mCurrent.put("customFields", CustomField.getCustomRows(req, tc, false, null));
		EditModule.getAttachmentsHtml(req, tc, false);
	}

	/**
	 * Stores the test case of the form fields ending in suffix: the one named by "id" + suffix
	 * through TestCase.update, which adds a history entry, or else a new one under parentId.
	 * Custom fields come under the prefix tc<suffix>field when suffix is not empty.
	 */
	public static void updateTestCase(Request req, String suffix) throws Exception
	{
		TestCaseManager tcm = TestCaseManager.getInstance(req);
		int prompts = SubmitBug.checkAttachmentPrompts(req, ContextManager.getGlobalProperties(req));
		TestCase root = new TestCase();
		if (req.getAttribute("id" + suffix).length() > 0)
			root = tcm.getTestCase(Integer.parseInt(req.getAttribute("id" + suffix)));
		TestCase tc = new TestCase();
		tc.mLongDesc = req.getAttribute("longDescription" + suffix);
		tc.mExpectedResult = req.getAttribute("expectedResult" + suffix);
		tc.mCreatedBy = (String)req.mLongTerm.get("login");
		tc.mCreateDate = new Date();
		if (suffix.length() > 0)
			req.mCurrent.put(ConfigInfo.FIELD_PREFIX, "tc" + suffix + "field");
		try
		{
			CustomField.getCustomFieldsFromRequest(req, root, tc);
		}
		finally
		{
			req.mCurrent.remove(ConfigInfo.FIELD_PREFIX);
		}
		root.update(req, tc);
		if (root.mId < 0)
			tcm.addUnder(root, Integer.parseInt(req.getAttribute("parentId")));
		// The history entry carries the id and parent, so that TestCaseDetail shows it as this case or step.
		tc.mId = root.mId;
		tc.mParentId = root.mParentId;
		tcm.storeObject(root);
		EditModule.populateAttachments(req, tcm, root.mId, prompts, "", suffix);
	}
}
