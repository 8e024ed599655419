/* Stand-in for the bug-tracking server: its one context (0), with its settings, tables and bugs kept in the
   data folder that the setting fts.data names (default "data"). */
package com.other;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Properties;

public class ContextManager
{
    static ContextManager sInstance = new ContextManager();
    static ConfigInfo sConfigInfo;
    static BugManager sBugManager;

    public static ContextManager getInstance()
    {
        return sInstance;
    }

    public static int getContextId(Request req)
    {
        return 0;
    }

    public static synchronized ConfigInfo getConfigInfo(int contextId)
    {
        if (sConfigInfo == null)
            sConfigInfo = new ConfigInfo(0);
        return sConfigInfo;
    }

    public static ConfigInfo getConfigInfo(Request req)
    {
        return getConfigInfo(getContextId(req));
    }

    public static synchronized BugManager getBugManager(int contextId)
    {
        if (sBugManager == null)
            sBugManager = new BugManager();
        return sBugManager;
    }

    public static BugManager getBugManager(Request req)
    {
        return getBugManager(getContextId(req));
    }

    public static Properties getGlobalProperties(int contextId)
    {
        return (Properties) getConfigInfo(contextId).getHashtable(ConfigInfo.SERVER);
    }

    public static Properties getGlobalProperties(Request req)
    {
        return getGlobalProperties(getContextId(req));
    }

    /** Reloads the global properties from the data folder. */
    public void setGlobalProperties()
    {
        getConfigInfo(0).mTables.remove(ConfigInfo.SERVER);
    }

    static File dataFile(String name)
    {
        File f = new File(System.getProperty("fts.data", "data"), name);
        f.getParentFile().mkdirs();
        return f;
    }

    /** The object stored in the data folder under name, or null. */
    static Object load(String name)
    {
        File f = dataFile(name);
        if (!f.exists())
            return null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f)))
        {
            return in.readObject();
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
            return null;
        }
    }

    static void save(String name, Object o)
    {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(dataFile(name))))
        {
            out.writeObject(o);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }
}
