package selroria.fts;

import com.other.HttpHandler;
import com.other.Request;
import com.other.UserProfile;

import java.nio.file.Files;
import java.util.Vector;

import static org.junit.Assert.assertFalse;

/** Runs pages as the server does, with the module loaded and a data folder of the tests' own. */
public abstract class FtsTestBase
{
	static
	{
		try
		{
			System.setProperty("fts.data", Files.createTempDirectory("fts-test").toString());
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		new ActivateFts();
	}

	/** A session of a user; admin makes a server administrator. */
	static Request session(String login, boolean admin)
	{
		Request req = new Request();
		req.mLongTerm.put("login", login);
		req.mLongTerm.put("userProfile", new UserProfile());
		req.mLongTerm.put("group", new Vector());
		if (admin)
			req.mLongTerm.put("ADMIN", "1");
		return req;
	}

	/** Runs page with the parameters name, value, ... in req's session and returns the rendered page ("" for an attachment). */
	static String page(Request req, String page, Object... params) throws Exception
	{
		req.mCurrent.clear();
		req.mCurrent.put("page", page);
		for (int i = 0; i < params.length; i += 2)
			req.mCurrent.put(params[i], params[i + 1]);
		Object out = HttpHandler.getInstance().render(req);
		String html = out instanceof String ? (String)out : "";
		assertFalse(html, html.contains("<SUB "));
		return html;
	}

	static TestCaseManager tcm()
	{
		return TestCaseManager.getInstance(0);
	}

	static Project newProject(Request req, String name) throws Exception
	{
		page(req, "selroria.fts.NewProject", "save", "1", "projectName", name);
		return tcm().getProject(Integer.parseInt((String)req.mCurrent.get("id")));
	}

	static Module newModule(Request req, int parentId, String name) throws Exception
	{
		page(req, "selroria.fts.EditModule", "save", "1", "projectId", "" + parentId, "shortDesc", name);
		return tcm().getModule(Integer.parseInt((String)req.mCurrent.get("id")));
	}

	/** Creates test cases (or steps) with the given actions under parentId; returns the parent's children. */
	static Vector newTestCases(Request req, int parentId, String... actions) throws Exception
	{
		Object[] params = new Object[4 + 4 * actions.length];
		params[0] = "save"; params[1] = "1"; params[2] = "parentId"; params[3] = "" + parentId;
		for (int i = 0; i < actions.length; i++)
		{
			params[4 + 4 * i] = "longDescription" + (i + 1); params[5 + 4 * i] = actions[i];
			params[6 + 4 * i] = "expectedResult" + (i + 1); params[7 + 4 * i] = "expected " + actions[i];
		}
		page(req, "selroria.fts.NewMultiTestCase", params);
		TestSpecObject parent = tcm().getObject(parentId);
		return tcm().getTestCases(parent.getChildIds("testcase"));
	}
}
