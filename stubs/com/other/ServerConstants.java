/* Stand-in for the bug-tracking server: the pages shown with no page named (DEFAULTPAGE) and as the main menu. */
package com.other;

public class ServerConstants
{
    public static String DEFAULTPAGE = "com.other.ViewBug";
    public static String MAINPAGE = "com.other.ViewBug";
}
