/* Stand-in for the bug-tracking server: its login page. Users come from the users file that the setting
   fts.users names (default stubs/users.cfg): one line login=password, or login=password,ADMIN for an administrator. */
package com.other;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

public class Login implements Action
{
    public void process(Request req)
    {
        if (req.mCurrent.get("login") == null)
            return;
        String login = req.getAttribute("login");
        String entry = readUsers().getProperty(login);
        String[] fields = entry == null ? new String[0] : entry.split(",");
        if (fields.length == 0 || !fields[0].equals(req.getAttribute("password")))
        {
            req.mCurrent.put("errorMessage", "<b>Wrong login or password.</b>");
            return;
        }
        req.mLongTerm.clear();
        req.mLongTerm.put("login", login);
        req.mLongTerm.put("userProfile", new UserProfile());
        Vector groups = new Vector();
        if (fields.length > 1 && fields[1].trim().equals("ADMIN"))
        {
            req.mLongTerm.put("ADMIN", "1");
            groups.addElement("Administrators");
        }
        req.mLongTerm.put("group", groups);
        req.mCurrent.put("page", ServerConstants.DEFAULTPAGE);
        HttpHandler.getInstance().processChain(req);
    }

    static Properties readUsers()
    {
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("fts.users", "stubs/users.cfg")))
        {
            p.load(in);
        }
        catch (IOException e)
        {
            ExceptionHandler.handleException(e);
        }
        return p;
    }
}
