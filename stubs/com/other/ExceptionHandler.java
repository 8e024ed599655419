/* Stand-in for the bug-tracking server: its exception log, here standard error. */
package com.other;

public class ExceptionHandler
{
    public static void handleException(Throwable t)
    {
        t.printStackTrace();
    }

    public static void addMessage(String message)
    {
        System.err.println(message);
    }
}
