/*
 * Reads the common Result fields and the OfficialPractiseBook array under
 * "OfficialPractiseBookList"; the array stays null when the answer lacks that key.
 */
package com.fensanix.service;

import com.fensanix.entity.OfficialPractiseBook;

import org.json.JSONObject;

public class OfficialPractiseBookListResult extends Result {

	public OfficialPractiseBook[] OfficialPractiseBookList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		OfficialPractiseBookList = InitArray(jObject, "OfficialPractiseBookList", OfficialPractiseBook.class);
	}
}
