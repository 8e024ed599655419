package selroria.fts;

import com.other.BugStruct;
import com.other.Request;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/** Project (aka Module) business object.
    Implements TestSpecObject (View of readOnly child elements)*/
public class Module implements java.lang.Cloneable,
TestSpecObject
{

    /** Id of the object. */
    public int mId = -1;
    /** ID of context module belongs to. */
    public int mContextId = 0;
    /** Description of the project. */
    public String mShortDesc;
    /** List of the ids of the child test cases. */
    public Vector mSubTestCases = new Vector();
    /** List of the ids of sub modules. */
    public Vector mModules = new Vector();
    /** Who created the project. */
    public String mCreatedBy;
    /** Who last modified the project. */
    public String mLastModifiedBy;
    /** Date the project was created. */
    public Date mCreateDate = null;
    /** Date the project was last modified. */
    public Date mLastModifiedDate = null;
    /** Id of the parent project. */
    public int mProjectId;
    /** List of previous versions. */
    public Vector mHistory = new Vector();
    /** User fields for object. */
    public Hashtable mUserFields=new Hashtable();

    /** Adds an sub module to this project.
        @param mod Module to add. */
    public void addModule(Module mod)
	{
        // Child ids are kept as decimal strings, not Integers, so contains and removeElement only
        // match ids passed in the same string form. Adding an id that is already present does
        // nothing.
        String modId = "" + mod.mId;
		if (!mModules.contains(modId))
			mModules.addElement(modId);
	}

    /** Removes a sub module from this project.
        @param id Id of the module to remove */
    public void removeModule(int id)
	{
        // Only the first match is removed. Because addModule rejects duplicates, there is at most
        // one.
        String modId = "" + id;
		mModules.removeElement(modId);
	}

    /** Returns a vector of the ids of sub modules.
        @returns List of ids of sub modules. */
    public Vector getModules()
	{
		// Returns the live vector, not a copy, so callers that change it change this module's
		// children.
		return mModules;
	}

    /** Returns vector of the ids of test cases.
        @returns List of test cases ids. */
    public Vector getTestCases()
	{
		return mSubTestCases;
	}

    /** Adds a test case id to the module.
        @param tc Test case to add. */
    public void addTestCase(TestCase tc)
	{
        String tcId = "" + tc.mId;
		if (!mSubTestCases.contains(tcId))
            mSubTestCases.addElement(tcId);
	}

    /** Update this module with the passed in object.
        @param mod New data. */
	public void update(Request req, Module mod)
	{
		mShortDesc = mod.mShortDesc;
		// The incoming object's creator and create date are recorded as the author and time of
		// this edit.
		mLastModifiedBy = mod.mCreatedBy;
		mLastModifiedDate = mod.mCreateDate;
		// Creation data is copied only on the first update. Later updates change only the
		// last-modified fields.
		if (mCreateDate == null)
		{
			mCreateDate = mod.mCreateDate;
			mCreatedBy = mod.mCreatedBy;
		}
		CustomField.updateCustomFields(req, mUserFields, mod.mUserFields);
		// The submitted object itself is appended, so every update adds one history entry holding
		// the data passed in.
		mHistory.addElement(mod);
	}

    /** Removes the test case id.
        @param id Id of the test case to remove. */
	public void removeTestCase(int id)
	{
        String compareId = "" + id;
        // Stops at the first matching id. The rest of the list is left untouched.
        for (int c = 0; c < mSubTestCases.size(); c++)
		{
            String tcid = (String) mSubTestCases.elementAt(c);
            if (tcid.equals(compareId))
			{
				mSubTestCases.removeElementAt(c);
				return;
			}
		}
	}

    /** Returns toString of the module.
        @return Brief name/description. */
	public String toString()
	{
		return "<SUB sFTSModule>: " +
			TestCaseManager.getInstance(mContextId).getPublicId(mId) +
			"  " + mShortDesc;
	}

    /** Get this field.
        @return Field Value. */
	public Object getCustomField(CustomField cf)
	{
		if (mUserFields == null)
			return null;
        // Keys are Integer field ids.
        return mUserFields.get(new Integer(cf.mId));
	}
	public Object getCustomField(int id)
	{
		if (mUserFields == null)
			return null;
		return mUserFields.get(new Integer(id));
	}
    /** Sets a user field on project.
        @param cf field to set. */
	public void setCustomField(CustomField cf, String value)
	{
		BugStruct.setUserField(mUserFields, cf, value);
	}
    /** Returns previous versions.
        @return Vector of previous versions. */
    public Vector getHistory()
    {
        return mHistory;
    }
    /** Return custom fields.
        @return Table of custom fields. */
	public Hashtable getCustomFields()
	{
		return mUserFields;
	}
    /** Returns date the module was last modified.
        @return Last modification date. */
	public Date getModified()
	{
        return mLastModifiedDate;
	}
    /** Returns the user to last modify this module.
        @return Last user to modify this module. */
    public String getModifiedBy()
    {
        return mLastModifiedBy;
    }
    public String getDefaultField(Integer field)
    {
        if (ProjectList.MODULENAME.equals(field))
            return mShortDesc;
        return null;
    }
    public String getType()
    {
        return "module";
    }
    public int getId()
    {
        return mId;
    }
    public void detachChild(String id, String type)
    {
        // Any type other than "module" is treated as a test case.
        if (type.equals("module"))
            mModules.removeElement(id);
        else
            mSubTestCases.removeElement(id);
    }
    public void addChild(String id, String type)
    {
        if (type.equals("module"))
        {
            if (!mModules.contains(id))
                mModules.addElement(id);
        }
        else if (!mSubTestCases.contains(id))
            mSubTestCases.addElement(id);
    }
    public void setParentId(int id)
    {
        mProjectId = id;
    }
    public int getParentId()
    {
        return mProjectId;
    }
    public void setId(long id)
    {
        // The narrowing cast keeps only the low 32 bits. For example, 2147483648L becomes
        // -2147483648.
        mId = (int) id;
    }
    public Vector getChildIds(String type)
    {
        if (type.equals("module"))
            return mModules;
        else if (type.equals("testcase"))
            return mSubTestCases;
        // An unknown type gives null here, while addChild and detachChild fall back to test cases.
        return null;
    }
    public TestSpecObject getCopy() throws Exception
    {
        return (TestSpecObject) clone();
    }
    /**
     * The child, history and field containers are cloned so the copy can be edited separately.
     * Their elements are still shared with this module.
     */
    public Object clone() throws java.lang.CloneNotSupportedException
    {
        Module m = (Module)super.clone();
        if (mModules != null)
            m.mModules=(Vector)mModules.clone();
        if (mSubTestCases != null)
            m.mSubTestCases=(Vector)mSubTestCases.clone();
        if (mHistory != null)
            m.mHistory=(Vector)mHistory.clone();
        if (mUserFields != null)
            m.mUserFields=(Hashtable)mUserFields.clone();
        return m;
    }

    public void clearChildren()
    {
        // New vectors replace the old ones, so vectors handed out earlier by getModules or
        // getTestCases keep their old contents.
        mModules = new Vector();
        mSubTestCases = new Vector();
    }
}
