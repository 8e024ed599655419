/*
 * Stores the requested display value in long-term storage, with a control direction of "down" when
 * display is "none" and "up" otherwise.
 */
package selroria.fts;

import com.other.Action;
import com.other.Request;

public class MenuToggle implements Action
{
	public void process(Request req)
	{
		String display = req.getAttribute("display");
		req.mLongTerm.put("FTS_FBTDISPLAY",display);
		if (display.equals("none"))
			req.mLongTerm.put("FTS_FBTCONTROL","down");
		else
			req.mLongTerm.put("FTS_FBTCONTROL","up");
	}
}
