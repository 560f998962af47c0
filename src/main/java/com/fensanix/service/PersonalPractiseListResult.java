/*
 * Reads the common Result fields and the PaperTemplate array under "PaperTemplateList", which
 * stays null when the key is absent.
 */
package com.fensanix.service;

import com.fensanix.entity.PaperTemplate;

import org.json.JSONObject;

public class PersonalPractiseListResult extends Result {

	public PaperTemplate[] PaperTemplateList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		PaperTemplateList = InitArray(jObject, "PaperTemplateList", PaperTemplate.class);
	}
}
