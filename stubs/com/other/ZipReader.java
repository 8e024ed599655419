/* Stand-in for the bug-tracking server: reads files that ship inside the server's and modules' jars (the class path). */
package com.other;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ZipReader
{
    static ZipReader sInstance = new ZipReader();

    public static ZipReader getInstance()
    {
        return sInstance;
    }

    public InputStream readFile(String name) throws IOException
    {
        InputStream in = ZipReader.class.getClassLoader().getResourceAsStream(name);
        if (in == null)
            throw new FileNotFoundException(name);
        return in;
    }
}
