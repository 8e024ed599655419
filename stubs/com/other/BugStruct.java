/* Stand-in for the bug-tracking server: one bug. */
package com.other;

import java.io.Serializable;
import java.util.Date;
import java.util.Hashtable;

public class BugStruct implements Serializable
{
    public long mId;
    public int mContextId;
    public String mUniqueProjectId;
    public String mSubject = "";
    public String mDescription = "";
    public String mCurrentStatus = "Open";
    public String mCurrentAssignedTo = "";
    public String mArea = "";
    public String mProject = "";
    public String mEnvironment = "";
    public String mVersion = "";
    public int mPriority;
    public String mNotifyList = "";
    public Date mRequestedDueDate;
    public Date mActualCompletionDate;
    public double mEstimatedHours;
    public double mActualHours;
    public double mPercentComplete;
    public long mParent;
    public String mEnteredBy;
    public Date mCreateDate;
    public Hashtable mUserFields = new Hashtable();

    public BugStruct(int contextId)
    {
        mContextId = contextId;
    }

    /** Frees the bug's loaded history entries; the stand-in loads none. */
    public void clearBugEntries()
    {
    }

    /** Sets a user field's value in fields, keyed by the field's id. */
    public static void setUserField(Hashtable fields, UserField uf, String value)
    {
        fields.put(Integer.valueOf(uf.mId), value);
    }
}
