/*
 * Deletes projects, modules, test cases and test runs over two requests. The first request stores
 * the target in the session under FTSdelete and shows a confirmation page. The second, if it
 * carries confirmed-delete, performs the deletion; without it, the user returns to the object's
 * detail page. Deletion is recursive down the tree, each object detaching from its parent and
 * archiving its attachments. Afterwards a test case or module's parent id goes to
 * DetailRedirector, while projects and test runs lead to the project list.
 */
package selroria.fts;

import com.other.Action;
import com.other.SelroriaDataAccessException;
import com.other.AttachmentDescriptor;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.Request;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class DeleteTestCase implements Action
{
   public void process(Request req) 
   {
      int idint = -1;
      String type = (String)req.mCurrent.get("type");
      // A stored FTSdelete means a confirmation page was shown, and its id and type replace the
      // request's.
      if (req.mLongTerm.get("FTSdelete") != null)
      {
         Hashtable h = (Hashtable)req.mLongTerm.get("FTSdelete");
         // Without confirmed-delete the deletion is dropped and the user returns to the object's
         // own detail page.
         if(req.mCurrent.get("confirmed-delete") == null)
         {
            req.mCurrent.put("page", "selroria.fts.DetailRedirector");
            req.mCurrent.put("id", h.get("id"));

            req.mLongTerm.remove("FTSdelete");
            HttpHandler.getInstance().processChain(req);
            return;
         }
         else
         {
            idint = Integer.parseInt((String)h.get("id"));
            type = (String)h.get("type");
            req.mLongTerm.remove("FTSdelete");
         }
      }
      else
      {
         try {idint = Integer.parseInt(req.getAttribute("id"));}
         catch (Exception ex) 
         {
            if("delete".equals(req.mCurrent.get("action")))
            {
               try
               {
                  Hashtable h = (Hashtable)req.mLongTerm.get("FTSdelete");
                  idint = Integer.parseInt((String)h.get("id"));
               }
               catch(Exception ex2)
               {
                  ExceptionHandler.handleException(new Exception("Could not delete.  Id missing."));
                  return;
               }
            }
            else
            {
               ExceptionHandler.handleException(new Exception("Could not delete.  Id missing."));
               return;
            }
         }

         if(type == null)
         {
            if("delete".equals(req.mCurrent.get("action")))
            {
               try
               {
                  Hashtable h = (Hashtable)req.mLongTerm.get("FTSdelete");
                  type = (String)h.get("type");
                  req.mLongTerm.remove("FTSdelete");
               }
               catch(Exception ex2)
               {
                  ExceptionHandler.handleException(new Exception("Could not delete.  Type missing."));
                  return;
               }
            }
            else
            {
               ExceptionHandler.handleException(new Exception("Could not delete.  Type missing."));
               return;
            }
         }
      }

      // On the first pass this stores the target, forwards to the confirmation page and returns
      // false. It returns true once confirmed-delete is present or when no object matches id.
      if(!confirmDelete(idint, type, req)) return;

      String nextPage = null;
      if(type.equals("testcase"))
		{
         nextPage = deleteTestCase(idint, req);
      }
      else if(type.equals("module"))
		{
         nextPage = deleteModule(idint, req);
      }
      else if(type.equals("project"))
		{
         deleteProject(idint, req);
         req.mCurrent.put("page", "selroria.fts.ProjectList");
         HttpHandler.getInstance().processChain(req);
         return;
      }
      else if(type.equals("testrun"))
		{
         deleteTestRun(idint, req);
         req.mCurrent.put("page", "selroria.fts.ProjectList");
         HttpHandler.getInstance().processChain(req);
         return;
      }
      // nextPage is null for an unknown type, or when deleteTestCase or deleteModule failed.
      if(nextPage != null)
      {
         req.mCurrent.put("page", "selroria.fts.DetailRedirector");
         req.mCurrent.put("id", nextPage + "");
         HttpHandler.getInstance().processChain(req);
      }
      else
      {
         req.mCurrent.put("errorMessage", "Error: Could not delete.");
         req.mCurrent.put("page", "com.other.error");
      }
   }

   ///////////////////////////////////////////////////////////////////////////////////////
   public static String deleteTestCase(int id, Request req)
   {
      try
      {
         TestCaseManager tcm = TestCaseManager.getInstance(req);
      
         TestCase tc = tcm.getTestCase(id);
         if(tc == null) return null;

         // Children are deleted first, depth-first. Removing the id locally after each recursive
         // call lets the loop move on to the next first element.
         while(tc.mSubTestCases.size() > 0)
         {
            int tcId = Integer.parseInt((String)tc.mSubTestCases.elementAt(0));
            deleteTestCase(tcId, req);
            tc.removeTestCase(tcId);
         }

		   //Delete test case results for this testCase
         tcm.deleteTestCaseResults(id);

         tcm.deleteObject(id);
         tcm.removeTestCase(id);

         // mParentId holds either a test case id or a module id, so the test case lookup is tried
         // first and the module is the fallback.
         TestCase tcParent = tcm.getTestCase(tc.mParentId);
         if(tcParent != null)
         {
            tcParent.removeTestCase(tc.mId);
            tcm.storeObject(tcParent);
         }
         else
         {
            Module tpParent = tcm.getModule(tc.mParentId);
            tpParent.removeTestCase(tc.mId);
            tcm.storeObject(tpParent);
         }

         archiveAttachments(req, tc);

         // The parent id is returned as a string so process can redirect to that parent's detail
         // page.
         return tc.mParentId + "";
      }
      catch(Exception ex) {ex.printStackTrace();}
      // Any failure is printed and yields null, which process turns into the error page; steps
      // already done stay done.
      return null;
   }

   public static String deleteModule(int id, Request req)
   {
      try
      {
         TestCaseManager tcm = TestCaseManager.getInstance(req);
      
         Module m = tcm.getModule(id);
         if(m == null) return null;

         while(m.mSubTestCases.size() > 0)
         {
		      //Delete test case's test results as well
            int tcId = Integer.parseInt((String)m.mSubTestCases.elementAt(0));
            deleteTestCase(tcId, req);
            m.removeTestCase(tcId);
         }
         // Test cases are removed before sub-modules, each subtree completely, so everything below
         // this module is gone before the module itself is deleted.
         while(m.mModules.size() > 0)
         {
            int modId = Integer.parseInt((String)m.mModules.elementAt(0));
            deleteModule(modId, req);
            m.removeModule(modId);
         }
         tcm.deleteObject(id);
         tcm.removeModule(id);

         // mProjectId may name a project or, for a nested module, the parent module, so both
         // lookups are tried.
         Project parent = tcm.getProject(m.mProjectId);
         if(parent != null)
         {
            parent.removeModule(id);
            tcm.storeObject(parent);
         }
         else
         {
            Module parentMod = tcm.getModule(m.mProjectId);
            if(parentMod != null)
            {
               parentMod.removeModule(id);
               tcm.storeObject(parentMod);
            }
         }

         archiveAttachments(req, m);

         // Returns mProjectId, the parent project or module id, for the redirect.
         return (m.mProjectId + "");
      }
      catch(Exception ex) {ex.printStackTrace();}
      return null;
   }

   public static void deleteProject(int id, Request req)
   {
      try
      {
         TestCaseManager tcm = TestCaseManager.getInstance(req);
         Project p = tcm.getProject(id);
         if(p != null)
         {
            while(p.mModules.size() > 0)
            {
               int modId = Integer.parseInt((String)p.mModules.elementAt(0));
               deleteModule(modId, req);
               p.removeModule(modId);
            }

            tcm.deleteObject(id);
            TestCaseManager.getInstance(req).removeProject(id);

            archiveAttachments(req, p);
         }
      }
      catch(Exception ex) {ex.printStackTrace();}
   }
   
   public static void deleteTestRun(int id, Request req)
   {
      try
      {
         TestCaseManager tcm = TestCaseManager.getInstance(req);
         TestRun tr = tcm.getTestRun(id);
         if(tr != null)
         {
            // Clears the session's active test run and its related entries; the call does not
            // check that the active run is the one with this id.
            DeactivateTestRun.deactivateTestRun(req);
            
            tcm.deleteObject(id);
            TestCaseManager.getInstance(req).removeTestRun(id);

            archiveAttachments(req, tr);
         }
      }
      catch(Exception ex) {ex.printStackTrace();}
   }

   public static boolean confirmDelete(int id, String type, Request req)
   {
      if(req.mCurrent.get("confirmed-delete") == null)
      {
         Hashtable h = new Hashtable();
         // id and type come from the request attributes, not from the method arguments, and are
         // read back from FTSdelete on the confirming request.
         h.put("id", req.getAttribute("id"));
         h.put("type", req.getAttribute("type"));
         
         String key = null;
         TestCaseManager tcm = TestCaseManager.getInstance(req);
         if(type.equals("testcase"))
         {
            TestCase tc = tcm.getTestCase(id);
            if(tc != null)
            {
               key = tc.getLabelAndId();
            }
         }
         else if(type.equals("module"))
         {
            Module m = tcm.getModule(id);
            if(m != null)
            {
               key = m.mShortDesc;
            }
         }
         else if(type.equals("project"))
         {
            Project p = tcm.getProject(id);
            if(p != null)
            {
               key = p.mProjectName;
            }
         }
         else if(type.equals("testrun"))
         {
            TestRun tr = tcm.getTestRun(id);
            if(tr != null)
            {
               key = tr.mName;
            }
         }
         // With no matching object there is nothing to confirm, so process goes on to the
         // deletion. For test cases and modules that deletion then returns null and shows the
         // error page.
         if(key == null) return true;

         req.mLongTerm.put("CD-forwardpage", req.mCurrent.get("page"));
         req.mLongTerm.put("CD-key", key);
         req.mCurrent.put("key", key);

         req.mLongTerm.put("FTSdelete", h);
         req.mCurrent.put("page", "com.other.ConfirmDelete");

         HttpHandler.getInstance().processChain(req);
         return false;
      }
      return true;
   }

   public static void archiveAttachments(Request req, TestSpecObject tso) throws IOException, SelroriaDataAccessException
   {
      TestCaseManager tcm = TestCaseManager.getInstance(req);
      Vector attachments = tcm.getAttachments(tso.getId());
      if(attachments != null)
      {
         // Walks from the last index down to 0, so entries removed from this vector during the
         // loop would not shift those still to visit.
         for(int i = attachments.size() - 1; i >= 0; i--)
         {
            AttachmentDescriptor ad = (AttachmentDescriptor)attachments.elementAt(i);
            tcm.archiveAttachment(ad);
         }
      }
   }

}
