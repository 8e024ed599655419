/* Stand-in for the bug-tracking server: one attached file, an upload (mData) or a stored file (mFile). */
package com.other;

import java.io.Serializable;

public class AttachmentDescriptor implements Serializable
{
    /** The file's own name. */
    public String mName;
    /** Where the stored file lies. */
    public String mFile;
    /** The file's bytes while uploaded or viewed. */
    public transient byte[] mData;
}
