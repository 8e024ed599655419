/*
 * Builds the main page: the project tree as projectList, a table of test runs linking to
 * TestRunDetail, and buttons chosen by the user's spec type. getHtmlForProject, getHtmlForModule
 * and getHtmlForTestCase each build one tree row from getRow, an expand toggle and a link to the
 * object's detail page. Under HTML the toggles go to Expander; in the copy functions they go to
 * CopyDestination, and rows that can take the copied objects carry a copyTo link.
 */
package selroria.fts;

import com.other.Action;
import com.other.ModifyBug;
import com.other.Request;
import com.other.UserProfile;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The main page: the project tree, whose rows expand and collapse through Expander, the test runs,
 * and the buttons for a new project, a new test run and the admin menu. In the copy functions the
 * same rows carry the copyTo choice of CopyDestination.
 */
public class ProjectList implements Action
{
	/** The default fields that getDefaultField returns. */
	public static final Integer PROJECTNAME = new Integer(1);
	public static final Integer MODULENAME = new Integer(2);
	public static final Integer TCACTION = new Integer(3);
	public static final Integer TCEXPECTEDRESULT = new Integer(4);

	public void process(Request req)
	{
		if (TestCaseManager.checkNoAccess(req))
			return;
		TestCaseManager tcm = TestCaseManager.getInstance(req);
		// With suffix "", the tree lands in projectList, expanded as Expander records for the
		// project list.
		generateProjectList(req, Expander.getExpanded(req, Expander.PROJECT_LIST), Expander.HTML, "");

		Vector runs = tcm.getTestRuns();
		UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
		StringBuffer sb = new StringBuffer("<table class=info border=0 cellspacing=0 width=100%>");
		sb.append("<tr class=ftsHeader style='text-align: left'><th><SUB sFTSTestRun></th><th><SUB sColumnEnteredBy></th><th><SUB sColumnDateEntered></th></tr>");
		// Row classes alternate: i = 0 gives menurow1, and i = 1 gives menurow2.
		for (int i = 0; i < runs.size(); i++)
		{
			TestRun tr = (TestRun)runs.elementAt(i);
			sb.append("<tr class=menurow" + (i % 2 + 1) + "><td><A HREF=\"<SUB URLADD>&page=selroria.fts.TestRunDetail&id=" + tr.mId + "\">"
				+ ModifyBug.escapeHTML(tr.mName, req, false) + "</A></td><td>" + ModifyBug.escapeHTML(tr.mCreatedBy, req, false) + "</td><td>" + ModifyBug.fixDate(tr.mCreateDate, up) + "</td></tr>");
		}
		if (runs.size() == 0)
			sb.append("<tr class=menurow1><td colspan=3><SUB sFTSNoTestRuns></td></tr>");
		req.mCurrent.put("testRunList", sb.append("</table>").toString());

		// The type is ADMIN for server administrators and otherwise the testSpecDefaultType
		// setting, which is NORMAL when unset. TESTER and READONLY get no new project button,
		// READONLY gets no new test run button, and only ADMIN gets the admin link.
		String type = TestCaseManager.getTestSpecType(req);
		if (!"TESTER".equals(type) && !"READONLY".equals(type))
			req.mCurrent.put("newProjectButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.NewProject'\" value=\"<SUB sFTSNewProject>\">");
		if (!"READONLY".equals(type))
			req.mCurrent.put("newTestRunButton", "<input type=button onclick=\"location.href='<SUB URLADD>&page=selroria.fts.EditTestRun'\" value=\"<SUB sFTSNewTestRun>\">");
		if ("ADMIN".equals(type))
			req.mCurrent.put("adminLink", "<A HREF=\"<SUB URLADD>&page=selroria.fts.AdminMenu\"><SUB sFTSAdminMenu></A>");
		req.mLongTerm.put("breadCrumb", Util.getBread(-1, req));
	}

	/** Indentation for a row at the given depth. */
	public static String getTabs(int level)
	{
		// Each level adds four non-breaking spaces, so level 2 gives eight; zero or a negative
		// level gives none.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < level; i++)
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;");
		return sb.toString();
	}

	/** Puts projectList<suffix>: the rows of every project, expanded as expanded says, for function. */
	public static void generateProjectList(Request req, Hashtable expanded, String function, String suffix)
	{
		// Projects come sorted by id, oldest first.
		Vector projects = TestCaseManager.getInstance(req).getProjects();
		StringBuffer sb = new StringBuffer("<table class=info border=0 cellspacing=0 width=100%>");
		for (int i = 0; i < projects.size(); i++)
			sb.append(Expander.toggleProject(expanded, (Project)projects.elementAt(i), function, true, req));
		if (projects.size() == 0)
			sb.append("<tr class=menurow1><td><SUB sFTSNoProjects></td></tr>");
		req.mCurrent.put("projectList" + suffix, sb.append("</table>").toString());
	}

