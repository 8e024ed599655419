/*
 * Renders the earlier versions of the test case named by the id parameter as an HTML table in
 * historyTable, newest first. Each row links to TestCaseDetail with the entry's creation time in
 * milliseconds as its entry key, shows who saved that version and a truncated description, and the
 * page also gets a bread crumb.
 */
package selroria.fts;

import com.other.Action;
import com.other.ModifyBug;
import com.other.Request;
import com.other.UserProfile;

import java.util.Vector;

/** Lists the earlier versions of a test case (id), each opening TestCaseDetail with its entry. */
public class ViewHistory implements Action
{
	public void process(Request req)
	{
		if (TestCaseManager.checkNoAccess(req))
			return;
		int id = Integer.parseInt(req.getAttribute("id"));
		TestCase tc = TestCaseManager.getInstance(req).getTestCase(id);
		UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
		StringBuffer sb = new StringBuffer("<table class=info border=0 cellspacing=0 width=100%>");
		sb.append("<tr class=ftsHeader style='text-align: left'><th><SUB sColumnDateLastModified></th><th><SUB sColumnLastModifiedBy></th><th><SUB sFTSAction></th></tr>");
		// The last entry holds the current values, so it is not an earlier version.
		Vector history = tc.mHistory;
		// Starting at size - 2 and counting down writes, for three entries, rows for indexes 1
		// then 0; i % 2 + 1 alternates the row class between menurow2 and menurow1.
		for (int i = history.size() - 2; i >= 0; i--)
		{
			TestCase entry = (TestCase)history.elementAt(i);
			sb.append("<tr class=menurow" + (i % 2 + 1) + "><td><A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" + id
				+ "&entry=" + entry.mCreateDate.getTime() + "\">" + ModifyBug.fixDate(entry.mCreateDate, up) + "</A></td><td>"
				+ ModifyBug.escapeHTML(entry.mCreatedBy, req, false) + "</td><td>"
				+ ModifyBug.escapeHTML(entry.getTruncatedDesc(60), req, false) + "</td></tr>");
		}
		// With fewer than two entries the loop above wrote no row, so one placeholder row is shown
		// instead.
		if (history.size() < 2)
			sb.append("<tr class=menurow1><td colspan=3><SUB sFTSNoHistory></td></tr>");
		req.mCurrent.put("historyTable", sb.append("</table>").toString());
		req.mCurrent.put("breadCrumb", Util.getBread(id, req, "&gt; <SUB sFTSViewHistory>"));
	}
}
