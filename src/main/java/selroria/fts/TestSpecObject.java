package selroria.fts;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * What projects, modules, test cases and test runs share: custom fields, history, and their place in
 * the tree for copying and moving. Objects are kept in the data folder by Java serialization.
 */
public interface TestSpecObject extends java.io.Serializable
{
	public Object getCustomField(CustomField cf);
	public Object getCustomField(int id);
	public void setCustomField(CustomField cf, String value);
	public Vector getHistory();
	public Hashtable getCustomFields();
	public Date getModified();
	public String getModifiedBy();

	/******** functions from the TestSpecObject interface *********/
	public String getDefaultField(Integer field);
	/** "project", "module", "testcase" or "testrun". */
	public String getType();
	public int getId();
	public void detachChild(String id, String type);
	public void addChild(String id, String type);
	public void setParentId(int id);
	public int getParentId();
	public void setId(long id);
	public Vector getChildIds(String type);
	public TestSpecObject getCopy() throws Exception;
	public void clearChildren();
}
