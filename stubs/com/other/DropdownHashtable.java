/* Stand-in for the bug-tracking server: a table shown as a dropdown, sorted by key or kept in load order. */
package com.other;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class DropdownHashtable extends Hashtable
{
    public static final int KEY = 1;
    public static final int LOAD = 2;

    int mSortOrder = LOAD;
    Vector mOrder = new Vector();

    public synchronized Object put(Object key, Object value)
    {
        if (!mOrder.contains(key))
            mOrder.addElement(key);
        return super.put(key, value);
    }

    public synchronized Object remove(Object key)
    {
        mOrder.removeElement(key);
        return super.remove(key);
    }

    public synchronized Object clone()
    {
        DropdownHashtable dh = (DropdownHashtable) super.clone();
        dh.mOrder = (Vector) mOrder.clone();
        return dh;
    }

    public void setSortOrder(int order)
    {
        mSortOrder = order;
    }

    public int getSortOrder()
    {
        return mSortOrder;
    }

    /** The keys in this table's sort order. */
    public Vector getOrderedKeys()
    {
        Vector v = (Vector) mOrder.clone();
        if (mSortOrder == KEY)
            Collections.sort(v, (a, b) -> a.toString().compareToIgnoreCase(b.toString()));
        return v;
    }

    public String getDropdown(String selected)
    {
        StringBuffer sb = new StringBuffer();
        Vector keys = getOrderedKeys();
        for (int i = 0; i < keys.size(); i++)
        {
            Object key = keys.elementAt(i);
            sb.append("\n<option value=\"" + ModifyBug.escapeHTML("" + key, null, false) + "\""
                      + (key.equals(selected) ? " selected" : "") + ">"
                      + ModifyBug.escapeHTML("" + get(key), null, false));
        }
        return sb.toString();
    }
}
