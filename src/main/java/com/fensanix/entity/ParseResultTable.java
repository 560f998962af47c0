/*
 * Maps a JSON table-parse result into public fields and back. Init runs the base class's Init
 * first, then copies each key that is present, turning JSON arrays into Java arrays and nested
 * objects into RowData and OfficialPractiseBook instances. ConvertToJObject rebuilds a JSON object
 * from part of those fields plus ModifyCells, which Init never touches, so only other code fills
 * it.
 */
package com.fensanix.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseResultTable extends QaEntityBase implements Serializable {
	public long TableParsedId;
	public int[] BookNo;
	public int[] BookNoConfs;
	public long OPBookId;
	public long[] BookNoPicIds;
	public int TLX,TLY,BRX,BRY;
	public OfficialPractiseBook OPBookInfo;
	
	public int[] PersonNo;
	public int[] PersonNoConfs;
	public long[] PersonNoPicIds;
	
	public boolean[] BookNoModify = new boolean[6];
	public boolean[] PersonNoModify = new boolean[8];
	
	public RowData[] RowDataList;
	/**
	 * Starts as an empty list and is never reassigned here, so ConvertToJObject can loop over it
	 * without a null check.
	 */
	public ArrayList<String> ModifyCells = new ArrayList<String>();
	
	/**
	 * Each field changes only when its key exists, so keys missing from jObject leave earlier
	 * values in place, and a second call merges rather than resets. A JSONException from any
	 * getter ends the method at that key: fields read before it keep their new values, later ones
	 * keep their old ones, and the trace is printed.
	 */
	public void Init(JSONObject jObject){
		super.Init(jObject);	
		try{
			if (jObject.has("TableParsedId"))
				TableParsedId = jObject.getLong("TableParsedId");
			if (jObject.has("TLX"))
				TLX = jObject.getInt("TLX");
			if (jObject.has("TLY"))
				TLY = jObject.getInt("TLY");
			if (jObject.has("BRX"))
				BRX = jObject.getInt("BRX");
			if (jObject.has("BRY"))
				BRY = jObject.getInt("BRY");
			// A present key always replaces the array with a new one of the JSON length, so []
			// gives a zero-length array rather than null, and an element getInt cannot convert
			// throws and stops Init here.
			if (jObject.has("BookNo")){
				JSONArray temp = jObject.getJSONArray("BookNo");
				BookNo = new int[temp.length()];
				for (int i=0;i<temp.length();i++){
					BookNo[i] = temp.getInt(i);
				}
			}
			if (jObject.has("BookNoConfs")){
				JSONArray temp = jObject.getJSONArray("BookNoConfs");
				BookNoConfs = new int[temp.length()];
				for (int i=0;i<temp.length();i++) {
					BookNoConfs[i] = temp.getInt(i);
				}
			}
			if (jObject.has("OPBookId"))
				OPBookId = jObject.getLong("OPBookId");
			if (jObject.has("BookNoPicIds")){
				JSONArray temp = jObject.getJSONArray("BookNoPicIds");
				BookNoPicIds = new long[temp.length()];
				for (int i=0;i<temp.length();i++) {
					BookNoPicIds[i] = temp.getLong(i);
				}
			}
			if (jObject.has("PersonNo")){
				JSONArray temp = jObject.getJSONArray("PersonNo");
				PersonNo = new int[temp.length()];
				for (int i=0;i<temp.length();i++){
					PersonNo[i] = temp.getInt(i);
				}
			}
			if (jObject.has("PersonNoConfs")){
				JSONArray temp = jObject.getJSONArray("PersonNoConfs");
				PersonNoConfs = new int[temp.length()];
				for (int i=0;i<temp.length();i++) {
					PersonNoConfs[i] = temp.getInt(i);
				}
			}
			if (jObject.has("PersonNoPicIds")){
				JSONArray temp = jObject.getJSONArray("PersonNoPicIds");
				PersonNoPicIds = new long[temp.length()];
				for (int i=0;i<temp.length();i++) {
					PersonNoPicIds[i] = temp.getLong(i);
				}
			}
			
			
			// Every element must be a JSON object. The array is stored before the loop, so a
			// failure partway leaves the later slots null.
			if (jObject.has("RowDataList")){
				JSONArray temp = jObject.getJSONArray("RowDataList");
				RowDataList = new RowData[temp.length()];
				for (int i=0;i<temp.length();i++) {
					JSONObject t = temp.getJSONObject(i);
					RowDataList[i] = new RowData();
					RowDataList[i].Init(t);
				}
			}
			// A present key always replaces OPBookInfo with a fresh instance rather than updating
			// the old one.
			if (jObject.has("OPBookInfo")){
				JSONObject temp = jObject.getJSONObject("OPBookInfo");
				OPBookInfo = new OfficialPractiseBook();
				OPBookInfo.Init(temp);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * A null number array or RowDataList, as Init leaves for an absent key, is written as an empty
	 * array. TLX to BRY, OPBookId and OPBookInfo are never written.
	 */
	public JSONObject ConvertToJObject() {
		// Builds a fresh JSONObject on each call. Any exception, such as one from a null element
		// of RowDataList, is swallowed, and the keys added up to that point are returned.
		JSONObject currentTable = new JSONObject();
		try {
			currentTable.put("TableParsedId", TableParsedId);
			// The local JSONArray has the same name as the field, so the field is reached through
			// this.
			JSONArray BookNo = new JSONArray();
			for (int j = 0; this.BookNo != null && j < this.BookNo.length; j++) {
				BookNo.put(this.BookNo[j]);
			}
			currentTable.put("BookNo", BookNo);

			JSONArray BookNoConfs = new JSONArray();
			for (int j = 0; this.BookNoConfs != null && j < this.BookNoConfs.length; j++) {
				BookNoConfs.put(this.BookNoConfs[j]);
			}
			currentTable.put("BookNoConfs", BookNoConfs);
			
			JSONArray BookNoPicIds = new JSONArray();
			for (int j = 0; this.BookNoPicIds != null && j < this.BookNoPicIds.length; j++) {
				BookNoPicIds.put(this.BookNoPicIds[j]);
			}
			currentTable.put("BookNoPicIds", BookNoPicIds);

			JSONArray PersonNo = new JSONArray();
			for (int j = 0; this.PersonNo != null && j < this.PersonNo.length; j++) {
				PersonNo.put(this.PersonNo[j]);
			}
			currentTable.put("PersonNo", PersonNo);

			JSONArray PersonNoConfs = new JSONArray();
			for (int j = 0; this.PersonNoConfs != null && j < this.PersonNoConfs.length; j++) {
				PersonNoConfs.put(this.PersonNoConfs[j]);
			}
			currentTable.put("PersonNoConfs", PersonNoConfs);
			
			JSONArray PersonNoPicIds = new JSONArray();
			for (int j = 0; this.PersonNoPicIds != null && j < this.PersonNoPicIds.length; j++) {
				PersonNoPicIds.put(this.PersonNoPicIds[j]);
			}
			currentTable.put("PersonNoPicIds", PersonNoPicIds);
			
			JSONArray RowDataList = new JSONArray();
			for (int j = 0; this.RowDataList != null && j < this.RowDataList.length; j++) {
				// Each row is written by hand as fourteen keys read from the RowData fields,
				// spelled in lower camel case unlike the table-level keys. A RowData field left
				// out of this list is not sent.
				RowData temp = this.RowDataList[j];
				JSONObject jo = new JSONObject();
				jo.put("parsedRowId", temp.parsedRowId);
				jo.put("rowNo", temp.rowNo);
				jo.put("trainNo", temp.trainNo);
				jo.put("trainNoConf", temp.trainNoConf);
				jo.put("bQuestionNo", temp.bQuestionNo);
				jo.put("bQuestionNoConf", temp.bQuestionNoConf);
				jo.put("sQuestionNo", temp.sQuestionNo);
				jo.put("sQuestionNoConf", temp.sQuestionNoConf);
				jo.put("pQuestionNo", temp.pQuestionNo);
				jo.put("pQuestionNoConf", temp.pQuestionNoConf);
				jo.put("importanceDegree", temp.importanceDegree);
				jo.put("importanceDegreeConf", temp.importanceDegreeConf);
				jo.put("reason", temp.reason);
				jo.put("reasonConf", temp.reasonConf);
				RowDataList.put(jo);
			}
			currentTable.put("RowDataList", RowDataList);
			
			JSONArray ModifyCells = new JSONArray();
			// Strings are copied in list order, and duplicates are kept.
			for (int j = 0; j < this.ModifyCells.size(); j++) {
				ModifyCells.put(this.ModifyCells.get(j));
			}
			currentTable.put("ModifyCells", ModifyCells);
		}catch (Exception e){}
		return currentTable;
	}
	
	
}
