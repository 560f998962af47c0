/*
 * Reads a parse result for one uploaded card picture: identifiers, a list of parsed tables and a
 * set of timing figures. Every field is filled only when its key is present, so an absent key
 * leaves the default (0, 0.0 or null). The class is Serializable, so an instance can be passed as
 * a whole, and the ParseResultTable elements must also be serializable for that to succeed.
 */
package com.fensanix.service;

import com.fensanix.entity.ParseResultTable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardPicParseResult extends Result implements Serializable{

	public long CardPicId;
	public int RowVer;
	public int Ver;
	public ParseResultTable[] TableList;
	public double SumDuration;
	public double PreHandleTitleTime;
	public double PreHandleTitleSumTime;
	public double VersionSumTime;
	public double PreHandleMainTime;
	public double DbIOTime;
	public double TitlePredictTime;
	public double TitlePredictSumTime;
	public double WorkNumPredictSumTime;
	public double testTime;
	
	@Override
	public void Init(JSONObject jObject) {	
		
		// The base fields are read first, so a failure in the keys below does not undo them.
		super.Init(jObject);
		try {
			if (jObject.has("CardPicId")) {
				CardPicId = jObject.getLong("CardPicId");
			}
			if (jObject.has("RowVer")) {
				RowVer = jObject.getInt("RowVer");
			}
			if (jObject.has("Ver")) {
				Ver = jObject.getInt("Ver");
			}
			if (jObject.has("TableList")) {
				JSONArray temp = jObject.getJSONArray("TableList");
				// Each table is built with its own Init; an exception in one table stops the loop,
				// leaving the later slots null.
				TableList = new ParseResultTable[temp.length()];
				for (int i = 0; i < temp.length(); i++) {
					JSONObject t = temp.getJSONObject(i);
					TableList[i] = new ParseResultTable();
					TableList[i].Init(t);
				}
			}
			
			// The keys are read in order inside one try block, so a JSONException here skips every
			// timing field after it and leaves those fields at 0.0.
			if(jObject.has("SumDuration")){
				SumDuration = jObject.getDouble("SumDuration");
			}
			if (jObject.has("PreHandleTitleTime")) {
				PreHandleTitleTime = jObject.getDouble("PreHandleTitleTime");
			}
			if (jObject.has("PreHandleTitleSumTime")) {
				PreHandleTitleSumTime = jObject.getDouble("PreHandleTitleSumTime");
			}
			if (jObject.has("VersionSumTime")) {
				VersionSumTime = jObject.getDouble("VersionSumTime");
			}
			if (jObject.has("PreHandleMainTime")) {
				PreHandleMainTime = jObject.getDouble("PreHandleMainTime");
			}
			if (jObject.has("DbIOTime")) {
				DbIOTime = jObject.getDouble("DbIOTime");
			}
			if (jObject.has("TitlePredictTime")) {
				TitlePredictTime = jObject.getDouble("TitlePredictTime");
			}
			if (jObject.has("TitlePredictSumTime")) {
				TitlePredictSumTime = jObject.getDouble("TitlePredictSumTime");
			}
			if (jObject.has("WorkNumPredictSumTime")) {
				WorkNumPredictSumTime = jObject.getDouble("WorkNumPredictSumTime");
			}
			if (jObject.has("testTime")) {
				testTime = jObject.getDouble("testTime");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
}
