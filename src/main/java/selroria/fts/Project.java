/*
 * Holds a project's name, creator and modifier data, its child module ids, its history of edit
 * snapshots and its custom field values keyed by Integer field id. As a TestSpecObject it sits at
 * the top of the tree: its parent id is always -1, setParentId does nothing, and the only child
 * type it returns is "module". clone copies the three collections so a copy's lists can change
 * apart from the original's.
 */
package selroria.fts;

import com.other.BugStruct;
import com.other.Request;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Container for project info.
 */

public class Project implements TestSpecObject, Cloneable{

	public int mId = -1;
	public int mContextId = -1;
	public String mProjectName;
	public String mCreatedBy;
	public String mLastModifiedBy;
	public java.util.Date mCreateDate = null;
	public java.util.Date mLastModifiedDate = null;
	/**
	 * Module ids are stored as decimal strings; module 42, for example, is stored as "42".
	 * addModule and addChild skip duplicates.
	 */
	public java.util.Vector mModules;
	public java.util.Vector mHistory = new java.util.Vector();
	public Hashtable mUserFields = new Hashtable();

	public Project() {
		mModules = new java.util.Vector();
	}

	public void addModule(Module mod) {
		String str = mod.mId + "";
		if (!mModules.contains(str))
			mModules.addElement(str);
	}

	public void removeModule(int id) {
		String str = id + "";
		mModules.removeElement(str);
	}

	public java.util.Vector getModules() {
		return mModules;
	}

	/**
	 * p is an edit snapshot, and its creator and creation date hold the editor and the edit time.
	 * They become the last-modified values, and they also become the creation values when this
	 * project has no creation date yet.
	 */
	public void update(Request req,Project p) {
		mProjectName = p.mProjectName;
		mLastModifiedBy = p.mCreatedBy;
		mLastModifiedDate = p.mCreateDate;
		if (this.mCreateDate == null) {
			this.mCreateDate = p.mCreateDate;
			this.mCreatedBy = p.mCreatedBy;
		}
		CustomField.updateCustomFields(req, mUserFields, p.mUserFields);		
		// The snapshot object itself is appended, so the history grows by one entry per update.
		mHistory.addElement(p);
	}

	public String toString() {
		return "<SUB sFTSProject>: " + mProjectName;
	}

	public Object getCustomField(CustomField cf) {
		if (mUserFields == null)
			return null;
		return mUserFields.get(new Integer(cf.mId));
	}

	public Object getCustomField(int i) {
		if (mUserFields == null)
			return null;
		return mUserFields.get(new Integer(i));
	}

	public void setCustomField(CustomField cf, String value) {
		BugStruct.setUserField(mUserFields, cf, value);
	}

	public java.util.Vector getHistory() {
		return mHistory;
	}

	public Hashtable getCustomFields() {
		return mUserFields;
	}

	public java.util.Date getModified() {
		return mCreateDate;
	}

	public String getModifiedBy() {
		return mCreatedBy;
	}

	public String getDefaultField(Integer i) {
		if (ProjectList.PROJECTNAME.equals(i))
			return mProjectName;
		return null;
	}

	public String getType() {
		return "project";
	}

	public int getId() {
		return mId;
	}

	public void detachChild(String id, String type) {
		mModules.removeElement(id);
	}

	public void addChild(String id, String type) {
		if (!mModules.contains(id))
			mModules.addElement(id);

	}

	public void setParentId(int id) {

	}

	public int getParentId() {
		return -1;
	}

	public void setId(long id) {
		mId = (int)id;
	}

	/**
	 * type must be non-null. Any type other than "module" gives null.
	 */
	public java.util.Vector getChildIds(String type) {
		if (type.equals("module")) 
			return mModules;		
		return null;
	}
	public TestSpecObject getCopy()
			throws Exception {
			return (TestSpecObject) this.clone();
		}

		  /**
		   * super.clone copies every field, and then the modules, history and user fields get new
		   * containers. Adding a module to the copy therefore leaves the original unchanged,
		   * though the elements are shared.
		   */
		  public Object clone() throws CloneNotSupportedException { 
			  Project p = (Project)super.clone();
			  if (mModules != null)
				  p.mModules = (Vector)mModules.clone();
			  if (mHistory != null)
				  p.mHistory = (Vector)mHistory.clone();
			  if (mUserFields != null)
				  p.mUserFields = (Hashtable)mUserFields.clone();
		    return p; 
		  } 
		

	/**
	 * Installs a new empty vector, so a caller still holding the old one from getModules keeps the
	 * old ids.
	 */
	public void clearChildren() {
		mModules =  new java.util.Vector();
	}

}
