/* Stand-in for the bug-tracking server: sends a stored attachment back (the page com.other.ViewAttachment). */
package com.other;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ViewAttachment
{
    /** Reads ad's file for the server to send once the page is com.other.ViewAttachment. */
    public static void viewAttachment(Request r, Object owner, AttachmentDescriptor ad) throws SelroriaDataAccessException
    {
        try
        {
            ad.mData = Files.readAllBytes(Paths.get(ad.mFile));
        }
        catch (IOException e)
        {
            throw new SelroriaDataAccessException("Cannot read attachment " + ad.mName);
        }
        r.mCurrent.put("viewAttachment", ad);
    }
}
