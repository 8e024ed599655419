/*
 * Serves the module form. On save, a fresh Module takes the submitted values, update merges them
 * into the stored module or a new one, a new module is placed under projectId, and the result is
 * stored with its uploads before ModuleDetail is shown. Otherwise, or when saving throws, the form
 * gets its header, breadcrumb, custom field rows and attachment rows. EditTestCase and EditTestRun
 * share the attachment helpers, whose suffix ties the inputs getAttachmentsHtml writes to the keys
 * populateAttachments reads.
 */
package selroria.fts;

import com.other.Action;
import com.other.AttachmentDescriptor;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;
import com.other.SubmitBug;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Vector;

/**
 * Creates a module under a project or a module (projectId), or edits one (id), with its custom
 * fields and attachments.
 */
public class EditModule implements Action
{
	public void process(Request req)
	{
		// With edit true, NOACCESS, READONLY and TESTER users get the error page set, and nothing
		// else happens.
		if (TestCaseManager.checkNoAccess(req, true))
			return;
		TestCaseManager tcm = TestCaseManager.getInstance(req);
		if (req.mCurrent.get("save") != null)
		{
			try
			{
				// This is the number of upload inputs to read back, attachment_1 to
				// attachment_<prompts>; an exception here, as anywhere in the save, goes to the
				// catch.
				int prompts = SubmitBug.checkAttachmentPrompts(req, ContextManager.getGlobalProperties(req));
				Module root = new Module();
				if (req.getAttribute("id").length() > 0)
					root = tcm.getModule(Integer.parseInt(req.getAttribute("id")));
				// As in NewProject, this object holds the submitted values and becomes history.
				Module mod = new Module();
				mod.mShortDesc = req.getAttribute("shortDesc");
				mod.mCreateDate = new Date();
				mod.mCreatedBy = (String)req.mLongTerm.get("login");
				CustomField.getCustomFieldsFromRequest(req, root, mod);
				root.update(req, mod);
				// addUnder takes the id from the FTSCount counter, sets projectId as the parent,
				// lists the module among the parent's children and stores the parent; an empty
				// projectId fails to parse and ends the save.
				if (root.mId < 0)
					tcm.addUnder(root, Integer.parseInt(req.getAttribute("projectId")));
				// The module is stored only after addUnder, since storeObject names the file after
				// the id.
				tcm.storeObject(root);
				populateAttachments(req, tcm, root.mId, prompts, "");
				req.mCurrent.put("page", "selroria.fts.ModuleDetail");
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
		Module m = new Module();
		String crumb = "&gt; <SUB sFTSNewModule>";
		// The leading 0 lets an empty projectId parse as 0; "12" becomes "012", which is 12.
		int crumbId = Integer.parseInt("0" + req.getAttribute("projectId"));
		if (req.getAttribute("id").length() > 0)
		{
			m = tcm.getModule(Integer.parseInt(req.getAttribute("id")));
			HttpHandler.populateObject(req.mCurrent, "tp.", m, null);
			crumb = "&gt; <SUB sFTSEditModule>";
			crumbId = m.mId;
		}
		// substring(5) drops the five characters of "&gt; ", leaving "<SUB sFTSEditModule>" for an
		// edit.
		req.mCurrent.put("pageHeader", crumb.substring(5));
		req.mCurrent.put("breadCrumb", Util.getBread(crumbId, req, crumb));
		req.mCurrent.put("customFields", CustomField.getCustomRows(req, m, false, null));
		getAttachmentsHtml(req, m, false);
	}

	/** Puts "attachments": rows linking to each of obj's attachments and, when not read-only, upload inputs. */
	public static void getAttachmentsHtml(Request req, TestSpecObject obj, boolean readOnly)
	{
		getAttachmentsHtml(req, obj, readOnly, "");
	}

	/** As above, as "attachments<index>", for block index of a form with several objects. */
	public static void getAttachmentsHtml(Request req, TestSpecObject obj, boolean readOnly, int index)
	{
		getAttachmentsHtml(req, obj, readOnly, "" + index);
	}

	/**
	 * The suffix goes into both the attachments key and each input name attachment<suffix>_<k>,
	 * and populateAttachments reads those names back with the same suffix.
	 */
	static void getAttachmentsHtml(Request req, TestSpecObject obj, boolean readOnly, String suffix)
	{
		StringBuffer sb = new StringBuffer();
		Vector v = obj == null ? new Vector() : TestCaseManager.getInstance(req).getAttachments(obj.getId());
		for (int i = 0; i < v.size(); i++)
		{
			AttachmentDescriptor ad = (AttachmentDescriptor)v.elementAt(i);
			sb.append("<tr><td class=label><SUB sFTSAttachment>:</td><td class=input colspan=3><A HREF=\"<SUB URLADD>&page=selroria.fts.TestSpecViewAttachment&attachment="
				+ URLEncoder.encode(obj.getId() + "/" + ad.mName, java.nio.charset.StandardCharsets.UTF_8) + "\">"
				+ ModifyBug.escapeHTML(ad.mName, req, false) + "</A></td></tr>");
		}
		if (!readOnly)
		{
			// One upload input remains if reading the setting throws.
			int prompts = 1;
			try
			{
				prompts = SubmitBug.checkAttachmentPrompts(req, ContextManager.getGlobalProperties(req));
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
			// Example: suffix "2" and three prompts give attachment2_1, attachment2_2 and
			// attachment2_3.
			for (int k = 1; k <= prompts; k++)
				sb.append("<tr><td class=label><SUB sFTSAddAttachment>:</td><td class=input colspan=3><input type=file name=\"attachment"
					+ suffix + "_" + k + "\"></td></tr>");
		}
		req.mCurrent.put("attachments" + suffix, sb.toString());
	}

	/** Keeps the files uploaded through the object's upload inputs. */
	public static void populateAttachments(Request req, TestCaseManager tcm, int id, int prompts, String errorMessage)
		throws Exception
	{
		populateAttachments(req, tcm, id, prompts, errorMessage, "");
	}

	static void populateAttachments(Request req, TestCaseManager tcm, int id, int prompts, String errorMessage, String suffix)
		throws Exception
	{
		for (int k = 1; k <= prompts; k++)
		{
			Object o = req.mCurrent.get("attachment" + suffix + "_" + k);
			// Only values that are AttachmentDescriptor objects are kept; a missing key or any
			// other value is passed over.
			if (o instanceof AttachmentDescriptor)
				tcm.storeAttachment(id, (AttachmentDescriptor)o);
		}
	}
}
