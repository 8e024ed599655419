/* Stand-in for the bug-tracking server: one request's parameters (mCurrent) and the user's session (mLongTerm). */
package com.other;

import java.util.Hashtable;

public class Request
{
    /** This request's parameters and the values pages put for the template. */
    public Hashtable mCurrent = new Hashtable();
    /** The user's session. */
    public Hashtable mLongTerm = new Hashtable();
    /** Every value of a parameter that came more than once (a multi-select), as a Vector. */
    Hashtable mMulti = new Hashtable();

    public Request()
    {
    }

    /** The parameter as a String, else the session value, else "". */
    public String getAttribute(String name)
    {
        Object o = mCurrent.get(name);
        if (o == null)
            o = mLongTerm.get(name);
        return o == null ? "" : o.toString();
    }
}
