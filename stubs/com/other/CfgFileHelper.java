/* Stand-in for the bug-tracking server: reads a key=value configuration file (java.util.Properties format, UTF-8). */
package com.other;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Properties;

public class CfgFileHelper
{
    public static Hashtable readJarStream(InputStream in) throws IOException
    {
        Properties p = new Properties();
        try (InputStreamReader r = new InputStreamReader(in, StandardCharsets.UTF_8))
        {
            p.load(r);
        }
        return new Hashtable(p);
    }
}
