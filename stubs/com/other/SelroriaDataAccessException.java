/* Stand-in for the bug-tracking server: a failure to read or write the data folder. */
package com.other;

public class SelroriaDataAccessException extends Exception
{
    public SelroriaDataAccessException(String message)
    {
        super(message);
    }
}
