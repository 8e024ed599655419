/* Stand-in for the bug-tracking server: the numbers of its built-in bug fields. */
package com.other;

public class MainMenu
{
    public static final int SUBJECT = 1;
    public static final int STATUS = 2;
    public static final int PRIORITY = 3;
    public static final int ASSIGNEDTO = 4;
    public static final int PROJECT = 5;
    public static final int AREA = 6;
    public static final int ENVIRONMENT = 7;
    public static final int VERSION = 8;
    public static final int REQUESTEDDUEDATE = 9;
    public static final int ESTIMATEDHOURS = 10;
    public static final int ACTUALCOMPLETIONDATE = 11;
    public static final int ACTUALHOURS = 12;
    public static final int PERCENTCOMPLETE = 13;
    public static final int PARENT = 14;
    public static final int NOTIFYLIST = 15;
}
