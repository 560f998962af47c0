/*
 * Reads a per-class record of a question from JSON: counters from the top level, question details
 * from a nested Question object, and six lists of marking users from IdentifyUserList. Init runs
 * the base Init first and then copies only keys that exist, so absent ones keep earlier values.
 * All reading sits in one try, so a JSONException stops it at the failing key and prints the
 * trace. IsChecked starts false, and Init never sets it.
 */
package com.fensanix.entity;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QaClassRecord extends QaEntityBase implements Serializable {
	public long questionId;
	
	public int InQPaper;
	public int StudentCount;
	public int QuesCount;
	public int RepeatQuesCount;
	public int[] StatisticCount;
	
	public int QuestionType;
	public String PreviewText;
	public long PreviewPicId;
	public int PageNum;
	
	/**
	 * Each array stays as it was, which is null on a fresh object, when its list is empty or
	 * IdentifyUserList is absent, so readers must check for null rather than for length zero.
	 */
	public UserDetail[] goodProblemMark,poorProblemMark,eeMark,otherMark,keyMark,diffMark;
	
	public boolean IsChecked = false;
	public String CollectionName;
	public long CollectionValue;
	public int CollectionCount;
	public int BookRowVer;
	public int BeginLineNumInDoc;
	public int EndLineNumInDoc;
	public String AllPreviewText;
	public int[] QNumList;
	public String RelatedOPBookName;
	public String RelatedOPDocName;
	public String[] RelatedQNumNameList;
	
	public void Init(JSONObject jObject){
		super.Init(jObject);
		try {
			if (jObject.has("CollectionName"))
				CollectionName = jObject.getString("CollectionName");
			if (jObject.has("CollectionValue"))
				CollectionValue = jObject.getLong("CollectionValue");
			if (jObject.has("CollectionCount"))
				CollectionCount = jObject.getInt("CollectionCount");
			if (jObject.has("InQPaper"))
				InQPaper = jObject.getInt("InQPaper");
			if (jObject.has("StudentCount"))
				StudentCount = jObject.getInt("StudentCount");
			if (jObject.has("QuesCount"))
				QuesCount = jObject.getInt("QuesCount");
			if (jObject.has("RepeatQuesCount"))
				RepeatQuesCount = jObject.getInt("RepeatQuesCount");
			if (jObject.has("StatisticCount")){
				JSONArray temp = jObject.getJSONArray("StatisticCount");
				StatisticCount = new int[temp.length()];
				for (int i=0;i<temp.length();i++){
					StatisticCount[i] = temp.getInt(i);
				}
			}
			
			// Question details are read only from this nested object, never from the top level;
			// questionId comes from its AutoId key.
			if (jObject.has("Question")){
				JSONObject Question = jObject.getJSONObject("Question");
				if ( Question.has("AutoId"))
					questionId = Question.getLong("AutoId");
				if ( Question.has("QuestionType"))
					QuestionType = Question.getInt("QuestionType");
				if ( Question.has("PreviewText"))
					PreviewText = Question.getString("PreviewText");
				if ( Question.has("AllPreviewText"))
					AllPreviewText = Question.getString("AllPreviewText");
				
				// Read as text so that the text "null" maps to 0 while other text goes through
				// Long.valueOf, so "12" gives 12. Text that is not a number throws
				// NumberFormatException, which is not a JSONException and so escapes the catch
				// below.
				if ( Question.has("PreviewPicId")) {
					String vs = Question.getString("PreviewPicId");
					if(!vs.equals("null"))
						PreviewPicId = Long.valueOf(vs);
					else
						PreviewPicId = 0;
				}
				// Same rule as PreviewPicId but with Integer.valueOf: "7" gives 7 and "null" gives
				// 0.
				if ( Question.has("PageNum")) {
					String vs = Question.getString("PageNum");
					if(!vs.equals("null"))
						PageNum = Integer.valueOf(vs);
					else
						PageNum = 0;
				}
				if ( Question.has("BookRowVer"))
					BookRowVer = Question.getInt("BookRowVer");
				if ( Question.has("RelatedOPDocName"))
					RelatedOPDocName = Question.getString("RelatedOPDocName");
				if ( Question.has("RelatedOPBookName"))
					RelatedOPBookName = Question.getString("RelatedOPBookName");
				
				if ( Question.has("BeginLineNumInDoc"))
					BeginLineNumInDoc = Question.getInt("BeginLineNumInDoc");
				if ( Question.has("EndLineNumInDoc"))
					EndLineNumInDoc = Question.getInt("EndLineNumInDoc");
				// Each element is read as text, and "null" becomes 0, so the array keeps one slot
				// per JSON element: ["3","null","5"] becomes {3,0,5}.
				if ( Question.has("QNumList")) {
					JSONArray temp = Question.getJSONArray("QNumList");
					QNumList = new int[temp.length()];
					for (int i=0;i<temp.length();i++){
						String vs = temp.getString(i);
						if (!vs.equals("null"))
							QNumList[i] = Integer.valueOf(vs);
						else
							QNumList[i] = 0;
					}
				}
				// Names are copied as text, with no special case for "null".
				if ( Question.has("RelatedQNumNameList")) {
					JSONArray temp = Question.getJSONArray("RelatedQNumNameList");
					RelatedQNumNameList = new String[temp.length()];
					for (int i=0;i<temp.length();i++){
						String vs = temp.getString(i);
						RelatedQNumNameList[i] = vs;
					}
				}
			}
			// Read by fixed position: 0 other, 1 ee, 2 poorProblem, 3 goodProblem, 4 key, 5 diff.
			// All six lists are fetched before any is parsed, so a list with fewer than six
			// entries throws here and leaves every mark array unchanged.
			if (jObject.has("IdentifyUserList")){
				JSONArray temp = jObject.getJSONArray("IdentifyUserList");
				JSONArray goodProblem = temp.getJSONArray(3);
				JSONArray poorProblem = temp.getJSONArray(2);
				JSONArray ee = temp.getJSONArray(1);
				JSONArray diff = temp.getJSONArray(5);
				JSONArray key = temp.getJSONArray(4);
				JSONArray other = temp.getJSONArray(0);
				// A zero-length inner list skips allocation. Otherwise each element must be a JSON
				// object, and each becomes a fresh UserDetail through its own Init.
				if (goodProblem.length()> 0){
					goodProblemMark = new UserDetail[goodProblem.length()];
					for (int i=0;i<goodProblem.length();i++){
						JSONObject t = goodProblem.getJSONObject(i);
						goodProblemMark[i] = new UserDetail();
						goodProblemMark[i].Init(t);
					}
				}
				
				if (poorProblem.length()> 0){
					poorProblemMark = new UserDetail[poorProblem.length()];
					for (int i=0;i<poorProblem.length();i++){
						JSONObject t = poorProblem.getJSONObject(i);
						poorProblemMark[i] = new UserDetail();
						poorProblemMark[i].Init(t);
					}
				}
				
				if (ee.length()> 0){
					eeMark = new UserDetail[ee.length()];
					for (int i=0;i<ee.length();i++){
						JSONObject t = ee.getJSONObject(i);
						eeMark[i] = new UserDetail();
						eeMark[i].Init(t);
					}
				}
				
				if (diff.length()> 0){
					diffMark = new UserDetail[diff.length()];
					for (int i=0;i<diff.length();i++){
						JSONObject t = diff.getJSONObject(i);
						diffMark[i] = new UserDetail();
						diffMark[i].Init(t);
					}
				}
				
				if (key.length()> 0){
					keyMark = new UserDetail[key.length()];
					for (int i=0;i<key.length();i++){
						JSONObject t = key.getJSONObject(i);
						keyMark[i] = new UserDetail();
						keyMark[i].Init(t);
					}
				}
				
				if (other.length()> 0){
					otherMark = new UserDetail[other.length()];
					for (int i=0;i<other.length();i++){
						JSONObject t = other.getJSONObject(i);
						otherMark[i] = new UserDetail();
						otherMark[i].Init(t);
					}
				}
				
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
}
