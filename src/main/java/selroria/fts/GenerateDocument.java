/*
 * Builds an HTML report table for a project, module or test case chosen by the "id" and "type"
 * request values. It stores the table under REPORT, a title under reportTitle, and a link to
 * switch layouts under reportOptions. The layout is either one column per field or one details
 * cell per row, and the chosen layout is remembered in long-term storage. The overloaded
 * generateTable methods walk project to modules to test cases to sub test cases, adding one row
 * per node. Leaf test cases also get run counts, last status, bug ids and comments from their test
 * results.
 */
package selroria.fts;

import com.other.Action;
import com.other.ContextManager;
import com.other.ModifyBug;
import com.other.Request;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.Vector;

public class GenerateDocument implements Action
{
	public void process(Request req)
	{

		int id = Integer.parseInt((String)req.mCurrent.get("id"));
		String type = req.getAttribute("type");
		
        // Precedence is rowFormat, then columnFormat, then the remembered flag. For example, a
        // request with neither flag but a stored FTS_REPORT_AS_ROWS renders as rows.
        boolean rows = false;
        if (req.mCurrent.get("rowFormat") != null)
        {
            req.mLongTerm.put("FTS_REPORT_AS_ROWS","1");
            rows = true;
        }
        else if (req.mCurrent.get("columnFormat") != null)
        {
            req.mLongTerm.remove("FTS_REPORT_AS_ROWS");
            rows = false;
        }
        else if (req.mLongTerm.get("FTS_REPORT_AS_ROWS") != null)
            rows = true;
		// The link always offers the other layout. Only type is URL-encoded; id is already a
		// parsed int.
		String typeParam = encodeParam(type);
		if (rows)
		    req.mCurrent.put("reportOptions","<A HREF=\"<SUB URLADD>&page=selroria.fts.GenerateDocument&id=" + id + "&type=" + typeParam + "&columnFormat=1\"><SUB sFTSSwitchToColumn></a>");
		else 
		    req.mCurrent.put("reportOptions","<A HREF=\"<SUB URLADD>&page=selroria.fts.GenerateDocument&id=" + id + "&type=" + typeParam + "&rowFormat=1\"><SUB sFTSSwitchToRow></a>");
		// The header has five cells in column mode and two in row mode; every body row must match
		// that shape.
		String html = "<table style='border-collapse: collapse; border-bottom: 2px solid black; border-right: 2px solid black' cellpadding=3>";
		if (!rows)
		    html += "\n<tr class=ftsheader><td class=reportcell><NOBR><b><SUB sFTSTestCase></b></NOBR></td><td class=reportcell><b><SUB sFTSAction></b></td><td class=reportcell><b><SUB sFTSExpectedResult></b></td><td class=reportcell><b><SUB sFTSInfo></b></td><td class=reportcell><b><SUB sFTSTestResultComment></b></td></tr>";
	    else
	        html += "\n<tr class=ftsheader><td class=reportcell><NOBR><b><SUB sFTSTestCase></b></NOBR></td><td class=reportcell><b><SUB sFTSReportDetails></b></td></tr>";
		// An unrecognised type leaves only the header row in the table.
		if (type.equals("project"))
		{
			Project p = TestCaseManager.getInstance(req).getProject(id);
			req.mCurrent.put("reportTitle","<SUB sFTSDocumentFor> " + p);
			html += generateTable(p,rows,req);
		}
		else if (type.equals("module"))
		{
			Module m = TestCaseManager.getInstance(req).getModule(id);
			req.mCurrent.put("reportTitle","<SUB sFTSDocumentFor> " + m);
			html += generateTable(m,rows,req);
		}
		else if (type.equals("testcase"))
		{
			TestCase tc = TestCaseManager.getInstance(req).getTestCase(id);
			req.mCurrent.put("reportTitle","<SUB sFTSDocumentFor> " + tc.toString(req));
			html += generateTable(tc,rows,req);
		}
		html += "\n</table>";
		req.mCurrent.put("REPORT",html);
	}
	
