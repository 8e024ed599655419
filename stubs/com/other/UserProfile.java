/* Stand-in for the bug-tracking server: a logged-in user's settings. */
package com.other;

import java.io.Serializable;

public class UserProfile implements Serializable
{
    public String mDateFormat = "yyyy-MM-dd";
}
