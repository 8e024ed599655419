/*
 * Shows the admin menu page; users whose test spec type is not ADMIN are sent to the error page
 * instead.
 */
package selroria.fts;

import com.other.Action;
import com.other.Request;

public class AdminMenu implements Action
{
    public void process(Request req)
    {
        if (!"ADMIN".equals(TestCaseManager.getTestSpecType(req)))
        {
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
            return;
        }
    }
}
