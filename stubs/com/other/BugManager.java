/* Stand-in for the bug-tracking server: its counters and its bugs, kept in the data folder. */
package com.other;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class BugManager
{
    Hashtable mCounters;
    Hashtable mBugs;

    BugManager()
    {
        mCounters = (Hashtable) ContextManager.load("counters.ser");
        if (mCounters == null)
            mCounters = new Hashtable();
        mBugs = (Hashtable) ContextManager.load("bugs.ser");
        if (mBugs == null)
            mBugs = new Hashtable();
    }

    /** The next value of the counter name, starting at 1. */
    public synchronized long getId(String name)
    {
        Long l = (Long) mCounters.get(name);
        long id = (l == null ? 0 : l.longValue()) + 1;
        mCounters.put(name, Long.valueOf(id));
        ContextManager.save("counters.ser", mCounters);
        return id;
    }

    public BugStruct getBug(long id)
    {
        return (BugStruct) mBugs.get(Long.valueOf(id));
    }

    /** Files bs as a new bug and returns its id. */
    public synchronized long addBug(BugStruct bs)
    {
        bs.mId = getId("bug");
        bs.mUniqueProjectId = "BUG-" + bs.mId;
        bs.mCreateDate = new Date();
        mBugs.put(Long.valueOf(bs.mId), bs);
        storeBugs();
        return bs.mId;
    }

    synchronized void storeBugs()
    {
        ContextManager.save("bugs.ser", mBugs);
    }

    /** The groups of the given group names; a stand-in group is its name. */
    public Vector getGroups(Vector names)
    {
        return names == null ? new Vector() : (Vector) names.clone();
    }

    public String getDataAccessError()
    {
        return "Error: the data folder could not be read. See the exception log for details.";
    }
}
