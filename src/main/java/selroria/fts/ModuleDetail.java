/*
 * Builds the detail page for one module. process reads the id from the request and loads the
 * module. It then fills request data with HTML fragments: the child module table, the test case
 * table, buttons chosen by the user's role, custom fields, and previous/next links.
 * getTestCaseTable renders each test case as several table rows. When a test run is held in
 * long-term data and select mode is off, it wraps the rows in a form posting to SetTestResults and
 * adds result entry controls. populateChildModuleList adds a template whose placeholders refer to
 * keys that process sets.
 */
package selroria.fts;

import com.other.Action;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;

import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/** Presents module information and creates HTML test case table. */
public class ModuleDetail implements Action
{
  /**
   * Builds four links to ReorderData, with actions TOP, UP, DOWN and BOTTOM, for one child under
   * one parent; e.g. rootId 5 and childId 12 give links ending in parentId=5&childId=12&action=UP
   * and so on.
   */
  public static String getReorderString(int rootId, int childId)
  {
    return "<NOBR><A HREF=\"<SUB URLADD>&page=selroria.fts.ReorderData&parentId=" + rootId +
      "&childId=" + childId + "&action=TOP\"><img " +
      "src=\"<SUB REVISIONPREFIX>com/other/top_black.gif\" alt=\"top\" border=0></A> " +

      "<A HREF=\"<SUB URLADD>&page=selroria.fts.ReorderData&parentId=" + rootId +
      "&childId=" + childId + "&action=UP\"><img " +
      "src=\"<SUB REVISIONPREFIX>com/other/up_black.gif\" alt=\"up\" border=0></A> " +

      "<A HREF=\"<SUB URLADD>&page=selroria.fts.ReorderData&parentId=" + rootId +
      "&childId=" + childId + "&action=DOWN\"><img " +
      "src=\"<SUB REVISIONPREFIX>com/other/down_black.gif\" alt=\"down\" border=0></A> " +

      "<A HREF=\"<SUB URLADD>&page=selroria.fts.ReorderData&parentId=" + rootId +
      "&childId=" + childId + "&action=BOTTOM\"><img " +
      "src=\"<SUB REVISIONPREFIX>com/other/bottom_black.gif\" alt =\"bottom\" border=0></A> </NOBR>";
  }
  /**
   * The box is pre-checked when the long-term Hashtable COPY_CHECKED_VALUES holds the key "check"
   * plus the id, e.g. "check12"; the input is named with that same key.
   */
  public static String getCheckString(Request req, int id)
  {
    String checked = "";
    Hashtable checkedValues = (Hashtable)
        req.mLongTerm.get("COPY_CHECKED_VALUES");
    if (checkedValues != null && checkedValues.get("check" + id) != null)
      checked = " checked";
    return "<input type=checkbox name=check" + id + checked + ">";
  }
  /**
   * Default variant for a module page: reorder links in the first column, no selection checkboxes.
   */
  public static String getTestCaseTable(Request req, int rootId, Vector tcs)
  {
    return getTestCaseTable(req, rootId, tcs, true, false);
  }
  /**
   * A null text returns null without calling escapeHTML, so null fields such as a missing creator
   * print as "null" when concatenated.
   */
  private static String escapeText(Request req, String text)
  {
    if (text == null)
      return null;
    return ModifyBug.escapeHTML(text, req, false);
  }
  /** Returns the HTML for a test case table for a specified module.
    @param tcs List of test cases to display.
    @return HTML markup. */
  public static String getTestCaseTable(Request req, int rootId, Vector tcs,
    boolean forModule, boolean select)
  {
    int contextId = ContextManager.getContextId(req);
    // An empty list returns only a placeholder table, with the message picked by forModule, so no
    // form is opened even when a test run is active.
    if (tcs.size() == 0)
      if (forModule)
        return ProjectDetail.getEmptyDetailTable("<SUB sFTSNoTestCasesForModule>");
      else
        return ProjectDetail.getEmptyDetailTable("<SUB sFTSNoTestCasesForTestCase>");
    StringBuffer testcasetable = new StringBuffer();
    boolean addBulkModify = false;
		// A null test run means plain specification view: no form, no result rows, no bulk
		// section.
		TestRun tr = (TestRun) req.mLongTerm.get("testrun");

        testcasetable.append("<table class=info border=0 cellspacing=0>");
		// The form is opened only when results can be entered, and is closed at the end under the
		// same condition so the tags stay paired.
		if (!select && tr != null)
		{
			testcasetable.append("<form name=entry_form action=\"<SUB URL>\" method=\"POST\" ENCTYPE=\"multipart/form-data\"><SUB HIDDENVAR><input type=\"hidden\" name=\"page\" value=\"selroria.fts.SetTestResults\"><input type=\"hidden\" name=\"fromId\" value=\"" + rootId + "\">");
		}
        for (int c = 0; c < tcs.size(); c++)
		{
            TestCase tc = (TestCase) tcs.elementAt(c);
			// With test set filtering on, cases outside the run's test set are skipped entirely
			// and get no rows at all.
			if (tr != null && TestSetOptions.showingTestSet(req) &&
				!tr.belongsToTestSet(req, tc.mId))
				continue;
            String type = "Case";
            if (tc.isTestStep())
                type = "Step";
			String editLink = " <A HREF=\"<SUB URLADD>&page=selroria.fts.EditTestCase&id=" +
                tc.mId + "\"><SUB sFTSEditTest" + type + "></a>";
			String userType = TestCaseManager.getTestSpecType(req);
			// READONLY and TESTER users get no edit link.
			if ("READONLY".equals(userType) || "TESTER".equals(userType))
				editLink = "";
			String info = "";
			String ids = "";
			String controls = "";
			String editResultLink = "";
			String checkbox = "";
			if (!select&& tr != null)
			{
				// Three cases follow. A leaf with no result in this run gets entry controls and a
				// summary of earlier results. A case with a result shows it with an edit link. A
				// non-leaf without a result shows the aggregate string from getTestResultString.
				TestResult result = tr.getTestResult(tc.mId);
				if (result == null && tc.isLeaf())
				{
					Vector v = TestCaseManager.getInstance(req).getTestResultsForTestCase(tc.mId);
					if (v != null && v.size() > 0)
					{
						// The first element is reported as the last run; e.g. three stored results
						// give "3 Run(s), Last Run: " followed by that first result's status.
						TestResult otherTr = (TestResult) v.elementAt(0);
						String comment = "";
						if (otherTr.mComments.trim().length() != 0)
							comment = ", Comment: " + escapeText(req, otherTr.mComments.trim());
						info = (v.size() + " Run(s), Last Run: " + otherTr.mStatus + comment + ", Date: "
							+ otherTr.mCreateDate + ", User: " + escapeText(req, otherTr.mCreatedBy));
						for (int d  = 0; d < v.size(); d++)
						{
							ids += TestRunDetail.getBugList((TestResult) v.elementAt(d));
						}
					}
					// update is true only when the earlier results carried associated bugs, and it
					// is passed on to the action dropdown.
					boolean update = ids.length() > 0;
					controls += "\n<tr class=menurow1><td colspan=2></td><td><b><SUB sFTSTestResultComment>: </b></td><td>" +
						"<input name=\"comment" + tc.mId + "\"></td>" +
						"<td><b><SUB sFTSTestResultAction>: </b></td><td>" +
						SetTestResults.getResultActionDropdown("" + tc.mId, update);
					controls += "</td><td width=40%>";
					controls += AdminResult.getResultButtons(tc.mId, contextId);
					controls += "</td></tr>";
					// Any one such case sets addBulkModify, which turns on the bulk update section
					// after the table.
					checkbox = "<input type=checkbox name=check" + tc.mId + ">";
					addBulkModify = true;
				}
				else if (result != null)
				{
					String comment = "";
					if (result.mComments.trim().length() != 0)
						comment = ", Comment: " + escapeText(req, result.mComments.trim());
					editResultLink = " [<A HREF=\"<SUB URLADD>&page=selroria.fts.EditTestResult&id=" +
						result.mTestCaseId + "\"><SUB sFTSEditTestResult></a>]";
					info = "Current Run: " + result.mStatus + ", Date: " + result.mCreateDate +
						", User: " + escapeText(req, result.mCreatedBy) + comment + editResultLink + "</td>";

					// Collect the associated bugs of every result for this test case.
					Vector v = TestCaseManager.getInstance(req).getTestResultsForTestCase(tc.mId);
					if (v != null && v.size() > 0)
					{
						for (int d  = 0; d < v.size(); d++)
						{
							ids += TestRunDetail.getBugList((TestResult) v.elementAt(d));
						}
					}
				}

				else if (!tc.isLeaf())
					info = tc.getTestResultString(tr, contextId);
			}
			// Select mode shows a copy checkbox where other views show reorder links.
			String options = "";
			if (select)
				options = getCheckString(req, tc.mId);
			else
				options = getReorderString(rootId, tc.mId);
            // First row: options cell, result checkbox cell, then the public id linked to the
            // detail page and the optional edit link; the bug list fills the remaining three
            // columns.
            testcasetable.append("\n<tr class=menurow2><td width=1%>").append(options).
                append("</td><td width=1% style='text-align: right; padding: 0'>").append(checkbox).
              append("</td><td colspan=2>").
                append(" <b><SUB sFTSId>: </b> <A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=").
                append(tc.mId).append("\">").
                append(TestCaseManager.getInstance(req).getPublicId(tc.mId)).
                append("</A>").
                append(editLink);
            if (ids.length() > 0)
				testcasetable.append("</td><td colspan=3><b><SUB sFTSAssociatedBugs>:</b> ").append(ids);
			else
				testcasetable.append("</td><td colspan=3></td>");
			testcasetable.append("</td></tr>");
			// Description and expected result are HTML-escaped first and then passed through
			// fixDescription.
			testcasetable.append("\n<tr class=menurow1><td width=1% colspan=2>" +
							   "<NOBR><b><SUB sFTSAction>:</b></NOBR></td><td colspan=5 width=80%>" +
							   ModifyBug.fixDescription(ModifyBug.escapeHTML(tc.mLongDesc, req, false))).
				append("</td></tr>");
			testcasetable.append("\n<tr class=menurow1><td width=1% colspan=2>" +
							   "<NOBR><b><SUB sFTSExpectedResult>:</b></NOBR></td>" +
							   "<td colspan=5 width=80%>" + ModifyBug.fixDescription(
								   ModifyBug.escapeHTML(tc.mExpectedResult, req, false))).
                append("</td></tr>");
            // The info row appears only when there is something to show; the controls row exists
            // only for leaf cases still needing a result.
            if (info.length() > 0)
				testcasetable.append("\n<tr class=menurow1><td width=1% colspan=2>" +
                 "<NOBR><b><SUB sFTSInfo>:</b></NOBR></td><td colspan=5 width=80%>").
					append(info).append("</td></tr>");
			if (controls.length() > 0)
				testcasetable.append(controls);
			// A blank seven-column spacer row separates cases; seven matches the widest colspan
			// used above.
			testcasetable.append("<tr class=menurow1><td colspan=7><br></td></tr>");
		}
        testcasetable.append("</table>");
		// The bulk section is shown only if at least one case received entry controls.
		if (addBulkModify)
		{
			testcasetable.append("<table class=ftsTitle ><tr><td><SUB sFTSUpdateSelected></td></tr></table><table class=menu width=100%><tr class=menurow1>" +
				"<td><input type=button value=\"<SUB sSelectAll>\" onclick=\"return SelectAll();\"><input type=button value=\"<SUB sClearAll>\" onclick=\"return ClearAll();\"></td><td><b><SUB sFTSTestResultComment>:</b> <input name=bulkComment> ");
			// The bulk buttons pass BULK instead of a case id, unlike the per-case buttons, which
			// pass tc.mId.
			testcasetable.append(AdminResult.getResultButtons(AdminResult.BULK, contextId));
			testcasetable.append("</td></tr></table>");
		}
		if (!select && tr != null)
			testcasetable.append("</form>");
        return testcasetable.toString();
    }

