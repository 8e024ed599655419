/*
 * Shows and saves a form for entering several new test cases or steps under one parent, given by
 * "parentId". The access check and the test case limit check run first, and either can end the
 * request. Without "save", it builds ten blocks of form HTML; the label reads "Case" when the
 * parent id is a module and "Step" otherwise. With "save", it reads longDescription1,
 * longDescription2 and so on, saves each non-empty one through EditTestCase.updateTestCase, and
 * then redirects to the parent's detail page.
 */
package selroria.fts;

import com.other.Action;
import com.other.ConfigInfo;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;
import com.other.UserProfile;

public class NewMultiTestCase implements Action {

	public void process(Request req) {
		if (TestCaseManager.checkNoAccess(req, true)) {
			return;
		}

		if (TestCaseManager.getInstance(req).testCaseLimitHit()) {
			req.mCurrent.put("page", "com.other.error");
			req.mCurrent.put("errorMessage", "<SUB fFTSDemoMessage>");
			HttpHandler.getInstance().processChain(req);
			return;
		}

		if (req.mCurrent.get("save") != null) {
			boolean done = false;
			// Numbering starts at 1 to match the form names. The scan stops at the first missing
			// longDescriptionN, so a gap ends it. Empty entries are skipped but still move the
			// count on: with 1 filled, 2 empty and 3 filled, rows 1 and 3 are saved.
			int count = 1;
			while (!done) {
				if (req.mCurrent.get("longDescription" + count) == null) {
					done = true;
				} else {
					if (req.mCurrent.get("longDescription" + count).toString()
							.length() > 0) {
						// The limit is checked again before each save because every saved row can
						// reach it. Rows saved before the limit was hit stay saved.
						if (TestCaseManager.getInstance(req)
								.testCaseLimitHit()) {
							req.mCurrent.put("page",
									"com.other.error");
							req.mCurrent.put("errorMessage",
									"<SUB fFTSDemoMessage>");
							HttpHandler.getInstance().processChain(req);
							return;
						}
						try {
							// The row number goes in as a string suffix, for example "2". An
							// exception is only logged, and the loop moves on to the next row.
							EditTestCase.updateTestCase(req, count
									+ "");

						} catch (Exception ex) {
							ExceptionHandler.handleException(ex);
						}
					}
				}
				count++;
			}
			req.mCurrent.put("page", "selroria.fts.DetailRedirector");
			req.mCurrent.put("id", req.mCurrent.get("parentId") + "");
			HttpHandler.getInstance().processChain(req);
		}

		else {
			String caseString = "Step";
			// parentId must parse as an int, or parseInt throws.
			int parent = Integer.parseInt(req.getAttribute("parentId"));
			if (TestCaseManager.getInstance(req).getModule(parent) != null) {
				caseString = "Case";

			}
			req.mCurrent.put("breadCrumb", Util.getBread(parent, req,
					"&gt; <SUB sFTSNewTest" + caseString + ">"));
			StringBuffer sb = new StringBuffer("");
			// This blank TestCase is passed to the custom-field builder so that every row gets
			// empty custom field rows.
			TestCase dummy = new TestCase();
			// Row 1 is shown with its add button visible. Rows 2 to 10 are emitted with
			// display:none and their add buttons hidden. Each block has numbered ids
			// (testCaseTitleN, testCaseN, addTestCaseImageN).
			for (int i = 1; i <= 10; i++) {
				String showRow = "";
				String showButton = " style=\"visibility: hidden;\"";
				if (i > 1) {
					showRow = " style=\"display: none;\"";
				}
				if (i == 1) {
					showButton = "";
				}
				sb.append("<table" + showRow + " id=testCaseTitle" + i
						+ " class=ftsTitle><tr><td><SUB sFTSNewTest"
						+ caseString + "></td></tr></table><table" + showRow
						+ " id=testCase" + i + " class=info>");
				sb
						.append("<tr><td class=label><SUB sFTSAction>:</td><td class=input colspan=3><textarea class=formInput name=\"longDescription"
								+ i + "\" cols=80 rows=3></textarea></td></tr>");
				sb
						.append("<tr><td class=label><SUB sFTSExpectedResult>:</td><td class=input colspan=3><textarea class=formInput name=\"expectedResult"
								+ i + "\" cols=80 rows=3></textarea></td></tr>\n");
				// This placeholder is filled by the "customFields" + i value put below for the
				// same row.
				sb.append("\n<SUB customFields" + i + ">");
				sb.append("\n<SUB attachments" + i + ">");
				sb
						.append("<tr><td class=label colspan=4><span "
								+ showButton + " id=\"addTestCaseImage" + i
								+ "\"><img src=\"com/other/add.gif\" onclick=\"addTestCase();\"> <SUB sFTSAddTest"
								+ caseString + "></span></td></tr>\n");
				sb.append("</table>");
				
				// FIELD_PREFIX is set per row while the custom-field and attachment builders run,
				// for example "tc3field" for row 3. It is removed afterwards so the prefix does
				// not stay in the request past the loop.
				req.mCurrent.put(ConfigInfo.FIELD_PREFIX, "tc" + i
						+ "field");
				req.mCurrent.put("customFields" + i, CustomField.getCustomRows(
						req, dummy, false, null));
				EditModule.getAttachmentsHtml(req, null, false, i);
				req.mCurrent.remove(ConfigInfo.FIELD_PREFIX);
			}
			req.mCurrent.put("testCaseTable", sb.toString());
			UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
			req.mCurrent.put("calendarDateFormat", ModifyBug
					.getDateFormatInput(up).toPattern());
		}
	}
}
