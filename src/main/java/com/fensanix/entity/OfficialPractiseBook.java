/*
 * Holds a practice book's details and fills them in Init from a JSON object, after the base
 * fields. Each field is read only when its key is present, so absent keys keep their defaults:
 * null for strings and arrays, 0 for numbers, false for IsChecked.
 */
package com.fensanix.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfficialPractiseBook extends QaEntityBase implements Serializable {
	public OfficialPractiseBook() {
		super();
	}

	// 名称

	public String BookName;
	// 出版社名称

	public String PublisherName;

	// 作者名称
	public String AuthorName;

	// 出版时间
	public String PublishTimeString;

	// 图书简介
	public String Brief;

	// 封面图片Id
	public long CoverPicId;

	// 封底图片Id
	public long BackPicId;

	// 题目名称
	public String[] QNumNameList;

	// 题目类型
	public int[] QNumTypeList;

	// 题目最大题号
	public int[] QNumMaxList;

	// 是否加入收藏
	public int InCollection;

	// 书本编号
	public long BookNo;

	// 类型
	public int BookType;

	// 试卷总分
	public int PaperSumScore;

	// 学科类别
	public int SubjectType;

	// 卡片版本
	public int CardRowVersion;

	// 是否被选中
	public boolean IsChecked = false;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);

		// One try covers every read, so the first JSONException prints its trace and skips all
		// later keys. Fields already set keep their values.
		try {
			if (jObject.has("BookName")) {
				BookName = jObject.getString("BookName");
			}
			if (jObject.has("PublisherName")) {
				PublisherName = jObject.getString("PublisherName");
			}
			if (jObject.has("AuthorName")) {
				AuthorName = jObject.getString("AuthorName");
			}

			if (jObject.has("PublishTimeString")) {
				PublishTimeString = jObject.getString("PublishTimeString");
			}
			if (jObject.has("Brief")) {
				Brief = jObject.getString("Brief");
			}

			// The id is read as text, so a JSON null, which getString returns as the string
			// "null", maps to 0, while "42" becomes 42.
			if (jObject.has("CoverPicId")) {
				String vs = jObject.getString("CoverPicId");
				if (!vs.equals("null"))
					CoverPicId = Long.valueOf(vs);
				else
					CoverPicId = 0;
			}

			if (jObject.has("BackPicId")) {
				String vs = jObject.getString("BackPicId");
				if (!vs.equals("null"))
					BackPicId = Long.valueOf(vs);
				else
					BackPicId = 0;
			}

			if (jObject.has("QNumNameList")) {
				JSONArray temp = jObject.getJSONArray("QNumNameList");
				// The array is sized to the JSON array, so an empty JSON list gives a zero-length
				// array rather than null.
				QNumNameList = new String[temp.length()];
				for (int i = 0; i < temp.length(); i++) {
					String vs = temp.getString(i);
					QNumNameList[i] = vs;
				}
			}

			if (jObject.has("QNumTypeList")) {
				JSONArray temp = jObject.getJSONArray("QNumTypeList");
				QNumTypeList = new int[temp.length()];
				for (int i = 0; i < temp.length(); i++) {
					QNumTypeList[i] = temp.getInt(i);
				}
			}

			if (jObject.has("QNumMaxList")) {
				JSONArray temp = jObject.getJSONArray("QNumMaxList");
				QNumMaxList = new int[temp.length()];
				for (int i = 0; i < temp.length(); i++) {
					QNumMaxList[i] = temp.getInt(i);
				}
			}
			if (jObject.has("InCollection")) {
				InCollection = jObject.getInt("InCollection");
			}

			if (jObject.has("BookNo")) {
				BookNo = jObject.getLong("BookNo");
			}

			// Uses the same null-to-zero handling as the picture ids, here through
			// Integer.valueOf: "5" gives 5 and "null" gives 0. PaperSumScore, SubjectType and
			// CardRowVersion below work the same way.
			if (jObject.has("BookType")) {
				String vs = jObject.getString("BookType");
				if (!vs.equals("null"))
					BookType = Integer.valueOf(vs);
				else
					BookType = 0;
			}
			if (jObject.has("PaperSumScore")) {
				String vs = jObject.getString("PaperSumScore");
				if (!vs.equals("null"))
					PaperSumScore = Integer.valueOf(vs);
				else
					PaperSumScore = 0;
			}

			if (jObject.has("SubjectType")) {
				String vs = jObject.getString("SubjectType");
				if (!vs.equals("null"))
					SubjectType = Integer.valueOf(vs);
				else
					SubjectType = 0;
			}
			if (jObject.has("CardRowVersion")) {
				String vs = jObject.getString("CardRowVersion");
				if (!vs.equals("null"))
					CardRowVersion = Integer.valueOf(vs);
				else
					CardRowVersion = 0;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