    public void process(Request req)
    {
    	// When checkNoAccess is true, the method returns at once and leaves request data
    	// untouched.
    	if (TestCaseManager.checkNoAccess(req))
			return;
        String idString = (String) req.mCurrent.get("id");
        try
        {
            // A null or non-numeric id throws here, and the outer handler switches to the error
            // page; any later exception in this block takes the same path.
            int tpId = Integer.parseInt(idString);
            Module tp = TestCaseManager.getInstance(req).getModule(tpId);
            // Module fields go into request data under the "tp." prefix, which the button markup
            // below refers to as <SUB tp.mId>.
            HttpHandler.populateObject(req.mCurrent, "tp.", tp, null);
			TestRun.populateTestSetOptions(req, tpId, "sFTSModule");
            Vector tcs = TestCaseManager.getInstance(req).getTestCases(tp.mSubTestCases);
            Vector mods = TestCaseManager.getInstance(req).getModules(tp.mModules);
            if (mods.size() > 0)
                req.mCurrent.put("modTable", ProjectDetail.getModTable(req, tpId, mods));
            else
                req.mCurrent.put("modTable", ProjectDetail.getEmptyDetailTable("<SUB sFTSNoChildModules>"));
            // The section markup refers to modTable, newModuleButton and copyModuleButton, which
            // are set around this call.
            populateChildModuleList(req, mods);
            req.mCurrent.put("testCaseTable", getTestCaseTable(req, tpId, tcs));
            req.mLongTerm.put("breadCrumb", Util.getBread(tpId, req));
            // The document button is offered only when the module has test cases.
            if (tp.mSubTestCases != null && tp.mSubTestCases.size() > 0)
            {
                req.mCurrent.put("documentButton", "<input type=button onclick=\"location.href='<SUB URLADD>" +
                                 "&page=selroria.fts.GenerateDocument&id=" + tp.mId + "&type=module'\"" +
                                 " value=\"<SUB sFTSGenerateDocument>\">");
            }
            String type = TestCaseManager.getTestSpecType(req);
            if ("ADMIN".equals(type))
            {
                req.mCurrent.put("deleteButton", "<input type=button onclick=\"location.href='<SUB URLADD>" +
                                 "&page=selroria.fts.DeleteTestCase&id=" + tp.mId + "&type=module'\"" +
                                 " value=\"<SUB sFTSDeleteModule>\">");
            }
            // TESTER and READONLY users get no create, copy or edit buttons.
            if (!"TESTER".equals(type) && !"READONLY".equals(type))
            {
                Properties props = ContextManager.getGlobalProperties(req);
                // When the global property disableModulesAsChildren is set, the new-module and
                // copy-module buttons are omitted.
                if (props.get("disableModulesAsChildren") == null)
                {
                    req.mCurrent.put("newModuleButton", "<input type=button " +
                                 "onclick=\"location.href='<SUB URLADD>" +
                                 "&page=selroria.fts.EditModule&projectId=<SUB tp.mId>" +
                                 "'\" value=\"<SUB sFTSNewChildModule>\">");
                    if (!tp.mModules.isEmpty())
                    {
                        req.mCurrent.put("copyModuleButton","<input type=button " +
                                 "onclick=\"location.href='<SUB URLADD>" +
                                 "&page=selroria.fts.CopySource&parentId=<SUB tp.mId>" +
                                 "&copyModule=1'\" value=\"<SUB sFTSCopyModules>\">");
                    }
                }
                String copyTestCases = "";
                if (!tp.mSubTestCases.isEmpty())
                {
                    copyTestCases = "<input type=button onclick=\"location.href='<SUB URLADD>" +
                                     "&page=selroria.fts.CopySource&parentId=<SUB tp.mId>" +
                                     "&copyTestCase=1'\" value=\"<SUB sFTSCopyTestCases>\">" ;
                }
                req.mCurrent.put("newTestCaseButtons", "<input type=submit value=\"<SUB sFTSNewTestCases>\">" +
                                 copyTestCases + "<input type=button onclick=\"location.href='" +
                                 "<SUB URLADD>&page=selroria.fts.AutoImport&parentId=<SUB id>'\" value=\"<SUB sFTSAutoImportTestCases>\">");

                req.mCurrent.put("editButton", "<input type=button onclick=\"location.href='<SUB URLADD>" +
                             "&page=selroria.fts.EditModule&id=<SUB tp.mId>'\" value=\"<SUB sFTSEditModule>\">");
            }
            req.mCurrent.put("customFields", CustomField.getCustomRows(req, tp, true, null));
            EditModule.getAttachmentsHtml(req, tp, true);

            try
            {
                // Display next/previous links.
                TestCaseManager tcm = TestCaseManager.getInstance(req);
                Vector children = null;
                try {
                    // The parent id may name a project or a module; if the project lookup throws,
                    // the same id is tried as a module.
                    children = tcm.getProject(tp.mProjectId).getModules ();
                } catch (Exception ex)
                {
                    children = tcm.getModule(tp.mProjectId).getModules();
                }
                // -1 means no neighbour, so the first child gets no previous link and the last
                // gets no next link.
                int prev = Util.getPreviousChild(tp.mId, children);
                int next = Util.getNextChild(tp.mId, children);
                if (prev != -1)
                  req.mCurrent.put("prevLink", "<A HREF=\"<SUB URLADD>&page=selroria.fts.ModuleDetail&id=" + prev +
                                   "\"><SUB sFTSPreviousModule></a>");
                if (next != -1)
                  req.mCurrent.put("nextLink", "<A HREF=\"<SUB URLADD>&page=selroria.fts.ModuleDetail&id=" + next +
                                   "\"><SUB sFTSNextModule></a>");
            } catch (Exception ex)
            {
            	// Failures here are only logged, so the rest of the page still renders without
            	// navigation links.
            	ExceptionHandler.handleException(ex);
			}
        }
        catch (Exception ex)
        {
        	ExceptionHandler.handleException(ex);
            // The raw id is escaped before it is placed in the message.
            req.mCurrent.put("errorMessage", "Error finding id: " + escapeText(req, idString));
            req.mCurrent.put("page", "com.other.error");
        }
    }

    /** Adds the "moduleSection" variable to the data table. */
    public static void populateChildModuleList(Request req, Vector modules)
    {
		Properties props = ContextManager.getGlobalProperties(req);
		// The section is skipped only when modules as children are disabled and there are none;
		// otherwise it shows, with a placeholder table if empty.
		if  (props.get("disableModulesAsChildren") != null && modules.size() == 0)
			return;

        String html = "<table class=ftsTitle cellspacing=0 style='border-bottom: 0px;'>" +
          "<tr><td><SUB sFTSModuleList></td><td align=right><SUB newModuleButton><SUB copyModuleButton></td></tr></table><SUB modTable>";
        req.mCurrent.put("moduleSection", html);
    }

}
