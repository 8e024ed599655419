/* Stand-in for the bug-tracking server: bug status rules. */
package com.other;

public class BugHelper
{
    /** A bug is closed when its status is "Closed". */
    public static boolean isClosed(String status, Object statusTable, int contextId)
    {
        return "Closed".equals(status);
    }
}
