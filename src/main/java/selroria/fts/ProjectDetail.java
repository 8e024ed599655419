/*
 * Builds the project detail page for the project named by the "id" request value. It fills "proj."
 * fields, a module table or an empty-list note, the breadcrumb, custom fields and attachments,
 * plus buttons chosen by the user's test spec type. The static getModTable renders module rows
 * with either reorder controls or selection checks, and it skips modules outside the active test
 * set.
 */
package selroria.fts;

import com.other.Action;
import com.other.HttpHandler;
import com.other.Request;

import java.util.Vector;

/**
 * Prints the details of this Project.
 *  
 */

public class ProjectDetail implements Action {

	public ProjectDetail() {
	}

	public void process(Request req) {

		if (TestCaseManager.checkNoAccess(req))
			return;

		// id must be present and numeric, and the project must exist, since its modules are read
		// below without a null check.
		int id = Integer.parseInt((String) req.mCurrent.get("id"));
		TestCaseManager tcm = TestCaseManager.getInstance(req);
		
		Project proj = tcm.getProject(id);		
		TestRun.populateTestSetOptions(req, id, "sFTSProject");		
		HttpHandler.populateObject(req.mCurrent, "proj.", proj, null);

		Vector mods = tcm.getModules(proj.getModules());
		if (mods.size() > 0) {
			req.mCurrent.put("modTable", getModTable(req,id,mods));
		} else {
			req.mCurrent.put("modTable", getEmptyDetailTable("<SUB sFTSNoModulesForProject>"));
		}
		// The breadcrumb goes into mLongTerm, not mCurrent, so it lasts beyond this request.
		req.mLongTerm.put("breadCrumb", Util.getBread(id, req));
		// The document button appears only when the project has at least one module.
		if (proj.getModules() != null && proj.getModules().size() > 0)
			req.mCurrent.put("documentButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.GenerateDocument&id="
					+ proj.mId + "&type=project'\" value=\"<SUB sFTSGenerateDocument>\">");
		String type = TestCaseManager.getTestSpecType(req);
		// Only ADMIN gets the delete button. Every type except TESTER and READONLY gets the new
		// and edit buttons, and the copy button only when modules exist.
		if ("ADMIN".equals(type)) {
			req.mCurrent.put("deleteButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.DeleteTestCase&id=" + proj.mId
					+ "&type=project'\" value=\"<SUB sFTSDeleteProject>\">");
		}
		if (!("TESTER".equals(type))
				&& !("READONLY".equals(type))) {
			req
					.mCurrent
					.put("newModuleButton",
							"<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.EditModule&projectId=<SUB id>'\" value=\"<SUB sFTSNewModule>\">");
			if (!proj.getModules().isEmpty())				
					req
					.mCurrent
					.put("copyModuleButton",
							"<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.CopySource&parentId=<SUB id>&copyModule=1'\" value=\"<SUB sFTSCopyModules>\">");
			req
					.mCurrent
					.put("editButton",
							"<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.NewProject&id=<SUB proj.mId>'\" value=\"<SUB sFTSEditProject>\">");
		}
		req.mCurrent.put("customFields", CustomField.getCustomRows(req, proj, true,null));
		EditModule.getAttachmentsHtml(req, proj, true);
	}

	public static String getModTable(Request req, int id, Vector mods) {
		return getModTable(req,id,mods,false);
	}


	/**
	 * select=true renders checks from getCheckString. select=false renders reorder controls from
	 * getReorderString, which takes the project id.
	 */
	public static String getModTable(Request req, int id, Vector mods, boolean select) {
		TestCaseManager tcm = TestCaseManager.getInstance(req);
		StringBuffer modTable = new StringBuffer("<table class=info border=0 cellspacing=0 width=100%>");
		modTable.append("<tr  class=ftsHeader style='text-align: left'><th>&nbsp;</th><th><SUB sFTSId></th><th><SUB sFTSModuleName></th></tr>");
		TestRun tr = (TestRun)req.mLongTerm.get("testrun");
		for (int c=0;c<mods.size();c++) {
			Module mod = (Module)mods.elementAt(c);
			// The test set filter applies only when a test run is in the long-term session and
			// test sets are being shown.
			if (tr != null && TestSetOptions.showingTestSet(req) && !tr.belongsToTestSet(req, mod.mId)) {
				continue;
			}
			String options = "";
			if (select) {
				options = ModuleDetail.getCheckString(req, mod.mId);
			}
			else {
				options = ModuleDetail.getReorderString(id, mod.mId);
			}
			// The row class alternates by c%2+1: c=0 gives menurow1 and c=1 gives menurow2. Since
			// c also counts skipped modules, two shown rows in a row can share a class.
			modTable
					.append("<tr class=menurow")
					.append((c % 2) + 1)
					.append("><td width=1%>")
					.append(options)
					.append("</td>")
					.append(
							"<td width=1%><A HREF=\"<SUB URLADD>&page=selroria.fts.ModuleDetail&id=")
					.append(mod.mId).append("\">").append(tcm.getPublicId(mod.mId)).append(
							"</a></td><td>").append(escapeHtml(mod.mShortDesc)).append("</td>")

					.append("</tr>");
		}
		modTable.append("</table>");
		return modTable.toString();
	}
	/**
	 * Returns null for null input and replaces & < > " ' with entities, so a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String s) {
		if (s == null)
			return s;
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(ch);
			}
		}
		return out.toString();
	}

	/**
	 * Gives a one-row table holding the note, using the same table and row classes as the module
	 * table.
	 */
	public static String getEmptyDetailTable(String note)
	{
		return "<table class=info border=0 cellspacing=0 width=100%><tr class=menurow1><td>"+note+"</td></tr></table>";
	}
}
