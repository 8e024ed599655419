/*
 * Shows a test-case attachment: the name in the "attachment" request attribute is looked up
 * through the request's TestCaseManager, then ViewAttachment renders it. The page to show goes
 * into r.mCurrent.
 */
package selroria.fts;

import com.other.Action;
import com.other.SelroriaDataAccessException;
import com.other.AttachmentDescriptor;
import com.other.BugManager;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.Request;
import com.other.ViewAttachment;

public class TestSpecViewAttachment implements Action {

    public void process(Request r) {
        TestCaseManager tcm = TestCaseManager.getInstance(r);
        try {
            String attachFile = r.getAttribute("attachment");
            AttachmentDescriptor ad = tcm.getAttachment(attachFile);
            ViewAttachment.viewAttachment(r, tcm, ad);
            r.mCurrent.put("page", "com.other.ViewAttachment");
        } catch (SelroriaDataAccessException adae) {
            ExceptionHandler.handleException(adae);
            BugManager bm = ContextManager.getBugManager(r);
            r.mCurrent.put("errorMessage", bm.getDataAccessError());
            r.mCurrent.put("page", "com.other.error");
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            r.mCurrent.put("errorMessage", "Error: Invalid attachment.  See Exception Log for details.");
            r.mCurrent.put("page", "com.other.error");
        }
    }

}
