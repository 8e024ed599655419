/*
 * Keeps per-session expand/collapse state for a tree of projects, modules and test cases, and
 * builds the HTML rows for the nodes it touches. Entry points read the "id" and "function" request
 * values, load the table from long-term storage with getExpanded, pass it to toggleObject, then
 * store it back with setExpanded. toggleObject dispatches to toggleProject, toggleModule or
 * toggleTestCase, which recurse into children when all is set and concatenate each node's HTML. A
 * node counts as expanded when its id string is a key in the table; the stored value is always an
 * empty string.
 */
package selroria.fts;

import com.other.Action;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Request;

import java.util.Enumeration;
import java.util.Hashtable;

public class Expander implements Action
{
	public static final String EXPAND = "expand";
	public static final String EXPANDALL = "expandAll";
	public static final String COLLAPSE = "collapse";
	public static final String COLLAPSEALL = "collapseAll";
	public static final String HTML = "html";
	public static final String HTML_COPY_MODULES= "html_copy_mod";
	public static final String HTML_COPY_TESTCASES= "html_copy_tc";
	
	public static final String PROJECT_LIST="PROJECT_LIST";
	public static final String COPY_FROM="TS_COPY_FROM";
	
	public void process(Request req)
	{
		try
		{
			String idString = (String)req.mCurrent.get("id");
			String function = (String)req.mCurrent.get("function");
			
			// This action keeps its state under PROJECT_LIST, so it shares one table with any
			// handleExpandCollapse call made with that key.
			Hashtable expanded = getExpanded(req,PROJECT_LIST);
			
			if (function.equals(COLLAPSEALL))
			{
				toggleObject(expanded,idString,COLLAPSE,true, req);
			}
			else if (function.equals(EXPANDALL))
			{
				toggleObject(expanded,idString,EXPAND,true, req);
			}
			else
				toggleObject(expanded,idString,function,false, req);
			// Writing back is required because getExpanded may have returned a new table that is
			// not yet in long-term storage.
			setExpanded(req,PROJECT_LIST,expanded);
			
			// After the state change, the project list page is re-rendered in the same request
			// through the handler chain.
			req.mCurrent.put("page","selroria.fts.ProjectList");
			HttpHandler.getInstance().processChain(req);
		}
		catch(Exception ex)
		{
			ExceptionHandler.handleException(ex);
			req.mCurrent.put("errorMessage","Unexpected Error");
			req.mCurrent.put("page","com.other.error");
		}
	}
	
	/**
	 * Same dispatch as process, but under a caller-chosen key; it does not render a page, and it
	 * does nothing if either request value is missing.
	 */
	public static void handleExpandCollapse(Request req, String where)
		throws Exception
	{
		String idString = (String)req.mCurrent.get("id");
		String function = (String)req.mCurrent.get("function");
		if (idString == null || function == null)
			return;
			
		Hashtable expanded = getExpanded(req,where);
		if (function.equals(COLLAPSEALL))
		{
			toggleObject(expanded,idString,COLLAPSE,true,req);
		}
		else if (function.equals(EXPANDALL))
		{
			toggleObject(expanded,idString,EXPAND,true,req);
		}
		else
			toggleObject(expanded,idString,function,false,req);
		setExpanded(req,where,expanded);
	}
	
	/**
	 * Returns the stored table, or a fresh empty one that is not saved until setExpanded is
	 * called.
	 */
	public static Hashtable getExpanded(Request req, String where)
	{
		Hashtable expander = (Hashtable)req.mLongTerm.get(where);
		if (expander == null)
			expander = new Hashtable();
		
		return expander;
	}
	
	/**
	 * Passing null clears the stored state for this key.
	 */
	public static void setExpanded(Request req, String where, Hashtable expanded)
	{
		if (expanded != null)
			req.mLongTerm.put(where,expanded);
		else
			req.mLongTerm.remove(where);
	}
	
	/**
	 * Returns "ERROR" if the id is not an integer and "" if nothing matches. Lookups run project,
	 * then module, then test case, so an id found as a project is never treated as a module.
	 * Modules and test cases get tabCount -1 so they compute their own depth.
	 */
	public static String toggleObject(Hashtable expanded, String idString, 
		String function, boolean all, Request req)
	{
		int id = -1;
		try 
		{
			id = Integer.parseInt(idString);
		} 
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
			return "ERROR";
		}
		
