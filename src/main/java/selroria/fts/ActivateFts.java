/*
 * Registers the FTS module when constructed. It points the server's default and main pages at FTS
 * actions, then hooks updateLang onto ConfigInfo.loadStrings so each string load also merges the
 * module's own language entries into the shared table. The hook is found by reflection with a
 * (Request, Object) signature, and the Class objects for that signature are loaded once and cached
 * in static fields.
 */
package selroria.fts;

import com.other.CfgFileHelper;
import com.other.ExceptionHandler;
import com.other.HookupManager;
import com.other.Request;
import com.other.ServerConstants;
import com.other.ZipReader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ActivateFts
{

    public ActivateFts()
    {

        ExceptionHandler.addMessage("Activating Module FTS");
        try
        {
            ServerConstants.DEFAULTPAGE = "selroria.fts.Default";
            ServerConstants.MAINPAGE = "selroria.fts.ProjectList";
            Class[] args = new Class[2];
            if (requestClass == null)
            {
                requestClass = loadClass("com.other.Request");
            }
            args[0] = requestClass;
            if (objectClass == null)
            {
                objectClass = loadClass("java.lang.Object");
            }
            args[1] = objectClass;
            HookupManager hm = HookupManager.getInstance();
            // The reflected signature must match updateLang exactly; otherwise getMethod throws
            // NoSuchMethodException, which is only logged by the catch below.
            hm.addHookup("com.other.ConfigInfo.loadStrings", getClass().getMethod("updateLang", args));            
        }
        catch (Exception ex)
        {
            
            ExceptionHandler.handleException(ex);
        }
    }
    static Class requestClass;
    static Class objectClass;

    public static void updateLang(Request r, Object langHash)
    {

        try
        {
            // The argument must be a Hashtable, or the cast throws ClassCastException. Entries
            // from FTSlang.cfg are put over it, so an FTS key replaces any existing value with the
            // same key.
            Hashtable h = (Hashtable) langHash;
            ZipReader zr = ZipReader.getInstance();
            
            Hashtable ftsLang = CfgFileHelper.readJarStream(zr.readFile("FTSlang.cfg"));
            
            Enumeration e = ftsLang.keys();
            
            while (e.hasMoreElements())
            {
                Object key = e.nextElement();
                Object value = ftsLang.get(key);
                h.put(key,value);

            }
        }
        catch (IOException e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Rethrown as an Error so callers need no checked-exception handling for a missing
            // class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
