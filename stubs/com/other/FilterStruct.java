/* Stand-in for the bug-tracking server: reads filter criteria from a request. */
package com.other;

import java.util.Vector;

public class FilterStruct
{
    /** Every value chosen in the multi-select name. */
    public static Vector getCriteriaVector(Request req, String name)
    {
        Vector v = (Vector) req.mMulti.get(name);
        if (v != null)
            return (Vector) v.clone();
        v = new Vector();
        if (req.mCurrent.get(name) != null)
            v.addElement(req.mCurrent.get(name));
        return v;
    }
}
