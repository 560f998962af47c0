/*
 * Fills a question entry from top-level JSON keys after the base Init, reading much the same keys
 * that QaClassRecord reads from its nested Question object. Only keys that are present change
 * fields, a JSONException ends reading at the failing key, and IsChecked starts false and is never
 * set here.
 */
package com.fensanix.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QaQuestion extends QaEntityBase {
	
	public long PreviewPicId;
	public String PreviewText;
	public int QNumList[];
	public int QuestionType;
	public long PaperTemplateId;
	public String RelatedOPDocName;
	public String RelatedOPBookName;
	public int PageNum;
	public int BookRowVer;
	public String[] RelatedQNumNameList;
	
	public boolean IsChecked = false;
	
	public void Init(JSONObject jObject){
		super.Init(jObject);
		try {
			// Read as text: "null" gives 0, and any other text goes through Long.valueOf, whose
			// NumberFormatException on text that is not a number is not caught here.
			if ( jObject.has("PreviewPicId")) {
				String vs = jObject.getString("PreviewPicId");
				if(!vs.equals("null"))
					PreviewPicId = Long.valueOf(vs);
				else
					PreviewPicId = 0;
			}
			if ( jObject.has("PreviewText") )
				PreviewText = jObject.getString("PreviewText");
			// One slot per JSON element, with the text "null" becoming 0: ["2","null"] gives
			// {2,0}.
			if ( jObject.has("QNumList") ) {
				JSONArray temp = jObject.getJSONArray("QNumList");
				QNumList = new int[temp.length()];
				for (int i=0;i<temp.length();i++){
					String vs = temp.getString(i);
					if (!vs.equals("null"))
						QNumList[i] = Integer.valueOf(vs);
					else
						QNumList[i] = 0;
				}
			}
			if ( jObject.has("RelatedQNumNameList") ) {
				JSONArray temp = jObject.getJSONArray("RelatedQNumNameList");
				RelatedQNumNameList = new String[temp.length()];
				for (int i=0;i<temp.length();i++){
					String vs = temp.getString(i);
					RelatedQNumNameList[i] = vs;
				}
			}
			if (jObject.has("QuestionType") )
				QuestionType = jObject.getInt("QuestionType");
			if (jObject.has("RelatedOPDocName") )
				RelatedOPDocName = jObject.getString("RelatedOPDocName");
			if (jObject.has("RelatedOPBookName") )
				RelatedOPBookName = jObject.getString("RelatedOPBookName");
			// Unlike PreviewPicId, PageNum is read with getInt, so a value getInt cannot convert
			// throws JSONException and stops Init.
			if (jObject.has("PageNum"))
				PageNum = jObject.getInt("PageNum");
			if (jObject.has("BookRowVer"))
				BookRowVer = jObject.getInt("BookRowVer");
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

}
