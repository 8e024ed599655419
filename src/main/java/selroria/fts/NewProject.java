/*
 * Creates a project or edits an existing one. On "save", a non-empty "id" loads that project;
 * otherwise a fresh Project is used. A snapshot holding the name, the current time, the login and
 * the custom fields is merged into the project through update. The project is then added and
 * stored, its attachments are saved, and the request is passed on to ProjectDetail. Without
 * "save", the form is prepared, and when an id is present it is pre-filled from the stored project
 * under the "proj." prefix.
 */
package selroria.fts;

import com.other.Action;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.HttpHandler;
import com.other.ModifyBug;
import com.other.Request;
import com.other.SubmitBug;
import com.other.UserProfile;

import java.util.Date;

public class NewProject implements Action {

	public void process(Request req) {
		if (TestCaseManager.checkNoAccess(req, true))
			return;

		if (req.mCurrent.get("save") != null) {
			try {
				int prompts = 0;
				try {
					// If the attachment prompt check throws, the method returns before anything is
					// saved or any page is chosen.
					prompts = SubmitBug.checkAttachmentPrompts(req,ContextManager.getGlobalProperties(req));
				} catch (Exception ex) {					
					return;
				}
				TestCaseManager tcm = TestCaseManager.getInstance(req);
				Project root = new Project();
				// A missing or empty id means a new project.
				if (req.mCurrent.get("id") != null
						&& req.mCurrent.get("id").toString().length() > 0
						) {
					root = tcm
					.getProject(Integer.parseInt(req.getAttribute("id")));
				} 
	
				Project newProject = new Project();
				newProject.mProjectName = (String)req.mCurrent.get("projectName");
				newProject.mCreateDate = new Date();
				newProject.mCreatedBy = (String) req.mLongTerm.get("login");				
				CustomField.getCustomFieldsFromRequest(req, root,newProject);
				
				// A negative mId, which starts at -1, marks a project never stored, so an id is
				// taken from the "FTSCount" counter only once.
				if (root.mId < 0)
					root.mId =  (int)ContextManager.getBugManager(req).getId("FTSCount");
				// Merges the snapshot into the project, records it in the project's history, and
				// sets the creator only on the first save.
				root.update(req,newProject);
				tcm.addProject(root);
				tcm.storeObject(root);
				
				String errorMessage = "";					
				try {
					// Attachments are saved only after the project is stored, because they need
					// root.mId. A failure here sends the request to the error page with the
					// exception message.
					EditModule.populateAttachments(req, tcm, root.mId, prompts, errorMessage);
				} catch (Exception ex) {
					ExceptionHandler.handleException(ex);
					req.mCurrent.put("errorMessage", ex.getMessage());
					req.mCurrent.put("page", "com.other.error");
					return;
				}
				
				
				req.mCurrent.put("page", "selroria.fts.ProjectDetail");
				req.mCurrent.put("id", root.mId +"");
				HttpHandler.getInstance().processChain(req);
			}
			catch (Exception e) {
				ExceptionHandler.handleException(e);
				// The form is shown again, with the error a field check put, or this one.
				if (req.mCurrent.get("errorMessage") == null)
					req.mCurrent.put("errorMessage", "<b>Error: Could not save.  See Exception Log for details.</b>");
			}

		} else {
			req.mCurrent.put("pageHeader", "<SUB sFTSNewProject>");
			req.mCurrent.put("crumbLocation", "&gt; <SUB sFTSNewProject>");
			Project p = new Project();
			req.mCurrent.put("breadCrumb", Util.getBread(-1, req, "&gt; <SUB sFTSNewProject>"));
			// Only in edit mode are the header and breadcrumb switched to the edit labels and the
			// fields pre-filled from the stored project.
			if (req.mCurrent.get("id") != null) {
				req.mCurrent.put("crumbLocation", "&gt; <SUB sFTSEditProject>");
				req.mCurrent.put("pageHeader", "<SUB sFTSEditProject>");
				int id = Integer.parseInt((String)req.mCurrent.get("id"));
				p = TestCaseManager.getInstance(req).getProject(id);				
				req.mCurrent.put("breadCrumb", Util.getBread(id, req, "&gt; <SUB sFTSEditProject>"));
				if (p != null) {
					HttpHandler.populateObject(req.mCurrent, "proj.", p, null);
				}
			}
			req.mCurrent.put("customFields", CustomField.getCustomRows(req, p, false, null));
			EditModule.getAttachmentsHtml(req, p, false);
			}
		// Runs after either branch, so a form shown again after a failed save still gets the date
		// format.
		UserProfile up = (UserProfile) req.mLongTerm.get("userProfile");
		req.mCurrent.put("calendarDateFormat", ModifyBug.getDateFormatInput(up).toPattern());

	}

}
