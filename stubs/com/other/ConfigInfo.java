/* Stand-in for the bug-tracking server: a context's named tables (strings, settings, dropdown lists),
   kept in the data folder. */
package com.other;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class ConfigInfo
{
    public static final String STRINGS = "strings";
    public static final String SERVER = "server";
    public static final String FIELDCONTROL = "fieldcontrol";
    public static final String PRIORITY = "pri";
    /** Request key holding the prefix of custom field inputs ("field" when absent). */
    public static final String FIELD_PREFIX = "FIELD_PREFIX";
    public static final String ALT_HEADER_CLASS = "ALT_HEADER_CLASS";

    /** The lists a new data folder starts with. */
    static final String[][] DEFAULT_LISTS = {
        {"area", "General", "User interface", "Server"},
        {"project", "Main"},
        {"env", "Windows", "Linux", "Mac"},
        {"status", "Open", "In Progress", "Closed"},
    };
    static final String[] PRIORITIES = {"High", "Medium", "Low"};

    public int mContextId;
    Hashtable mTables = new Hashtable();

    public ConfigInfo(int contextId)
    {
        mContextId = contextId;
    }

    public synchronized Hashtable getHashtable(String name)
    {
        Hashtable h = (Hashtable) mTables.get(name);
        if (h == null)
        {
            h = loadHashtable(name);
            mTables.put(name, h);
        }
        return h;
    }

    Hashtable loadHashtable(String name)
    {
        if (name.equals(STRINGS))
            return loadStrings();
        if (name.equals(SERVER))
        {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(ContextManager.dataFile("server.properties")))
            {
                p.load(in);
            }
            catch (IOException e)
            {
                // a new data folder has no settings yet
            }
            return p;
        }
        Hashtable h = (Hashtable) ContextManager.load("config/" + name + ".ser");
        if (h != null)
            return h;
        DropdownHashtable dh = new DropdownHashtable();
        if (name.equals(PRIORITY))
            for (int i = 0; i < PRIORITIES.length; i++)
                dh.put("" + (i + 1), PRIORITIES[i]);
        if (name.equals("users"))
            for (Enumeration e = Login.readUsers().keys(); e.hasMoreElements();)
            {
                Object login = e.nextElement();
                dh.put(login, login);
            }
        for (int i = 0; i < DEFAULT_LISTS.length; i++)
            if (DEFAULT_LISTS[i][0].equals(name))
                for (int j = 1; j < DEFAULT_LISTS[i].length; j++)
                    dh.put(DEFAULT_LISTS[i][j], DEFAULT_LISTS[i][j]);
        return dh;
    }

    /** The server's strings, then the hookups registered for com.other.ConfigInfo.loadStrings. */
    Hashtable loadStrings()
    {
        Hashtable h = new Hashtable();
        try
        {
            h.putAll(CfgFileHelper.readJarStream(ZipReader.getInstance().readFile("com/other/strings.cfg")));
        }
        catch (IOException e)
        {
            ExceptionHandler.handleException(e);
        }
        HookupManager.getInstance().runHookups("com.other.ConfigInfo.loadStrings", new Object[] {null, h});
        return h;
    }

    public synchronized void updateHashtable(String name, Hashtable h)
    {
        mTables.put(name, h);
        if (name.equals(SERVER))
        {
            try (FileOutputStream out = new FileOutputStream(ContextManager.dataFile("server.properties")))
            {
                Properties p = new Properties();
                p.putAll(h);
                p.store(out, null);
            }
            catch (IOException e)
            {
                ExceptionHandler.handleException(e);
            }
        }
        else if (!name.equals(STRINGS))
            ContextManager.save("config/" + name + ".ser", h);
    }

    /** Option tags of the table name, with selected chosen. */
    public String getDropdown(String name, String selected)
    {
        return ((DropdownHashtable) getHashtable(name)).getDropdown(selected);
    }
}
