/*
 * Builds HTML fragments for test-spec pages: breadcrumb trails, previous/next lookups among
 * sibling id strings, and recursive table rows for a project, module or test case with its
 * descendants. Text taken from objects goes through escapeHtml, while <SUB ...> tokens are written
 * out literally. Data comes from TestCaseManager instances got from the request or from an
 * object's mContextId.
 */
package selroria.fts;

import com.other.ContextManager;
import com.other.Request;

import java.util.Properties;
import java.util.Vector;

public class Util {

    /**
     * An empty postFix means the crumb for id itself is plain text rather than a link.
     */
    public static String getBread(int id, Request req) {
        return getBread(id, req, "");
    }

    public static String getBread(int id, Request req, String postFix) {
        TestCaseManager tcm = TestCaseManager.getInstance(req);
        StringBuffer crumb = new StringBuffer("");
        
        // currentId keeps the starting id so that only its crumb can lose the link. The loop walks
        // upward: a test case moves to mParentId, a module to mProjectId, and a project or an
        // unknown id ends the walk.
        int currentId = id;
        while (id > 0) {
            // Lookup order is test case, then module, then project, so an id found as a test case
            // is never treated as a module or project.
            if (tcm.getTestCase(id) != null) {
                TestCase tc = tcm.getTestCase(id);

                String displayDesc = escapeHtml(tc.getTruncatedDesc(15));
                String desc = tc.getLabel();
                String preLink = "<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id="+id+"\">";
                String postLink = "</a>";

                // With a non-blank postFix the starting crumb stays a link, because the postFix
                // text follows it.
                if (currentId == id &&
                    (postFix == null || postFix.trim().length() == 0)) {
                    preLink = "";
                    postLink = "";
                }
                
                // Each crumb is inserted at position 0, so the result reads from the top down. For
                // project 1 > module 5 > test case 9, starting at 9, the output is the main menu,
                // project 1, module 5, then test case 9.
                crumb.insert(0,"&gt; " + preLink + desc + " " + TestCaseManager.getInstance(req).getPublicId(tc.mId) + ": " + displayDesc + postLink + " ");
                id = tc.mParentId;
            } else if (tcm.getModule(id) != null) {
                Module mod = tcm.getModule(id);
                String preLink = "<A HREF=\"<SUB URLADD>&page=selroria.fts.ModuleDetail&id="+id+"\">";
                String postLink = "</a>";

                if (currentId == id &&
                    (postFix == null || postFix.trim().length() == 0)) {
                    preLink = "";
                    postLink = "";
                }
                
                crumb.insert(0,"&gt; " + preLink + "<SUB sFTSModule> " + TestCaseManager.getInstance(req).getPublicId(mod.mId) + ": " + escapeHtml(mod.mShortDesc) + postLink + " ");
                id = mod.mProjectId;
            } else if (tcm.getProject(id) != null) {
                Project proj = tcm.getProject(id);
                String preLink = "<A HREF=\"<SUB URLADD>&page=selroria.fts.ProjectDetail&id="+id+"\">";
                String postLink = "</a>";

                if (currentId == id &&
                    (postFix == null || postFix.trim().length() == 0)) {
                    preLink = "";
                    postLink = "";
                }
                
                crumb.insert(0,"&gt; " + preLink + "<SUB sFTSProject>: " + escapeHtml(proj.mProjectName) + postLink + " ");
                id = -1;
            } else {
                // An id matching nothing stops the walk and keeps the crumbs already built.
                id = -1;
            }
        }
        // The main menu link is always added first, even when no crumb was found.
        crumb.insert(0,"<A HREF=\"<SUB URLADD>&page=selroria.fts.ProjectList\"><SUB sFTSMainMenu></a> ");

        return crumb.toString() + postFix;
    }

