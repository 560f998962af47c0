/*
 * Fills a template entry from JSON after the base fields: RelatedUserId as a long,
 * PaperTemplateName and CreateTimeString as text, and ExportOption as an int, each only when its
 * key is present. A JSONException prints its trace and leaves the remaining keys unread.
 */
package com.fensanix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试卷模板
 */
public class PaperTemplate extends QaEntityBase {
	
	public PaperTemplate() {
		super();
	}
	
	//关联用户id
	public long RelatedUserId;
	
	//试卷模板名称
	public String PaperTemplateName;
	
	//创建时间
	public String CreateTimeString;
	
	//导出选项
	public int ExportOption;
	
	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);

		try {
			if (jObject.has("RelatedUserId")) {
				RelatedUserId = jObject.getLong("RelatedUserId"); 
			}
			if (jObject.has("PaperTemplateName")) {
				PaperTemplateName = jObject.getString("PaperTemplateName"); 
			}
			if (jObject.has("CreateTimeString")) {
				CreateTimeString = jObject.getString("CreateTimeString"); 
			}
			if (jObject.has("ExportOption")) {
				ExportOption = jObject.getInt("ExportOption"); 
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