		if (TestCaseManager.getInstance(req).getProject(id) != null)
		{
			return toggleProject(expanded,TestCaseManager.getInstance(req).getProject(id),function,all, req);
		}
		else if (TestCaseManager.getInstance(req).getModule(id) != null)
		{
			return toggleModule(expanded,idString,function,all,-1, req);
		}
		else if (TestCaseManager.getInstance(req).getTestCase(id) != null)
		{
			return
				toggleTestCase(expanded,idString,function,all,-1, req);
		}
		return "";
	}
	/**
	* returns the html for a toggled project
	*/
	public static String toggleProject(Hashtable expanded, Project p, 
		String function, boolean all, Request req)
	{
		String ret = "";
		if (p == null)
			return "";
			
		if (function.equals(COLLAPSE))
		{
			expanded.remove(""+p.mId);
		}
		else
		{
			// A single EXPAND on a project is turned into a render-only pass with all set. The
			// children are then drawn without changing their state, and collapsed subtrees are
			// skipped.
			if (function.equals(EXPAND))
			{
				expanded.put(""+p.mId,"");
				if (all == false)
				{
					function = getHtmlFunction(req);
					all = true;
				}
			}

			boolean projectExpanded = (expanded.get(""+p.mId) != null);
			ret = ProjectList.getHtmlForProject(req,p,function,projectExpanded);
		}
		
		// For render-only functions, a collapsed project yields just its own row. On COLLAPSE, ret
		// stays empty, and with all set every descendant is also removed from the table.
		if (isHtmlFunction(function) && expanded.get(""+p.mId) == null)
			return ret;
			
		if (all)
		{
			if (p != null && p.getModules() != null)
			{
				Enumeration e = p.getModules().elements();
				while (e.hasMoreElements())
				{
					String id = (String)e.nextElement();
					ret += toggleModule(expanded,id,function,all,1, req);
				}
			}
		}
		
		return ret;
	}
	
	public static String toggleModule(Hashtable expanded, String id, 
		String function, boolean all, int tabCount,Request req)
	{
		String ret = "";
		
		Module m = null;
		try 
		{
			m = TestCaseManager.getInstance(req).getModule(Integer.parseInt(id));
		} 
		catch (Exception ex) 
		{ 	
			ExceptionHandler.handleException(ex);
			return "";
		}
		
		if (m == null)
			return "";
		//Normal processing will have this, other indicates specific request just
		//for module
		if (tabCount == -1)
		{
			tabCount = 1;
			Module parentMod = TestCaseManager.getInstance(req).getModule(m.mProjectId);
			while (parentMod != null)
			{
				parentMod = TestCaseManager.getInstance(req).getModule(parentMod.mProjectId);
				tabCount++;
			}
		}
		
		if (function.equals(COLLAPSE))
		{
			expanded.remove(""+m.mId);
		}
		else
		{
			if (function.equals(EXPAND))
			{
				expanded.put(""+m.mId,"");
				//We do not set all here since we want only the module to be
				//expanded, we will deal with the children farther down.
			}
		
			boolean moduleExpanded = (expanded.get(""+m.mId) != null);
			ret = ProjectList.getHtmlForModule(req,m,function,tabCount,moduleExpanded);
		}
		
		// A collapsed module in a render-only pass shows only its own row.
		if (isHtmlFunction(function) && expanded.get(""+m.mId) == null)
			return ret;
		
		// Direct test cases are emitted before submodules, each one tab deeper than this module.
		if (all)
		{
			Enumeration e = m.mSubTestCases.elements();
			while (e.hasMoreElements())
			{
				String tcId = (String)e.nextElement();
				
				if (isHtmlFunction(function) && expanded.get(id) == null)
					continue;
					
				ret += toggleTestCase(expanded,tcId,function,all,tabCount + 1, req);
			}
			Enumeration e1 = m.mModules.elements();
			while (e1.hasMoreElements())
			{
				String modId = (String)e1.nextElement();
				if (function.equals(HTML) && expanded.get(""+id) == null)
					continue;
				ret += toggleModule(expanded,modId,function,all,tabCount + 1, req);
			}
		}
				
		return ret;
	}
	
	public static String toggleTestCase(Hashtable expanded, String id, 
		String function, boolean all, int tabCount, Request req)
	{
		String ret = "";
		
		TestCase tc = null;
		try 
		{
		 	tc = TestCaseManager.getInstance(req).getTestCase(Integer.parseInt(id)); 
			if (tc == null)
				throw new Exception("TestCase " + id + " could not be loaded?");
		}
		catch (Exception ex) 
		{ 	
			ExceptionHandler.handleException(ex);
			return "";
		}
	
		//Normal processing will have this, other indicates specific request just
		//for testcase, so the tab depth has to be determined
		if (tabCount == -1)
		{
			tabCount = 2;
			TestCase check = tc;
			while (check.isTestStep())
			{
				check = TestCaseManager.getInstance(req).getTestCase(check.mParentId);
				tabCount++;
			}
		}
		
		if (function.equals(COLLAPSE))
		{
			expanded.remove(""+tc.mId);
		}
		else	
		{
			if (function.equals(EXPAND))
				expanded.put(""+tc.mId,"");
			boolean tcExpanded = (expanded.get(""+tc.mId) != null);
			ret = ProjectList.getHtmlForTestCase(req,tc,function,tabCount,tcExpanded);
		}
		
		if (isHtmlFunction(function) && expanded.get(""+tc.mId) == null)
			return ret;
		
		if (all)
		{
			Enumeration e = tc.mSubTestCases.elements();
			while (e.hasMoreElements())
			{
				String tcId = (String)e.nextElement();
				if (function.equals(HTML) && expanded.get(""+id) == null)
					continue;
				ret += toggleTestCase(expanded,tcId,function,all,tabCount + 1, req);
			}
		}
				
		return ret;
	}	
	
	/**
	 * On the copy-destination page, the "copyType" attribute picks the test-case or module copy
	 * variant; every other page gets plain HTML.
	 */
	public static String getHtmlFunction(Request req)
	{
		String page = (String)req.mCurrent.get("page");
		if (page != null && page.equals("selroria.fts.CopyDestination"))
		{
			String ret = HTML_COPY_MODULES;
			if (req.getAttribute("copyType").equals("testcase"))
				ret = HTML_COPY_TESTCASES;
			return ret;
		}
		return HTML;
	}
	
	/**
	 * These three functions only render: the toggle methods never add or remove table keys for
	 * them.
	 */
	public static boolean isHtmlFunction(String function)
	{
		return HTML.equals(function) || HTML_COPY_MODULES.equals(function) ||
			HTML_COPY_TESTCASES.equals(function);
	}
}
