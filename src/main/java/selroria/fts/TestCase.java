package selroria.fts;

import com.other.BugStruct;
import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The object that contains the details about an individual test procedure that should be tested.
 */
public class TestCase implements TestSpecObject, Cloneable
{


	/**
	 * The primary key id of the test case.
	 */
	public int mId = -1;

	/**
	 * The context id of the test case.
	 */
	public int mContextId = 0;

	/**
	 * The description of the test step-- the action that should occur when this test case is performed
	 */
	public String mLongDesc;

	/**
	 * The result expected to occur when the step actions are performed. If the result occurs as expected, the
	 * test case should pass. If not, it should fail.
	 */
	public String mExpectedResult;
	
	/**
	 * The ids of the test cases underneath this test case. If there are none, this test case is considered
	 * a leaf.
	 */
	public Vector mSubTestCases = new Vector();

	/**
	 * The user that created the test case.
	 */
	public String mCreatedBy;

	/**
	 * The user that last modified the test case
	 */
	public String mLastModifiedBy;

	/**
	 * The date that the test case was created.
	 */
	public Date mCreateDate;

	/**
	 * The date that the test case's details were last modified.
	 */
	public Date mLastModifiedDate;

	/**
	 * The earlier versions of this test case, one per update.
	 */
	public Vector mHistory = new Vector();
	
	/**
	 * This Hashtable maps id's of user fields to values that were set for the test case.
	 */
	public Hashtable mUserFields = new Hashtable();

	public int mParentId;
	
	/**
	 * Child ids are kept as decimal strings, not Integers, so callers must compare and look them
	 * up as strings.
	 */
	public Vector getTestCases() { return mSubTestCases; }
	public void addTestCase(TestCase tc) { 
		String childId = "" + tc.mId;
		// Adding a child already listed does nothing, so each id appears at most once.
		if(!mSubTestCases.contains(childId)) {
			mSubTestCases.addElement(childId); 
		}
	}	
	/**
	 * Only the first matching id is removed. The match compares the decimal string form of the id.
	 */
	public void removeTestCase(int id) {
		for(int c = 0; c < mSubTestCases.size(); c++) {
			String tcId = (String)mSubTestCases.elementAt(c);
			if(tcId.equals("" + id)) {
				mSubTestCases.removeElementAt(c);
				break;
			}
		}
	}

	/**
	 * The passed-in test case carries the edit. Its creator and date become this case's
	 * last-modified values. The creation info is copied only on the first update, while
	 * mCreateDate is still null. The passed-in object is then appended to mHistory, so each call
	 * adds one history entry.
	 */
	public void update(Request req, TestCase tc) {	
		mLongDesc = tc.mLongDesc;
		mExpectedResult = tc.mExpectedResult;
		mLastModifiedBy = tc.mCreatedBy;
		mLastModifiedDate = tc.mCreateDate;
		if(mCreateDate == null) {
			mCreatedBy = tc.mCreatedBy;
			mCreateDate = tc.mCreateDate;
		}
		CustomField.updateCustomFields(req,mUserFields,tc.mUserFields);
		mHistory.addElement(tc);
	}

	public TestCase() { super(); }

	public boolean isLeaf() {
		return mSubTestCases.size() == 0;
	}

	public int getChildCount() { return mSubTestCases.size(); }
	
	public String toString() { 
		return "HERE"; 
	}
	public String toString(Request req) {
		return getLabelShort() +
				TestCaseManager.getInstance(mContextId).getPublicId(mId) + 
				" " + ModifyBug.fixDescription(ModifyBug.escapeHTML(mLongDesc,req,false)); }
	
	/**
	 * max must be at least 3, or the substring call throws. For example, a 15-character
	 * description with max 10 becomes its first 7 characters plus "...", which is 10 characters. A
	 * null description yields "".
	 */
	public String getTruncatedDesc(int max) {
		String displayDesc = mLongDesc;
		if(displayDesc == null) { displayDesc = ""; }
		if(displayDesc.length() > max) {
			displayDesc = displayDesc.substring(0,max-3) + "...";
		}
		return displayDesc;
	}