    /**
     * String.valueOf turns null into "null" and other objects into their toString text. Five
     * characters are replaced, so "a<b" becomes "a&lt;b".
     */
    private static String escapeHtml(Object value) {
        String s = String.valueOf(value);
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Given a vector of siblings and the id of a child, return the id of
     * the previous child (or -1 for none).
     */
    public static int getPreviousChild(int id, Vector siblings) {
        // Siblings hold ids as Strings, so the id is compared as text. An element that is not a
        // String throws ClassCastException. For ["3","7","9"], id 7 gives 3, while id 3 or an
        // absent id gives -1.
        String toMatch = id + "";
        String last = "", current = "";
        for (int i=0;i<siblings.size();i++) {
            current = (String)siblings.elementAt(i);
            if (current.equals(toMatch)) {
                if (last.equals("")) {
                    return -1;
                } else
                    return Integer.parseInt(last);
            }
            last = current;
        }
        return -1;
    }

    /**
     * Given a vector of siblings and the id of a child, return the id of
     * the next child (or -1 for none).
     */
    public static int getNextChild(int id, Vector siblings) {
        String toMatch = id + "";
        String current = "";
        for (int i=0;i<siblings.size();i++) {
            current = (String)siblings.elementAt(i);
            if (current.equals(toMatch)) {
                // A match on the last element has no next child. For ["3","7","9"], id 7 gives 9
                // and id 9 gives -1.
                if (i == siblings.size() - 1) {
                    return -1;
                } else
                    return Integer.parseInt((String)siblings.elementAt(i+1));
            }
        }
        return -1;
    }

    public static String expandAll(Object obj, boolean verbose) {
        // Starts the recursion at level 0 with links on.
        return expandAll(true, obj, 0, verbose);
    }
    
    public static String expandAll(boolean withLinks, Object obj, int level, boolean verbose) {
        String ret = "<tr>";
        // Non-verbose mode indents with one empty cell per level. For example, level 2 writes two
        // empty <td> cells before the colspan=2 cell. Verbose mode indents with one &nbsp; per
        // level inside that cell.
        if (!verbose) {
            for (int c = 0; c < level; c++)
            {
                ret += "<td></td>";
            }
            ret += "<td colspan=2>";
        } else {
            ret += "<td colspan=2>";
            for (int c = 0; c < level; c++)
            {
                ret += "&nbsp;";
            }
        }
        if (withLinks) {
            if (obj instanceof Project) {
                ret += "<A HREF=\"<SUB URLADD>&page=selroria.fts.ProjectDetail&id=" + ((Project)obj).mId + "\">" + escapeHtml(obj) + "</A>";
            } else if (obj instanceof Module) {
                ret += "<A HREF=\"<SUB URLADD>&page=selroria.fts.ModuleDetail&id=" + ((Module)obj).mId + "\">" + escapeHtml(obj) + "</A>";
            } else if (obj instanceof TestCase) {
                ret += "<A HREF=\"<SUB URLADD>&page=selroria.fts.TestCaseDetail&id=" + ((TestCase)obj).mId + "\">";
                TestCase tc = (TestCase)obj;
                // A verbose test case spreads over extra cells: label and public id, then long
                // description, then expected result. The description and expected result are
                // wrapped in FORCE_HTML tags when global property disableTSFixDesc is set in
                // context 0.
                if (verbose) {
                    Properties props = ContextManager.getGlobalProperties(0);
                    String pre = "", post = "";                    
                    if (props.get("disableTSFixDesc") != null) {
                        pre = "<FORCE_HTML>";
                        post = "</FORCE_HTML>";
                    }
                        
                    ret += escapeHtml(tc.getLabelShort()) + " " + TestCaseManager.getInstance(tc.mContextId).getPublicId(tc.mId) + "</td><td>" + pre + tc.mLongDesc + post + "</A></td><td>" + pre + tc.mExpectedResult + post;
                } else
                    ret += escapeHtml(obj) + "</A>";                
            } else {
                ret += escapeHtml(obj) + "</A>";
            }
        } else
            ret += escapeHtml(obj);
        ret += "</td>";
        ret += "</tr>\n";

        // Children are rendered one level deeper and appended after the parent's row, giving a
        // depth-first, parent-first listing. A test case recurses into its sub test cases, a
        // module into its test cases, and a project into its modules. Any other object yields a
        // single row.
        if (obj instanceof TestCase)
        {
            TestCase tc = (TestCase)obj;
            Vector subs = TestCaseManager.getInstance(tc.mContextId).getTestCases(tc.mSubTestCases);
            for (int c = 0; c < subs.size(); c++)
            {
                ret += Util.expandAll(withLinks, subs.elementAt(c), level + 1, verbose);
            }
        }
        else if (obj instanceof Module)
        {
            Module mod = (Module)obj;
            Vector subs = TestCaseManager.getInstance(mod.mContextId).getTestCases(mod.mSubTestCases);
            for (int c = 0; c < subs.size(); c++)
            {
                ret += Util.expandAll(withLinks, subs.elementAt(c), level + 1, verbose);
            }
        }
        else if (obj instanceof Project)
        {
            Project proj = (Project)obj;
            Vector subs = TestCaseManager.getInstance(proj.mContextId).getModules(proj.mModules);
            for (int c = 0; c < subs.size(); c++)
            {
                ret += Util.expandAll(withLinks, subs.elementAt(c), level + 1, verbose);
            }
        }
        
        return ret;
    }

}
