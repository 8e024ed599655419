/* Stand-in for the bug-tracking server: its server settings; the one context is its own base. */
package com.other;

import java.util.Enumeration;
import java.util.Properties;

public class AdminServer
{
    /** Copies into props each base setting it lacks. */
    public static void mirrorPropsFromBase(Properties props)
    {
        Properties base = ContextManager.getGlobalProperties(0);
        for (Enumeration e = base.keys(); e.hasMoreElements();)
        {
            Object key = e.nextElement();
            if (!props.containsKey(key))
                props.put(key, base.get(key));
        }
    }
}
