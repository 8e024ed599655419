package selroria.fts;

import com.other.Action;
import com.other.HttpHandler;
import com.other.Request;
import com.other.ServerConstants;

/** What the server shows when no page is named: the main page. */
public class Default implements Action
{
	public void process(Request req)
	{
		req.mCurrent.put("page", ServerConstants.MAINPAGE);
		HttpHandler.getInstance().processChain(req);
	}
}
