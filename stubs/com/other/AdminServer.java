/* Stand-in for the bug-tracking server: its server settings; the one context is its own base. */
package com.other;

import java.util.Properties;

public class AdminServer
{
    /** Copies the base context's settings into props; the one context is its own base, so there is nothing to copy. */
    public static void mirrorPropsFromBase(Properties props)
    {
    }
}
