/* Stand-in for the bug-tracking server: static methods that modules register to run at named points. */
package com.other;

import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Vector;

public class HookupManager
{
    static HookupManager sInstance = new HookupManager();
    Hashtable mHookups = new Hashtable();

    public static HookupManager getInstance()
    {
        return sInstance;
    }

    public void addHookup(String name, Method m)
    {
        Vector v = (Vector) mHookups.get(name);
        if (v == null)
            mHookups.put(name, v = new Vector());
        v.addElement(m);
    }

    /** Runs every static method registered under name with args. */
    public void runHookups(String name, Object[] args)
    {
        Vector v = (Vector) mHookups.get(name);
        for (int i = 0; v != null && i < v.size(); i++)
        {
            try
            {
                ((Method) v.elementAt(i)).invoke(null, args);
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    }
}