	/**
	 * This function returns wether or not the current test case has passed for the given testrun. It has passed if all 
	 * leaf test cases have passed.
	 */
	public boolean pass(TestRun tr) {
		// A leaf passes only when the run has a result for it whose status is exactly "Pass". A
		// leaf with no recorded result fails.
		if(isLeaf()) {
			TestResult result = tr.getTestResult(mId);

			if(result != null && result.mStatus.equals("Pass")) {
				return true;
			}
			else {
				return false;
			}
		}
		else {
			for(int c = 0; c < mSubTestCases.size(); c++) {
				// The stored string ids are parsed back to ints. A non-numeric entry throws
				// NumberFormatException.
				int childtcid = Integer.parseInt((String)mSubTestCases.elementAt(c));
				TestCase childtc = TestCaseManager.getInstance(mContextId).getTestCase(childtcid);
				// The loop stops at the first child that does not pass.
				if(childtc.pass(tr) != true) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * This function is used to give statistics on the test run. It does this by looping through all children
	 * underneath the testcase. If the child is a test step, it checks the status and increments the appropriate
	 * tally value in the count struct.
	 */
	public CountStruct getCountStruct(TestRun tr, CountStruct cs) {
		// Only descendant leaves are counted, never this test case itself. Every leaf adds to
		// mLeafCount, but only leaves with a result add to mTally. For example, with 3 leaves and
		// 2 "Pass" results, mLeafCount is 3 and the "Pass" tally is 2.
		for(int c = 0; c < mSubTestCases.size(); c++) {
			int childtcid = Integer.parseInt((String)mSubTestCases.elementAt(c));
			TestCase childtc = TestCaseManager.getInstance(mContextId).getTestCase(childtcid);
			if(childtc.isLeaf()) {
				cs.mLeafCount++;
				TestResult result = tr.getTestResult(childtc.mId);
				// only test steps that have a result are tallied
				if(result != null) {
					if(cs.mTally.get(result.mStatus) == null) {
						cs.mTally.put(result.mStatus,new Integer(1));
					}
					else {
						Integer count = (Integer)cs.mTally.get(result.mStatus);	
						cs.mTally.put(result.mStatus,new Integer(count.intValue() + 1));
					}	
				}

			}
			else {
				childtc.getCountStruct(tr,cs);
			}
		}
		return cs;
	}	

	/**
	 * A test case is a test case (not a test step) when its parent is a module.
	 */
	public boolean isTestCase() { 
		// This needs the parent id to resolve in the manager. A test case whose parent is not a
		// module counts as a test step.
		return TestCaseManager.getInstance(mContextId).getModule(mParentId) != null;
	}
	public boolean isTestStep() { return !isTestCase(); }
	public String getLabel() {	
		if(isTestCase()) {
			return "<SUB sFTSTestCase>";
		}
		else {
			return "<SUB sFTSTestStep>";
		}
	}

	public String getLabelShort() {	
		if(isTestCase()) {
			return "<SUB sFTSTestCaseShort>";
		}
		else {
			return "<SUB sFTSTestStepShort>";
		}
	}

	
	public String getLabelAndId() {
		String id = TestCaseManager.getInstance(mContextId).getPublicId(mId);
		return getLabelShort() + " " + id;
	}

	/**
	 * This function returns a summary that states the total # of test results (of various
	 * types) that are in this test run.
	 */
	public String getTestResultString(TestRun tr, int contextId) {
		// first, loop through the result counts and output them
		CountStruct cs = new CountStruct();
		ConfigInfo ci = ContextManager.getConfigInfo(contextId);

		Hashtable resultsTable = ci.getHashtable("results");
		Enumeration resultKeys = resultsTable.keys();
		// Every configured result status is seeded with 0, so statuses with no results still
		// appear in the summary. Statuses missing from the configuration are still added by the
		// tally.
		while(resultKeys.hasMoreElements()) {
			cs.mTally.put(resultKeys.nextElement(),new Integer(0));
		}
		cs = getCountStruct(tr,cs);

		Request tempReq = new Request();
		tempReq.mCurrent.put("CONTEXT","" + mContextId);
		Enumeration tallyKeys = cs.mTally.keys();
		while(tallyKeys.hasMoreElements()) {
			Object key = tallyKeys.nextElement();
			// Each status is exposed to the summary template as "TR_" plus the status name, and
			// the leaf total as "TRTotal".
			tempReq.mCurrent.put("TR_" + key,cs.mTally.get(key));
		}
		tempReq.mCurrent.put("TRTotal","" + cs.mLeafCount);
		Hashtable strings = ci.getHashtable(ConfigInfo.STRINGS);
		HttpHandler.getInstance();
		return HttpHandler.subst("<SUB sFTSObjectSummaryForTestRun>",tempReq,strings);
	}

	/****** User Fields-related functions *********/

	/**
	 * This function returns the value of the user related to some user field. If the
	 * user did not enter in a value or did not get sent over, this function returns null
	 */
	public Object getCustomField(CustomField cf) { 
		if(mUserFields == null) { return null; }
		return mUserFields.get(new Integer(cf.mId)); 
	}

	/**
	 * This function returns the value of the user related to some user field. If the
	 * user did not enter in a value or did not get sent over, this function returns null
	 */
	public Object getCustomField(int i) { 
		if(mUserFields == null) { return null; }
		return mUserFields.get(new Integer(i)); 
	}	

	public void setCustomField(CustomField cf, String value) {
		if(mId == -1) {
			BugStruct.setUserField(mUserFields,cf,value); }
		else {
			BugStruct.setUserField(mUserFields,cf,value);
		}
	}


	public Vector getHistory() { return mHistory; }
	public Hashtable getCustomFields() { return mUserFields; }
	/**
	 * In a history entry, mCreateDate holds the time of that edit, because update() stores the
	 * editor's date there.
	 */
	public Date getModified() { return mCreateDate; }

	public String getModifiedBy() { return mCreatedBy; }

	/******** functions from the TestSpecObject interface *********/
	public String getDefaultField(Integer i) { 
		if(ProjectList.TCACTION.equals(i)) {
			return mLongDesc;
		}
		else if(ProjectList.TCEXPECTEDRESULT.equals(i)) {
			return mExpectedResult;
		}
		else { return null; }
	}

	public String getType() { return "testcase"; }
	public int getId() { return mId; }
	
	public void detachChild(String id, String type) {
		mSubTestCases.removeElement(id);
	}

	public void addChild(String id, String type) {
		if(!mSubTestCases.contains(id)) {
			mSubTestCases.addElement(id);
		}
	}

	public void setParentId(int id) { mParentId = id; }
	public int getParentId() { return mParentId; }
	/**
	 * The narrowing cast keeps only the low 32 bits of ids beyond the int range.
	 */
	public void setId(long id) { mId = (int)id; }
	/**
	 * Only the "testcase" child type is held here. Any other type returns null.
	 */
	public Vector getChildIds(String type) {
		if(type.equals("testcase")) {
			return mSubTestCases;
		}
		else { return null; }
	}

	/**
	 * This function returns a copy of this object.
	 */
	public TestSpecObject getCopy() throws Exception {
		return (TestSpecObject)clone();
	}

	/**
	 * This clone function clones all vectors and hashtables.
	 */
	public Object clone() throws CloneNotSupportedException {
		// The copied collections are shallow, so history entries, Dates and field values stay
		// shared with the original.
		TestCase tc = (TestCase)super.clone();
		if(mSubTestCases != null) { tc.mSubTestCases = (Vector)mSubTestCases.clone(); }
		if(mHistory != null) { tc.mHistory = (Vector)mHistory.clone(); }
		if(mUserFields != null) { tc.mUserFields = (Hashtable)mUserFields.clone(); }
		return tc;
	}
	
	/**
	 * This function clears all the children associated with this test spec object
	 */
	public void clearChildren() {
		// A new Vector is assigned instead of clearing the old one, so clones and callers holding
		// the old list keep their ids.
		mSubTestCases = new Vector();
	}
}
