package selroria.fts;

import com.other.BugStruct;
import com.other.ContextManager;
import com.other.Request;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One run of the tests: the results recorded while it is active, the defaults of the bugs filed from
 * it, and optionally a test set, the part of the tree that the run covers.
 */
public class TestRun implements TestSpecObject, Cloneable
{
	public int mId = -1;
	public int mContextId = 0;
	public String mName;
	public String mCreatedBy;
	public Date mCreateDate;
	public String mLastModifiedBy;
	public Date mLastModifiedDate;
	public Vector mHistory = new Vector();
	public Hashtable mUserFields = new Hashtable();

	/** The defaults of a bug filed from this run. */
	public String mArea = "";
	public String mProject = "";
	public String mAssignedTo = "";
	public String mEnvironment = "";
	public int mPriority;
	public String mVersion = "";

	/** The TestResults recorded in this run. */
	public Vector mTestResults = new Vector();
	/** Ids (strings) of the objects in the test set; an empty set means the run covers everything. */
	public Vector mTestSet = new Vector();
	public Date mLastActivationDate;
	/** Ids (strings) added to the test set while the run was active. */
	public Vector mObjectsAddedToTestSetWhileActive = new Vector();

	/** The result recorded for the test case, or null. */
	public TestResult getTestResult(int tcId)
	{
		for (int i = 0; i < mTestResults.size(); i++)
		{
			TestResult r = (TestResult)mTestResults.elementAt(i);
			if (r.mTestCaseId == tcId)
				return r;
		}
		return null;
	}

	public Vector getTestResults()
	{
		return mTestResults;
	}

	/** As Project.update: the submitted values are copied in and the submitted copy is kept as history. */
	public void update(Request req, TestRun tr)
	{
		mName = tr.mName;
		mArea = tr.mArea;
		mProject = tr.mProject;
		mAssignedTo = tr.mAssignedTo;
		mEnvironment = tr.mEnvironment;
		mPriority = tr.mPriority;
		mVersion = tr.mVersion;
		mLastModifiedBy = tr.mCreatedBy;
		mLastModifiedDate = tr.mCreateDate;
		if (mCreateDate == null)
		{
			mCreateDate = tr.mCreateDate;
			mCreatedBy = tr.mCreatedBy;
		}
		CustomField.updateCustomFields(req, mUserFields, tr.mUserFields);
		mHistory.addElement(tr);
	}

	/** Copies this run's bug defaults into bs and returns it. */
	public BugStruct autopopulateBug(BugStruct bs)
	{
		bs.mArea = mArea;
		bs.mProject = mProject;
		bs.mCurrentAssignedTo = mAssignedTo;
		bs.mEnvironment = mEnvironment;
		bs.mPriority = mPriority;
		bs.mVersion = mVersion;
		return bs;
	}

	// Test set
	/*****************************************************************************/
	/** True when the object, one of its ancestors or one of its descendants is in the test set. */
	public boolean belongsToTestSet(Request req, int id)
	{
		TestCaseManager tcm = TestCaseManager.getInstance(mContextId);
		for (TestSpecObject o = tcm.getObject(id); o != null; o = tcm.getObject(o.getParentId()))
			if (mTestSet.contains("" + o.getId()))
				return true;
		for (int i = 0; i < mTestSet.size(); i++)
			if (tcm.isChildOf(Integer.parseInt((String)mTestSet.elementAt(i)), id))
				return true;
		return false;
	}

	/**
	 * Takes the object out of the test set with everything below it. Where it belonged through an
	 * ancestor, each ancestor on the way down gives way to its other children.
	 */
	public void excludeFromTestSet(Request req, int id)
	{
		TestCaseManager tcm = TestCaseManager.getInstance(mContextId);
		for (int i = mTestSet.size() - 1; i >= 0; i--)
		{
			int setId = Integer.parseInt((String)mTestSet.elementAt(i));
			if (setId == id || tcm.isChildOf(setId, id))
				mTestSet.removeElementAt(i);
		}
		Vector path = new Vector();
		for (TestSpecObject o = tcm.getObject(id); o != null; o = tcm.getObject(o.getParentId()))
		{
			path.insertElementAt(o, 0);
			if (mTestSet.contains("" + o.getId()))
				break;
		}
		if (path.size() < 2 || !mTestSet.contains("" + ((TestSpecObject)path.elementAt(0)).getId()))
			return;
		for (int i = 0; i < path.size() - 1; i++)
		{
			TestSpecObject o = (TestSpecObject)path.elementAt(i);
			String next = "" + ((TestSpecObject)path.elementAt(i + 1)).getId();
			mTestSet.removeElement("" + o.getId());
			String[] types = {"module", "testcase"};
			for (int t = 0; t < types.length; t++)
			{
				Vector kids = o.getChildIds(types[t]);
				for (int k = 0; kids != null && k < kids.size(); k++)
					if (!kids.elementAt(k).equals(next) && !mTestSet.contains(kids.elementAt(k)))
						mTestSet.addElement(kids.elementAt(k));
			}
		}
	}

	/**
	 * Puts testSetOptions: a link that adds the object to the active run's test set, or removes it,
	 * when test sets are on.
	 */
	public static void populateTestSetOptions(Request req, int id, String typeKey)
	{
		TestRun tr = (TestRun)req.mLongTerm.get("testrun");
		if (tr == null || ContextManager.getGlobalProperties(req).get("enableTestSets") == null)
			return;
		String action = tr.belongsToTestSet(req, id) ? "remove" : "add";
		req.mCurrent.put("testSetOptions", "[<A HREF=\"<SUB URLADD>&page=selroria.fts.TestSetOptions&action=" + action
			+ "&id=" + id + "\"><SUB sFTSTestSet_" + action + "> <SUB " + typeKey + "></A>]");
	}

	/****** User Fields-related functions *********/
	public Object getCustomField(CustomField cf) { return mUserFields.get(new Integer(cf.mId)); }
	public Object getCustomField(int i) { return mUserFields.get(new Integer(i)); }
	public void setCustomField(CustomField cf, String value) { BugStruct.setUserField(mUserFields, cf, value); }
	public Vector getHistory() { return mHistory; }
	public Hashtable getCustomFields() { return mUserFields; }
	public Date getModified() { return mCreateDate; }
	public String getModifiedBy() { return mCreatedBy; }

	/******** functions from the TestSpecObject interface *********/
	public String getDefaultField(Integer i) { return null; }
	public String getType() { return "testrun"; }
	public int getId() { return mId; }
	/** A test run has no children or parent. */
	public void detachChild(String id, String type) {}
	public void addChild(String id, String type) {}
	public void setParentId(int id) {}
	public int getParentId() { return -1; }
	public void setId(long id) { mId = (int)id; }
	public Vector getChildIds(String type) { return null; }
	public TestSpecObject getCopy() throws Exception { return (TestSpecObject)clone(); }
	public void clearChildren() {}

	public String toString()
	{
		return "<SUB sFTSTestRun>: " + mName;
	}
}
