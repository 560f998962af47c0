/*
 * Reads the common Result fields, then the CandidateSchool array under "SchoolList", which stays
 * null without that key.
 */
package com.fensanix.service;

import com.fensanix.entity.CandidateSchool;

import org.json.JSONObject;

public class CandidateSchoolListResult extends Result {

	public CandidateSchool[] CandidateSchoolList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		CandidateSchoolList = InitArray(jObject, "SchoolList", CandidateSchool.class);
	}
}
