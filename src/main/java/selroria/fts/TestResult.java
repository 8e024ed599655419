package selroria.fts;

import java.util.Date;
import java.util.Vector;

/**
 * The result of running one test case in a test run.
 */
public class TestResult implements java.io.Serializable
{
	/**
	 * The primary key id value for this test result.
	 */
	public int  mId;
	
	/**
	 * The context id of the test result.
	 */
	public int mContextId = 0;

	/**
	 * The status of the test result, such as "Pass".
	 */
	public String mStatus;

	/**
	 * This is the test case id that is associated with the test run
	 */
	public int mTestCaseId;

	/**
	 * The test run that owns this test result.
	 */
	public int mTestRunId;

	/**
	 * An optional comments field that can give details about the result.
	 */
	public String mComments;

	/**
	 * The user who made the test result.
	 */
	public String mCreatedBy;

	/**
	 * The date that the test result was created
	 */
	public Date mCreateDate;

	/**
	 * The last user who modified the test result
	 */
	public String mModifiedBy;

	/**
	 * The date that the test result was last modified.
	 */
	public Date mModifyDate;

	/**
	 * A list of bug ids tied to this test result.
	 */
	public Vector mBugIds;

}