	/**
	 * Returns "" for null input and also if UTF-8 encoding throws.
	 */
	private static String encodeParam(String value)
	{
		if (value == null)
			return "";
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return "";
		}
	}
	
	/**
	 * A module with no direct test cases is skipped together with its submodules, because
	 * recursion only happens inside the check.
	 */
	private String generateTable(Project p, boolean rows, Request req)
	{
		String ret = "";
		for (int i = 0; i < p.mModules.size(); i++)
		{
			// Elements are turned into strings and then parsed, so any element whose toString is a
			// decimal id works.
			int id = Integer.parseInt(""+p.mModules.elementAt(i));
			Module m = TestCaseManager.getInstance(req).getModule(id);
			if (m != null && m.mSubTestCases != null && m.mSubTestCases.size() > 0)
			{
				ret += "\n<tr class=menurow2><td class=reportcell colspan=5><b>" + m + "</b></td>";
				ret +=  generateTable(m,rows,req);
			}
		}
		return ret;
	}
	
	private String generateTable(Module m, boolean rows, Request req)
	{
		String ret = "";
		// A module's own test cases are listed before the headings and rows of its submodules.
		for (int i = 0; i < m.mSubTestCases.size(); i++)
		{
			int id = Integer.parseInt(""+m.mSubTestCases.elementAt(i));
			TestCase tc = TestCaseManager.getInstance(req).getTestCase(id);
			ret += generateTable(tc,rows,req);
		}
		
		for (int i = 0; i < m.mModules.size(); i++)
		{
			int id = Integer.parseInt(""+m.mModules.elementAt(i));
			Module m1 = TestCaseManager.getInstance(req).getModule(id);
			if (m1 != null && m1.mSubTestCases != null && m1.mSubTestCases.size() > 0)
			{
				ret += "\n<tr class=menurow2><td class=reportcell colspan=5><b>" + m1 + "</b></td>";
				ret +=  generateTable(m1,rows,req);
			}
		}
		
		return ret;
	}
	
	private String generateTable(TestCase tc, boolean rows,Request req)
	{
		String ret = "";
		// Row layout puts run info inside one cell, so its parts are joined with commas instead of
		// line breaks.
		String sep = "<br>";
		if (rows)
			sep = ", ";
		
		// If disableTSFixDesc is set globally, descriptions are wrapped in FORCE_HTML tags before
		// escaping and fixDescription.
		Properties props = ContextManager.getGlobalProperties(0);
		String pre = "";
		String post = "";
		if (props.get("disableTSFixDesc") != null)
		{
			pre = "<FORCE_HTML>";
			post = "</FORCE_HTML>";
		}
		
		if (tc.isLeaf())
		{
			Vector v = TestCaseManager.getInstance(req).getTestResultsForTestCase(tc.mId);
			String info = "<SUB sFTSTestResultNoRuns>";
			String comments = "";
			// Element 0 supplies the last-run status and the comments, while bug ids are gathered
			// from every result. For example, three results give "Runs: 3", a break, then "Last
			// Run:" with the first result's status.
			if (v != null && v.size() > 0)
			{
				TestResult tr = (TestResult)v.elementAt(0);

				String bugIds = "";
				for (int d = 0; d < v.size(); d++)
					bugIds += TestRunDetail.getBugList((TestResult)v.elementAt(d));
				String bugString = "";
				if (bugIds.length() > 0)
					bugString = sep + "<SUB sFTSBugIds>: " + bugIds;
				 
				info = ( "<SUB sFTSTestResultRuns>: " + v.size() + sep 
					+ "<SUB sFTSTestResultLastRun>: " 
					+ tr.mStatus + bugString);

				comments = ModifyBug.escapeHTML(tr.mComments, req, false);
							
			}
						
			ret += 
				"\n<tr class=menurow1><td class=reportcell><NOBR>" + tc.getLabelAndId()
				+ "</NOBR></td>";

			// Row layout nests a two-column table in the details cell; the comment line is added
			// only when the comments are not blank.
			if (rows)
			{
                ret += "<td class=reportcell>"
                        + "<table><tr><td><b><SUB sFTSAction>:</b> </NOBR></td><td>"
                        + ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mLongDesc + post,req,false))
						+ "</td></tr><tr><td><NOBR><b><SUB sFTSExpectedResult>: </b></NOBR></td><td>"
				+ ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mExpectedResult + post,req,false))
				+ "</td></tr><tr><td><NOBR><b><SUB sFTSInfo>: </b></NOBR></td><td>" + info;	
				
				if (comments != null && comments.trim().length() > 0)
					ret += "</td></tr><tr><td><NOBR><b><SUB sFTSTestResultComment>: </NOBR></b></td><td>" + comments;
				
				ret += "</td></tr></table></td></tr>";	
			}
			else
				ret += "<td class=reportcell>" 
						+ ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mLongDesc + post,req,false))
						+ "</td><td class=reportcell>"
						+ ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mExpectedResult + post,req,false))
						+ "</td><td class=reportcell>"
                        + info
						+ "</td><td class=reportcell>"
						+ comments
						+ "</td></tr>";
		}
		else
		{
            // Non-leaf test cases get no run info, and their last two cells stay empty in column
            // layout.
            if (rows)
                ret += "\n<tr class=menurow2><td class=reportcell><NOBR>" + tc.getLabelAndId()
                        + "</NOBR></td>"
                        + "<td class=reportcell>"
                        + "<table><tr><td><b><SUB sFTSAction>:</b> </td><td>"
                        + ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mLongDesc + post,req,false))
						+ "</td></tr><tr><td><b><SUB sFTSExpectedResult>: </b></td><td>"
						+ ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mExpectedResult + post,req,false))
                        + "</td></tr></table></td></tr>";
            else
			ret += "\n<tr class=menurow2><td class=reportcell><NOBR>" + tc.getLabelAndId()
				+ "</NOBR></td><td class=reportcell>"				
				+ ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mLongDesc + post,req,false))
				+ "</td><td class=reportcell>"
				+ ModifyBug.fixDescription(ModifyBug.escapeHTML(pre + tc.mExpectedResult + post,req,false))
				+ "</td><td class=reportcell></td><td class=reportcell></td></tr>";
			// Sub test cases are rendered recursively right after their parent's row, so steps
			// appear in order beneath it.
			for (int i = 0; i < tc.mSubTestCases.size(); i++)
			{
				int id = Integer.parseInt(""+tc.mSubTestCases.elementAt(i));
				TestCase ts = TestCaseManager.getInstance(req).getTestCase(id);
				ret += generateTable(ts,rows,req);
			}
		}
		return ret;
	}
}
