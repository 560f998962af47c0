/*
 * Parses a question paper reply: a template id, an export option and the list of questions, each
 * stamped with the paper's template id.
 */
package com.fensanix.service;

import com.fensanix.entity.QaQuestion;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPaperResult extends Result {

	public long PaperTemplateId;
	public int ExportOption;
	public QaQuestion[] QuestionList;
	
	@Override
	public void Init(JSONObject jObject) {
		
		super.Init(jObject);
		try {
			// Read before QuestionList, so every question below can copy the id; when the key is
			// absent each question gets 0.
			if (jObject.has("PaperTemplateId")) {
				PaperTemplateId = jObject.getLong("PaperTemplateId");
			}
			if (jObject.has("ExportOption")) {
				ExportOption = jObject.getInt("ExportOption");
			}
			if (jObject.has("QuestionList")) {
				JSONArray temp = jObject.getJSONArray("QuestionList");
				QuestionList = new QaQuestion[temp.length()];
				for (int i = 0; i < temp.length(); i++) {
					JSONObject t = temp.getJSONObject(i);
					QuestionList[i] = new QaQuestion();
					QuestionList[i].Init(t);
					// Overwrites whatever QaQuestion.Init may have set for this field with the
					// paper-level id.
					QuestionList[i].PaperTemplateId = PaperTemplateId;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


}
