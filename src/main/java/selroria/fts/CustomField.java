/*
 * Defines a user field that can be limited to certain spec object types, and moves its values
 * between pages and spec objects. getCustomRows renders the applicable configured fields as a
 * two-column HTML table. getCustomFieldsFromRequest reads posted values whose keys end in a field
 * id and copies only changed ones onto a new object. updateCustomFields merges id-keyed values
 * into an existing table. Each of these resolves field definitions through TestCaseManager.
 */
package selroria.fts;

import com.other.ConfigInfo;
import com.other.ContextManager;
import com.other.ExceptionHandler;
import com.other.Request;
import com.other.SubmitBug;
import com.other.UserField;
import com.other.UserProfile;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** This class represents a user defined field.  It is used to store values as well as getting
    them from and setting them to pages.*/
public class CustomField extends UserField 
{    
   /**
    * Object types this field is shown for; getCustomRows skips the field when the current object's
    * getType() is not in it.
    */
   public Vector        mAppliesTo =       new Vector();

   // Constructors
   ////////////////////////////////////////////////////////////////////////////
   /** Creates a field for context 0 */
   public CustomField() {super(0);}

   /** Creates a field for the given context */
   public CustomField(int contextId) {super(contextId);}

   // Get Methods
   ////////////////////////////////////////////////////////////////////////////
   /** Returns html formatted rows of custom fields for a spec object */
   public static String getCustomRows(Request req, TestSpecObject currObj, boolean isReadOnly, UserProfile up)
   {
      ConfigInfo ci = ContextManager.getConfigInfo(req);
      TestCaseManager.getInstance(req);
      Hashtable customFields = ci.getHashtable("customfield");
      Hashtable customFieldsOrig = TestCaseManager.getInstance(req).getCustomFields();
      StringBuffer data = new StringBuffer("");
      // A one-element array, so the same mutable int is handed to every getRow call.
      int[] id = new int[1]; id[0] = 0;

      if(customFields != null && customFieldsOrig != null)
      {
         // Counts half-row slots, and an even value means the next field starts a new row.
         // Full-line fields do not advance it, so the field after one also opens a new row.
         int counter = 0;
         Enumeration enu = customFields.keys();
         while(enu.hasMoreElements())
         {
            String cur = (String)enu.nextElement();
            CustomField uf = (CustomField)customFieldsOrig.get(cur);
            if((currObj != null) && (!uf.mAppliesTo.contains(currObj.getType())))
               continue;
            
			   boolean fullline = uf.mFullLine;
			   // Example: normal A, full-line B, normal C. A opens the row and sets counter to 1.
			   // B pads the empty second cell, moves to 2, closes the row and opens its own. C
			   // closes B's row, opens another and sets 3, and the final </tr> closes it.
			   if(counter%2 == 1 && fullline)
			   {
				   data.append("\n<td class=label></td><td class=input></td>");
				   counter++;
			   }
            
			   if(counter%2 == 0)
			   {	
               if(counter > 0)
					   data.append("\n</tr>\n<tr>");
				   else
                  data.append("\n<tr>");
            }
			   if(currObj == null)
				   data.append(uf.getRow(false, req, null, null, isReadOnly, id, false, false, false, null, up, null));
			   else
				   data.append(uf.getRow(false, req, currObj.getCustomField(uf), null, isReadOnly, id, false, false, false, null, up, null));    
            
			   if(!fullline)
            {
               counter++;
            }
         }
         data.append("\n</tr>");
      }
      return data.toString();
   }

   /** Sets the custom fields from the request that differ from obj onto newObj. */
   public static void getCustomFieldsFromRequest(Request req, TestSpecObject obj, TestSpecObject newObj) throws Exception
   {
      TestCaseManager tcm = TestCaseManager.getInstance(req);
      String keyword = "field";
      if(req.mCurrent.get(ConfigInfo.FIELD_PREFIX) != null)
         keyword = (String)req.mCurrent.get(ConfigInfo.FIELD_PREFIX);
      Enumeration enu = req.mCurrent.keys();
      while(enu.hasMoreElements())
      {
         String key = (String)enu.nextElement();
         
         boolean catchEx = false;
         try
         {
            // Keys not starting with the prefix are skipped. With prefix field, key field12 gives
            // id 12, while a non-numeric suffix throws and the key is skipped because catchEx is
            // still false.
            if(key.indexOf(keyword) != 0) continue;
            String fieldNo = key.substring(keyword.length());
            long keyLong = Long.parseLong(fieldNo);
            // The cast keeps only the low 32 bits of the parsed long.
            int keyId = (int) keyLong;
            UserField uf = tcm.getCustomField(keyId);
         
            String newValue = null;
            if (uf.mType == UserField.NUMBER)
            {
               if((req.mCurrent.get(key) == null) || (req.mCurrent.get(key).equals("")))
                  newValue = "";
               else
               {
                  // catchEx is set just before the parsers whose errors must reach the caller. It
                  // stays set for the rest of this key, so later failures for the same key are
                  // rethrown too.
                  catchEx = true;
                  newValue = "" + SubmitBug.getDouble(req, key, uf.mName);
               }
            }
            else if(uf.mType == UserField.DATE) 
            {
               catchEx = true;
               UserProfile up = (UserProfile)req.mLongTerm.get("userProfile");
               Date date = SubmitBug.getDate(req, key, uf.mName, up, "");
               newValue = "";
               if(date != null)
               {
                  // Dates are stored as epoch milliseconds in string form; a null date leaves the
                  // value empty.
                  newValue += date.getTime();
               }
            }
            else newValue = (String)req.mCurrent.get(key);

         
            Object oldValue = obj.getCustomField(keyId);

            // Only values that differ from obj's are written; when obj has no value, even an empty
            // one is set.
            if(oldValue != null && newValue.equals(oldValue.toString())) continue;

            newObj.setCustomField((CustomField)uf, newValue);
         }
         /* errors while parsing doubles or dates are rethrown; other errors skip the key */ 
         catch (Exception e) 
         {
            if (catchEx == true)
               throw e;
         }
      
      }
   }
   
   public static void updateCustomFields(Request req, Hashtable oldCustomFields, Hashtable newFields)
   {
      if(newFields != null && newFields.size() > 0)
      {
         // Entries are put into oldCustomFields itself, so a non-null caller table is updated in
         // place.
         Hashtable newCustomFields = oldCustomFields; 
         if (newCustomFields == null)
         {
            newCustomFields = new Hashtable();
         }
         TestCaseManager tcm = TestCaseManager.getInstance(req);

         Enumeration enu = newFields.keys();
         while(enu.hasMoreElements())
         {
            Object key = enu.nextElement();
            Object val = newFields.get(key);

            try {
               // An entry is copied only when its key parses as an int and getCustomField does not
               // throw for it. Otherwise the exception is logged and the entry is skipped.
               int cfId = Integer.parseInt("" + key);
               tcm.getCustomField(cfId);
               newCustomFields.put(key, val);
            }
            catch (Exception ex) {ExceptionHandler.handleException(ex);}
         }
      }
   }
}
