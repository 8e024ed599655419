/*
 * Bulk-creates test cases under a module or test case from pasted text. On save, the text is read
 * line by line and split into cases by the chosen data format. Each case gets a new id, the
 * importing user and a date, then is attached to its parent and stored, after which the request
 * chains to the parent's detail page. Without save, it prepares the import form, calling entries
 * cases under a module and steps otherwise. Reaching the test case limit sends the user to the
 * error page.
 */
package selroria.fts;

import com.other.Action;
import com.other.ContextManager;
import com.other.HttpHandler;
import com.other.Request;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Date;

public class AutoImport
    implements Action
{

    public AutoImport()
    {
    }

    /**
     * Returns true only when the test case limit is reached, which tells the caller to stop. A
     * blank description is skipped and returns false, as does a successfully created case.
     */
    public boolean createTestCase(Request req, String longDesc,String expected)
        throws Exception
    {
        if (longDesc.trim().length() == 0)
        {
            return false;
        }
        if (TestCaseManager.getInstance(req).testCaseLimitHit())
        {
            return true;
        }
        int parentId = Integer.parseInt((String)req.mCurrent.get("parentId"));
        TestCaseManager tcm = TestCaseManager.getInstance(req);
        TestCase rootTestCase = new TestCase();
        TestCase tc = new TestCase();
        // tc carries the imported values; update applies it to rootTestCase, which is the object
        // that gets stored and attached.
        tc.mLongDesc = longDesc;

        if (expected!=null && expected.length() > 0)
        {
            tc.mExpectedResult = expected;
        }
        else
        {
            tc.mExpectedResult = "";
        }
        tc.mCreatedBy = req.getAttribute("login");
        tc.mCreateDate = new Date();
        rootTestCase.update(req, tc);
        // New ids come from the shared "FTSCount" counter.
        rootTestCase.mId = (int)ContextManager.getBugManager(req).getId("FTSCount");
        rootTestCase.mParentId = parentId;
        tc.mId = rootTestCase.mId;
        tc.mParentId = parentId;
        tcm.addTestCase(rootTestCase);
        // The parent is looked up first as a module, then as a test case. If neither exists, the
        // case is still stored but not attached to any parent.
        if (tcm.getModule(parentId) != null)
        {
            Module mod = tcm.getModule(parentId);
            mod.addTestCase(rootTestCase);
            tcm.storeObject(mod);
        } else
        if (tcm.getTestCase(parentId) != null)
        {
            TestCase parentTc = tcm.getTestCase(parentId);
            parentTc.addTestCase(rootTestCase);
            tcm.storeObject(parentTc);
        }
        tcm.storeObject(rootTestCase);
        return false;
    }

    public void process(Request req)
    {
        if (TestCaseManager.checkNoAccess(req, true))
        {
            return;
        }
        if (TestCaseManager.getInstance(req).testCaseLimitHit())
        {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB fFTSDemoMessage>");
            HttpHandler.getInstance().processChain(req);
            return;
        }
        if (req.mCurrent.get("save") != null)
        {
            try
            {
                int dataFormat = Integer.parseInt(req.getAttribute("dataFormat"));
                String text = (String)req.mCurrent.get("text");
                BufferedReader reader = new BufferedReader(new StringReader(text));

                String tcText = "";
                String tcExpText = "";
                String line = "";
                while ((line = reader.readLine()) != null)
                {
                    if (dataFormat == DESC_CR)
                    {
                        if (createTestCase(req, line,null))
                        {
                            req.mCurrent.put("page", "com.other.error");
                            req.mCurrent.put("errorMessage", "<SUB fFTSDemoMessage>");
                            HttpHandler.getInstance().processChain(req);
                            return;
                        }
                    }
                    else if (dataFormat == DESC_BLANK)
                    {
                        // A blank line ends a case, and the lines before it are joined with no
                        // separator. For example, lines A, B, blank, C create "AB" here and "C"
                        // after the loop.
                        if (line.trim().length()==0)
                        {
                            if (createTestCase(req, tcText,null))
                            {
                                req.mCurrent.put("page", "com.other.error");
                                req.mCurrent.put("errorMessage", "<SUB fFTSDemoMessage>");
                                HttpHandler.getInstance().processChain(req);
                                return;
                            }
                            tcText = "";
                        }
                        else
                        {
                            tcText = tcText + line;
                        }
                    }
                    else if (dataFormat == DESC_EXP_CR)
                    {
                        // Lines alternate between description and expected result. For example,
                        // D1, E1, D2 creates D1 with expected result E1, and D2 is left for the
                        // call after the loop with no expected result.
                        if (tcText.length() > 0)
                        {
                            if (createTestCase(req, tcText,line))
                            {
                                req.mCurrent.put("page", "com.other.error");
                                req.mCurrent.put("errorMessage", "<SUB fFTSDemoMessage>");
                                HttpHandler.getInstance().processChain(req);
                                return;
                            }
                            tcText = "";
                        }
                        else
                        {
                            tcText = line;
                        }
                    }
                }
                // Flushes the last pending description; for DESC_CR, tcText stays empty, so this
                // call creates nothing.
                createTestCase(req, tcText,null);
                req.mCurrent.put("page", "selroria.fts.DetailRedirector");
                req.mCurrent.put("id", req.getAttribute("parentId"));
                HttpHandler.getInstance().processChain(req);
                return;
            }
            catch (Exception ex)
            {
                // On failure a stack trace is printed and the error page is shown.
                ex.printStackTrace();
                req.mCurrent.put("errorMessage", "Error: Import failed.");
                req.mCurrent.put("page", "com.other.error");
            }
            return;
        }
        else
        {
            String caseString = "Step";
            // Under a module the form refers to test cases; otherwise it refers to test steps.
            if (TestCaseManager.getInstance(req).getModule(Integer.parseInt(req.getAttribute("parentId"))) != null)
            {
                caseString = "Case";
            }
            req.mCurrent.put("pageHeader", "<SUB sFTSAutoImportTest" + caseString + "s>");
            req.mCurrent.put("caseOrStep", "<SUB sFTSTest" + caseString + ">");
            req.mLongTerm.put("breadCrumb", Util.getBread(Integer.parseInt(req.getAttribute("parentId")), req, "&gt; <SUB sFTSAutoImportTest" + caseString + "s>"));
            return;
        }
    }

    /**
     * These are the accepted values of the dataFormat form parameter.
     */
    private static int DESC_CR = 1;
    private static int DESC_BLANK = 2;
    private static int DESC_EXP_CR = 3;

}
