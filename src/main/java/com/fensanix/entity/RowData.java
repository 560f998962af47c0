/*
 * Holds one parsed row. The row number, train number, three question numbers, importance degree
 * and reason each come as a value with a matching Conf int and PicId long, and remarkPicId stands
 * alone with no value. Init reads these from a JSONObject after the base class handles its own
 * keys, and absent keys leave their fields unchanged.
 */
package com.fensanix.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RowData extends QaEntityBase implements Serializable {
	public long parsedRowId;
	public int rowState;
	public int rowNo;
	public int rowNoConf;
	public long rowNoPicId;
	
	public int trainNo;
	public int trainNoConf;
	public long trainNoPicId;

	public int bQuestionNo; // 方案参考题号
	public int bQuestionNoConf;
	public long bQuestionNoPicId;

	public int sQuestionNo; // 本书题号
	public int sQuestionNoConf;
	public long sQuestionNoPicId;

	public int pQuestionNo; // 本学期考试题号
	public int pQuestionNoConf;
	public long pQuestionNoPicId;

	public int importanceDegree;// 重要程度
	public int importanceDegreeConf;
	public long importanceDegreePicId;

	public int reason;//记录原因
	public int reasonConf;
	public long reasonPicId;

	public long remarkPicId; // 备注项
		
	/**
	 * Starts true, and Init does not set it, so each row begins selected.
	 */
	public boolean rowIsChecked = true;//本行是否选中
	
	//本题某数据改动过，例如题号
	public boolean bQuestionNoModify;
	public boolean sQuestionNoModify;
	public boolean pQuestionNoModify;
	public boolean trainNoModify;

	/**
	 * Reads keys with the same names as the fields. All reads share one try block, so a
	 * JSONException, such as a JSON null or non-numeric text under a getInt or getLong key, is
	 * printed and stops the parse. Earlier fields stay set and later ones stay unchanged.
	 * rowIsChecked and the four Modify flags are not read.
	 */
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		try {
			// org.json's getInt and getLong also accept numeric strings, so "12" sets 12.
			if (jObject.has("parsedRowId")) {
				this.parsedRowId = jObject.getLong("parsedRowId");
			}
			if (jObject.has("rowState")) {
				this.rowState = jObject.getInt("rowState");
			}
			if (jObject.has("rowNo")) {
				this.rowNo = jObject.getInt("rowNo");
			}
			if (jObject.has("rowNoConf")) {
				this.rowNoConf = jObject.getInt("rowNoConf");
			}
			if (jObject.has("rowNoPicId")) {
				this.rowNoPicId = jObject.getLong("rowNoPicId");
			}

			if (jObject.has("trainNo")) {
				this.trainNo = jObject.getInt("trainNo");
			}
			if (jObject.has("trainNoConf")) {
				this.trainNoConf = jObject.getInt("trainNoConf");
			}
			if (jObject.has("trainNoPicId")) {
				this.trainNoPicId = jObject.getLong("trainNoPicId");
			}

			if (jObject.has("bQuestionNo")) {
				this.bQuestionNo = jObject.getInt("bQuestionNo");
			}
			if (jObject.has("bQuestionNoConf")) {
				this.bQuestionNoConf = jObject.getInt("bQuestionNoConf");
			}
			if (jObject.has("bQuestionNoPicId")) {
				this.bQuestionNoPicId = jObject.getLong("bQuestionNoPicId");
			}

			if (jObject.has("sQuestionNo")) {
				this.sQuestionNo = jObject.getInt("sQuestionNo");
			}
			if (jObject.has("sQuestionNoConf")) {
				this.sQuestionNoConf = jObject.getInt("sQuestionNoConf");
			}
			if (jObject.has("sQuestionNoPicId")) {
				this.sQuestionNoPicId = jObject.getLong("sQuestionNoPicId");
			}

			if (jObject.has("pQuestionNo")) {
				this.pQuestionNo = jObject.getInt("pQuestionNo");
			}
			if (jObject.has("pQuestionNoConf")) {
				this.pQuestionNoConf = jObject.getInt("pQuestionNoConf");
			}
			if (jObject.has("pQuestionNoPicId")) {
				this.pQuestionNoPicId = jObject.getLong("pQuestionNoPicId");
			}

			if (jObject.has("importanceDegree")) {
				this.importanceDegree = jObject.getInt("importanceDegree");
			}
			if (jObject.has("importanceDegreeConf")) {
				this.importanceDegreeConf = jObject.getInt("importanceDegreeConf");
			}
			if (jObject.has("importanceDegreePicId")) {
				this.importanceDegreePicId = jObject.getLong("importanceDegreePicId");
			}

			if (jObject.has("reason")) {
				this.reason = jObject.getInt("reason");
			}
			if (jObject.has("reasonConf")) {
				this.reasonConf = jObject.getInt("reasonConf");
			}
			if (jObject.has("reasonPicId")) {
				this.reasonPicId = jObject.getLong("reasonPicId");
			}
			
			if (jObject.has("remarkPicId")) {
				this.remarkPicId = jObject.getLong("remarkPicId");
			}			
						
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
	}
}