	public static String getHtmlForProject(Request req, Project p, String function, boolean expanded)
	{
		String all = "";
		// The expand all and collapse all links appear only when the project has modules.
		if (!p.mModules.isEmpty())
			all = " " + getToggle(function, p.mId, Expander.EXPANDALL, "sFTSExpandAll")
				+ " " + getToggle(function, p.mId, Expander.COLLAPSEALL, "sFTSCollapseAll");
		// A project is a copy target only when modules are being copied.
		return getRow(0, getExpandToggle(function, p.mId, expanded, !p.mModules.isEmpty())
			+ "<A HREF=\"<SUB URLADD>&page=selroria.fts.ProjectDetail&id=" + p.mId + "\"><b><SUB sFTSProject>: "
			+ ModifyBug.escapeHTML(p.mProjectName, req, false) + "</b></A>" + all
			+ getCopyChoice(Expander.HTML_COPY_MODULES.equals(function), p.mId));
	}

	public static String getHtmlForModule(Request req, Module m, String function, int tabCount, boolean expanded)
	{
		// A module takes copied modules, and also copied test cases as long as they are not steps.
		boolean destination = Expander.HTML_COPY_MODULES.equals(function)
			|| (Expander.HTML_COPY_TESTCASES.equals(function) && !copyingSteps(req));
		return getRow(tabCount, getExpandToggle(function, m.mId, expanded, !m.mModules.isEmpty() || !m.mSubTestCases.isEmpty())
			+ "<A HREF=\"<SUB URLADD>&page=selroria.fts.ModuleDetail&id=" + m.mId + "\"><SUB sFTSModule> "
			+ TestCaseManager.getInstance(req).getPublicId(m.mId) + ": " + ModifyBug.escapeHTML(m.mShortDesc, req, false) + "</A>"
			+ getCopyChoice(destination, m.mId));
	}

	public static String getHtmlForTestCase(Request req, TestCase tc, String function, int tabCount, boolean expanded)
	{
		// A test case takes only copied steps.
		boolean destination = Expander.HTML_COPY_TESTCASES.equals(function) && copyingSteps(req);
		return getRow(tabCount, getExpandToggle(function, tc.mId, expanded, !tc.isLeaf())
			+ "<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" + tc.mId + "\">" + tc.getLabelAndId()
			+ ": " + ModifyBug.escapeHTML(tc.getTruncatedDesc(40), req, false) + "</A>" + getCopyChoice(destination, tc.mId));
	}

	/** True when the objects being copied are test steps, whose source parent is a test case. */
	static boolean copyingSteps(Request req)
	{
		try
		{
			// copyParentId names the source parent, and a test case there means steps are being
			// copied. An empty or non-numeric value throws NumberFormatException and gives false,
			// as does a module's id.
			return TestCaseManager.getInstance(req).getTestCase(Integer.parseInt(req.getAttribute("copyParentId"))) != null;
		}
		catch (NumberFormatException ex)
		{
			return false;
		}
	}

	static String getRow(int level, String content)
	{
		// Depth sets both the indent and the row class: level 0 is menurow1, and level 1 is
		// menurow2.
		return "\n<tr class=menurow" + (level % 2 + 1) + "><td>" + getTabs(level) + content + "</td></tr>";
	}

	static String getExpandToggle(String function, int id, boolean expanded, boolean hasChildren)
	{
		// Rows without children get three fixed-width spaces in place of a toggle.
		if (!hasChildren)
			return "<tt>&nbsp;&nbsp;&nbsp;</tt> ";
		if (expanded)
			return getToggle(function, id, Expander.COLLAPSE, "sFTSCollapseMark") + " ";
		return getToggle(function, id, Expander.EXPAND, "sFTSExpandMark") + " ";
	}

	/** A link that runs toggle on id: through Expander, or through CopyDestination in the copy functions. */
	static String getToggle(String function, int id, String toggle, String labelKey)
	{
		// Any function other than HTML, such as the copy ones, sends the toggle to
		// CopyDestination.
		String page = Expander.HTML.equals(function) ? "selroria.fts.Expander" : "selroria.fts.CopyDestination";
		return "<A HREF=\"<SUB URLADD>&page=" + page + "&function=" + toggle + "&id=" + id + "\"><tt><SUB " + labelKey + "></tt></A>";
	}

	static String getCopyChoice(boolean destination, int id)
	{
		if (!destination)
			return "";
		// The parameter name comes from CopyDestination.COPY_TO, so the link and its reader share
		// it.
		return " <A HREF=\"<SUB URLADD>&page=selroria.fts.CopyDestination&" + CopyDestination.COPY_TO + "=" + id
			+ "\"><b>[<SUB copyOperation> <SUB sFTSHere>]</b></A>";
	}
}
