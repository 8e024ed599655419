/* Stand-in for the bug-tracking server: serves its pages over HTTP. A request runs the Action of the page
   it names, then the template of the page named once the chain returns is rendered with <SUB key>. */
package com.other;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Hashtable;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HttpHandler
{
    static HttpHandler sInstance = new HttpHandler();
    static final Pattern SUB = Pattern.compile("<SUB ([^<>\\s]+)>");
    static final String SESSION_COOKIE = "FTSSESSION";
    static final Pattern SESSION = Pattern.compile(SESSION_COOKIE + "=([-0-9a-f]+)");
    /** The users' sessions by cookie. */
    Hashtable mSessions = new Hashtable();

    public static HttpHandler getInstance()
    {
        return sInstance;
    }

    /** Runs the Action of the page that "page" names now; a page with no class is a template alone. */
    public void processChain(Request req)
    {
        Class c;
        try
        {
            c = Class.forName((String) req.mCurrent.get("page"));
        }
        catch (ClassNotFoundException e)
        {
            return;
        }
        if (!Action.class.isAssignableFrom(c))
            return;
        try
        {
            ((Action) c.getDeclaredConstructor().newInstance()).process(req);
        }
        catch (ReflectiveOperationException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** Replaces each <SUB key> with the value of key in mCurrent, mLongTerm or strings, again until none is left;
        an unknown key becomes empty. */
    public static String subst(String text, Request req, Hashtable strings)
    {
        for (int round = 0; round < 50 && text.indexOf("<SUB ") >= 0; round++)
        {
            Matcher m = SUB.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find())
            {
                String key = m.group(1);
                Object v = req.mCurrent.get(key);
                if (v == null)
                    v = req.mLongTerm.get(key);
                if (v == null && strings != null)
                    v = strings.get(key);
                m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? "" : v.toString()));
            }
            m.appendTail(sb);
            if (sb.toString().equals(text))
                break;
            text = sb.toString();
        }
        return text;
    }

    /** Puts each public field of obj that has a value as prefix + field name: text with HTML escaped, dates in the
        user's format. */
    public static void populateObject(Hashtable table, String prefix, Object obj, UserProfile up)
    {
        Field[] fields = obj.getClass().getFields();
        for (int i = 0; i < fields.length; i++)
        {
            if (Modifier.isStatic(fields[i].getModifiers()))
                continue;
            try
            {
                Object v = fields[i].get(obj);
                if (v instanceof Date)
                    v = ModifyBug.fixDate((Date) v, up);
                else if (v instanceof String)
                    v = ModifyBug.escapeHTML((String) v, null, false);
                if (v != null)
                    table.put(prefix + fields[i].getName(), v instanceof String || v instanceof Number ? v : v.toString());
            }
            catch (IllegalAccessException e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    }

    /** Serves one HTTP request. */
    void handle(HttpExchange ex) throws IOException
    {
        try
        {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/com/other/") && path.endsWith(".gif"))
            {
                InputStream in = getClass().getClassLoader().getResourceAsStream(path.substring(1));
                if (in == null)
                    send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, "image/gif", in.readAllBytes());
                return;
            }
            Request req = new Request();
            parseQuery(req, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data"))
                parseMultipart(req, body, type.substring(type.indexOf("boundary=") + 9));
            else
                parseQuery(req, new String(body, StandardCharsets.ISO_8859_1));
            String sessionId = null;
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            Matcher m = SESSION.matcher(cookies == null ? "" : cookies);
            if (m.find() && mSessions.get(m.group(1)) != null)
                sessionId = m.group(1);
            else
            {
                sessionId = UUID.randomUUID().toString();
                mSessions.put(sessionId, new Hashtable());
                ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sessionId + "; Path=/; HttpOnly");
            }
            req.mLongTerm = (Hashtable) mSessions.get(sessionId);
            Object ad = render(req);
            if (ad instanceof AttachmentDescriptor)
            {
                ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + ((AttachmentDescriptor) ad).mName.replace("\"", "") + "\"");
                send(ex, 200, "application/octet-stream", ((AttachmentDescriptor) ad).mData);
            }
            else
                send(ex, 200, "text/html; charset=UTF-8", ((String) ad).getBytes(StandardCharsets.UTF_8));
        }
        catch (Throwable t)
        {
            ExceptionHandler.handleException(t);
            send(ex, 500, "text/plain", ("Server error: " + t).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the request's page chain and returns the rendered page, or the attachment to send. */
    public Object render(Request req) throws IOException
    {
        req.mCurrent.put("URLADD", "/?CONTEXT=0");
        req.mCurrent.put("URL", "/");
        req.mCurrent.put("HIDDENVAR", "<input type=hidden name=CONTEXT value=0>");
        req.mCurrent.put("REVISIONPREFIX", "/");
        req.mCurrent.put("CONTEXT", "0");
        if (req.mCurrent.get("page") == null)
            req.mCurrent.put("page", ServerConstants.DEFAULTPAGE);
        if (req.mLongTerm.get("login") == null)
            req.mCurrent.put("page", "com.other.Login");
        try
        {
            processChain(req);
        }
        catch (Throwable t)
        {
            ExceptionHandler.handleException(t);
            req.mCurrent.put("page", "com.other.error");
            req.mCurrent.put("errorMessage", "Error: " + ModifyBug.escapeHTML("" + t, req, false) + ". See the exception log for details.");
        }
        String page = (String) req.mCurrent.get("page");
        if (page.equals("com.other.ViewAttachment") && req.mCurrent.get("viewAttachment") != null)
            return req.mCurrent.get("viewAttachment");
        String template;
        try
        {
            template = new String(ZipReader.getInstance().readFile(page.replace('.', '/') + ".html").readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            req.mCurrent.put("errorMessage", "No such page: " + ModifyBug.escapeHTML(page, req, false));
            template = new String(ZipReader.getInstance().readFile("com/other/error.html").readAllBytes(), StandardCharsets.UTF_8);
        }
        return subst(template, req, ContextManager.getConfigInfo(req).getHashtable(ConfigInfo.STRINGS));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException
    {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody())
        {
            out.write(bytes);
        }
    }

    static void put(Request req, String name, Object value)
    {
        Vector all = (Vector) req.mMulti.get(name);
        if (all == null && req.mCurrent.get(name) != null)
        {
            all = new Vector();
            all.addElement(req.mCurrent.get(name));
            req.mMulti.put(name, all);
        }
        if (all != null)
            all.addElement(value);
        else
            req.mCurrent.put(name, value);
    }

    static void parseQuery(Request req, String query)
    {
        if (query == null || query.length() == 0)
            return;
        String[] pairs = query.split("&");
        for (int i = 0; i < pairs.length; i++)
        {
            int eq = pairs[i].indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pairs[i] : pairs[i].substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pairs[i].substring(eq + 1), StandardCharsets.UTF_8);
            if (name.length() > 0)
                put(req, name, value);
        }
    }

    /** Text parts become parameters; a chosen file becomes an AttachmentDescriptor holding its bytes. */
    static void parseMultipart(Request req, byte[] body, String boundary)
    {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String[] parts = all.split("--" + Pattern.quote(boundary.replace("\"", "")));
        for (int i = 0; i < parts.length; i++)
        {
            int split = parts[i].indexOf("\r\n\r\n");
            if (split < 0)
                continue;
            String head = parts[i].substring(0, split);
            String data = parts[i].substring(split + 4);
            if (data.endsWith("\r\n"))
                data = data.substring(0, data.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find())
                continue;
            String n = new String(name.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (file.find())
            {
                if (file.group(1).length() == 0)
                    continue;
                AttachmentDescriptor ad = new AttachmentDescriptor();
                ad.mName = new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                ad.mData = data.getBytes(StandardCharsets.ISO_8859_1);
                put(req, n, ad);
            }
            else
                put(req, n, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
