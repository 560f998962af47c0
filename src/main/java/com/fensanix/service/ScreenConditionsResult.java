/*
 * Reads the common Result fields and the ScreenCondition array under "ScreenConditionList", which
 * stays null when absent.
 */
package com.fensanix.service;

import com.fensanix.entity.ScreenCondition;

import org.json.JSONObject;

public class ScreenConditionsResult extends Result {

	public ScreenCondition[] ScreenConditionList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		ScreenConditionList = InitArray(jObject, "ScreenConditionList", ScreenCondition.class);
	}
}
