package selroria.fts;

import com.other.AttachmentDescriptor;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.Request;
import com.other.SelroriaDataAccessException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds one context's projects, modules, test cases, test runs and custom fields by id. Each is kept
 * as a file of its own in the data folder (the setting fts.data) and all are loaded on first use.
 */
public class TestCaseManager
{
	/** The demo limit: the number of test cases and steps that may exist. */
	public static final int TEST_CASE_LIMIT = 250;

	static Hashtable sInstances = new Hashtable();

	int mContextId;
	File mFolder;
	Hashtable mProjects = new Hashtable();
	Hashtable mModules = new Hashtable();
	Hashtable mTestCases = new Hashtable();
	Hashtable mTestRuns = new Hashtable();
	/** Custom fields by id. */
	Hashtable mCustomFields = new Hashtable();

	public static synchronized TestCaseManager getInstance(int contextId)
	{
		TestCaseManager tcm = (TestCaseManager)sInstances.get(new Integer(contextId));
		if (tcm == null)
		{
			tcm = new TestCaseManager(contextId);
			sInstances.put(new Integer(contextId), tcm);
		}
		return tcm;
	}

	public static TestCaseManager getInstance(Request req)
	{
		return getInstance(ContextManager.getContextId(req));
	}

	TestCaseManager(int contextId)
	{
		mContextId = contextId;
		mFolder = new File(System.getProperty("fts.data", "data"), "fts" + contextId);
		mFolder.mkdirs();
		File[] files = mFolder.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			if (!files[i].getName().endsWith(".ser"))
				continue;
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(files[i])))
			{
				Object o = in.readObject();
				if (o instanceof CustomField)
					addCustomField((CustomField)o);
				else
					add((TestSpecObject)o);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	}

	// Objects by id
	/*****************************************************************************/
	Hashtable getTable(String type)
	{
		if (type.equals("project"))
			return mProjects;
		if (type.equals("module"))
			return mModules;
		if (type.equals("testrun"))
			return mTestRuns;
		return mTestCases;
	}

	void add(TestSpecObject o)
	{
		getTable(o.getType()).put(new Integer(o.getId()), o);
	}

	public Project getProject(int id) { return (Project)mProjects.get(new Integer(id)); }
	public Module getModule(int id) { return (Module)mModules.get(new Integer(id)); }
	public TestCase getTestCase(int id) { return (TestCase)mTestCases.get(new Integer(id)); }
	public TestRun getTestRun(int id) { return (TestRun)mTestRuns.get(new Integer(id)); }

	/** The project, module, test case or test run with this id, or null. */
	public TestSpecObject getObject(int id)
	{
		Integer key = new Integer(id);
		Object o = mProjects.get(key);
		if (o == null) o = mModules.get(key);
		if (o == null) o = mTestCases.get(key);
		if (o == null) o = mTestRuns.get(key);
		return (TestSpecObject)o;
	}

	/** Gives a new module or test case an id from the "FTSCount" counter and adds it under parentId. */
	void addUnder(TestSpecObject o, int parentId) throws IOException
	{
		o.setId(ContextManager.getBugManager(mContextId).getId("FTSCount"));
		o.setParentId(parentId);
		add(o);
		TestSpecObject parent = getObject(parentId);
		parent.addChild(o.getId() + "", o.getType());
		storeObject(parent);
	}

	public void addProject(Project p) { add(p); }
	public void addTestCase(TestCase tc) { add(tc); }
	public void addTestRun(TestRun tr) { add(tr); }
	public void removeProject(int id) { mProjects.remove(new Integer(id)); }
	public void removeModule(int id) { mModules.remove(new Integer(id)); }
	public void removeTestCase(int id) { mTestCases.remove(new Integer(id)); }
	public void removeTestRun(int id) { mTestRuns.remove(new Integer(id)); }

	/** Every object of the table, oldest (lowest id) first. */
	static Vector sorted(Hashtable h)
	{
		Vector v = new Vector(h.values());
		Collections.sort(v, (a, b) -> ((TestSpecObject)a).getId() - ((TestSpecObject)b).getId());
		return v;
	}

	public Vector getProjects() { return sorted(mProjects); }
	public Vector getTestRuns() { return sorted(mTestRuns); }

	/** The modules of the given ids (strings), in that order. */
	public Vector getModules(Vector ids) { return getObjects(mModules, ids); }

	/** The test cases of the given ids (strings), in that order. */
	public Vector getTestCases(Vector ids) { return getObjects(mTestCases, ids); }

	static Vector getObjects(Hashtable h, Vector ids)
	{
		Vector v = new Vector();
		for (int i = 0; ids != null && i < ids.size(); i++)
		{
			Object o = h.get(new Integer(Integer.parseInt("" + ids.elementAt(i))));
			if (o != null)
				v.addElement(o);
		}
		return v;
	}

	/** The id users see for an object. */
	public String getPublicId(int id)
	{
		return "" + id;
	}

	/** True once the demo limit of test cases is reached. */
	public boolean testCaseLimitHit()
	{
		return mTestCases.size() >= TEST_CASE_LIMIT;
	}

	// Persistence
	/*****************************************************************************/
	void write(String name, Object o) throws IOException
	{
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(mFolder, name))))
		{
			out.writeObject(o);
		}
	}

	public void storeObject(TestSpecObject o) throws IOException
	{
		write(o.getId() + ".ser", o);
	}

	public void deleteObject(int id)
	{
		new File(mFolder, id + ".ser").delete();
	}

	// Custom fields
	/*****************************************************************************/
	public CustomField getCustomField(int id)
	{
		return (CustomField)mCustomFields.get(new Integer(id));
	}

	public CustomField getCustomField(String name)
	{
		return (CustomField)getCustomFields().get(name);
	}

	/** The custom fields by name. */
	public Hashtable getCustomFields()
	{
		Hashtable h = new Hashtable();
		for (Enumeration e = mCustomFields.elements(); e.hasMoreElements();)
		{
			CustomField cf = (CustomField)e.nextElement();
			h.put(cf.mName, cf);
		}
		return h;
	}

	public void addCustomField(CustomField cf)
	{
		mCustomFields.put(new Integer(cf.mId), cf);
	}

	public void storeCustomField(CustomField cf) throws IOException
	{
		write("cf" + cf.mId + ".ser", cf);
	}

	// Test results
	/*****************************************************************************/
	/** Every test run's result for the test case, newest first. */
	public Vector getTestResultsForTestCase(int tcId)
	{
		Vector v = new Vector();
		for (Enumeration e = mTestRuns.elements(); e.hasMoreElements();)
		{
			TestResult r = ((TestRun)e.nextElement()).getTestResult(tcId);
			if (r != null)
				v.addElement(r);
		}
		Collections.sort(v, (a, b) -> ((TestResult)b).mCreateDate.compareTo(((TestResult)a).mCreateDate));
		return v;
	}

	public void deleteTestCaseResults(int tcId) throws IOException
	{
		for (Enumeration e = mTestRuns.elements(); e.hasMoreElements();)
		{
			TestRun tr = (TestRun)e.nextElement();
			TestResult r = tr.getTestResult(tcId);
			if (r != null)
			{
				tr.mTestResults.removeElement(r);
				storeObject(tr);
			}
		}
	}

	// Copy and move
	/*****************************************************************************/
	/** True when childId lies below ancestorId. */
	public boolean isChildOf(int childId, int ancestorId)
	{
		TestSpecObject o = getObject(childId);
		while (o != null && o.getParentId() > 0)
		{
			if (o.getParentId() == ancestorId)
				return true;
			o = getObject(o.getParentId());
		}
		return false;
	}

	/**
	 * Copies or moves the children of parentId whose "check<id>" key is in checked under copyTo.
	 * A copy is deep and its objects get new ids.
	 */
	public void copyOrMoveObjects(Hashtable checked, int parentId, int copyTo, String operation, String copyType)
		throws Exception
	{
		TestSpecObject parent = getObject(parentId);
		TestSpecObject dest = getObject(copyTo);
		Vector ids = (Vector)parent.getChildIds(copyType).clone();
		for (int i = 0; i < ids.size(); i++)
		{
			String id = (String)ids.elementAt(i);
			TestSpecObject o = getObject(Integer.parseInt(id));
			if (checked.get("check" + id) == null || o == null)
				continue;
			if (CopySource.MOVE.equals(operation))
			{
				parent.detachChild(id, copyType);
				o.setParentId(copyTo);
				dest.addChild(id, copyType);
				storeObject(o);
			}
			else
				dest.addChild("" + copyTree(o, copyTo), copyType);
		}
		storeObject(parent);
		storeObject(dest);
	}

	/** Copies o and everything below it under parentId; returns the copy's id. */
	int copyTree(TestSpecObject o, int parentId) throws Exception
	{
		TestSpecObject copy = o.getCopy();
		copy.clearChildren();
		copy.setId(ContextManager.getBugManager(mContextId).getId("FTSCount"));
		copy.setParentId(parentId);
		add(copy);
		String[] types = {"module", "testcase"};
		for (int t = 0; t < types.length; t++)
		{
			Vector kids = o.getChildIds(types[t]);
			for (int i = 0; kids != null && i < kids.size(); i++)
			{
				TestSpecObject kid = getObject(Integer.parseInt((String)kids.elementAt(i)));
				if (kid != null)
					copy.addChild("" + copyTree(kid, copy.getId()), types[t]);
			}
		}
		storeObject(copy);
		return copy.getId();
	}

	// Attachments, in attachments/<id>/ of the data folder
	/*****************************************************************************/
	File getAttachmentFolder(int id)
	{
		return new File(mFolder, "attachments/" + id);
	}

	public Vector getAttachments(int id)
	{
		Vector v = new Vector();
		String[] names = getAttachmentFolder(id).list();
		for (int i = 0; names != null && i < names.length; i++)
			v.addElement(getAttachment(id + "/" + names[i]));
		return v;
	}

	/** The attachment named "<id>/<file name>". */
	public AttachmentDescriptor getAttachment(String name)
	{
		int slash = name.indexOf('/');
		AttachmentDescriptor ad = new AttachmentDescriptor();
		ad.mName = new File(name.substring(slash + 1)).getName();
		ad.mFile = new File(getAttachmentFolder(Integer.parseInt(name.substring(0, slash))), ad.mName).getPath();
		return ad;
	}

	/** Keeps an uploaded file (its bytes in mData) with the object id. */
	public void storeAttachment(int id, AttachmentDescriptor ad) throws IOException
	{
		File f = new File(getAttachmentFolder(id), new File(ad.mName).getName());
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ad.mData);
		ad.mFile = f.getPath();
	}

	/** Moves the attachment to attachments/archive/<id>/. */
	public void archiveAttachment(AttachmentDescriptor ad) throws IOException, SelroriaDataAccessException
	{
		File f = new File(ad.mFile);
		if (!f.exists())
			throw new SelroriaDataAccessException("No attachment " + ad.mFile);
		File archive = new File(mFolder, "attachments/archive/" + f.getParentFile().getName() + "/" + f.getName());
		archive.getParentFile().mkdirs();
		Files.move(f.toPath(), archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	// Spec types
	/*****************************************************************************/
	/** Sends NOACCESS users to the error page and returns true. */
	public static boolean checkNoAccess(Request req)
	{
		return checkNoAccess(req, false);
	}

	/** As checkNoAccess(req); with edit true, READONLY and TESTER users are sent there too. */
	public static boolean checkNoAccess(Request req, boolean edit)
	{
		String type = getTestSpecType(req);
		if ("NOACCESS".equals(type) || (edit && ("READONLY".equals(type) || "TESTER".equals(type))))
		{
			req.mCurrent.put("page", "com.other.error");
			req.mCurrent.put("errorMessage", "<SUB sErrorNoPermission>");
			return true;
		}
		return false;
	}

	/** ADMIN for the server's administrators, the default type for every other user. */
	public static String getTestSpecType(Request req)
	{
		if (req.mLongTerm.get("ADMIN") != null)
			return "ADMIN";
		return getTestSpecDefaultType(req);
	}

	public static String getTestSpecDefaultType(Request req)
	{
		return ContextManager.getGlobalProperties(req).getProperty("testSpecDefaultType", "NORMAL");
	}

	/** The strings key naming objects of a type, in the plural. */
	public static String getStringForObjectType(String type)
	{
		if (type.equals("module"))
			return "sFTSModules";
		if (type.equals("teststep"))
			return "sFTSTestSteps";
		return "sFTSTestCases";
	}
}
