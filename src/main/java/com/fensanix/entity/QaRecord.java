/*
 * Holds one record entry with its question, book, reason and picture references, and moves it
 * between JSON and an Android Parcel. Init fills fields from a JSONObject after the base class
 * reads its own keys. writeToParcel and the private Parcel constructor, reached through CREATOR,
 * are a matched pair: they must write and read the same fields in the same order. Arrays cross the
 * Parcel as a count followed by the array, and a zero count comes back as null.
 */
package com.fensanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class QaRecord extends QaEntityBase implements Parcelable{   
    public long OfficialQuestionId;	
    public long ParsedRowId;
    public long RelatedOfficialPractiseBookId;
    /**
     * Filled from the JSON key RecordReasonType rather than ReasonType. The six ReasonType_N longs
     * below are read from their own keys, separately from this value.
     */
    public int  ReasonType;
    public int  Importance;
    public int  RecordCountAndRepeatQues;	
    public String RecordTimeString;
    public String OwnerOPBookName;
    public String Remark;
    public String OQPreviewText;
    public int  InQPaper;
    public long ReasonType_1;
    public long ReasonType_2;
    public long ReasonType_4;
    public long ReasonType_8;
    public long ReasonType_16;
    public long ReasonType_32;
    public long RelatedBookRowVer;
    public long RelatedQuestionPageNum;
    /**
     * Not written to the Parcel, so a copy rebuilt through CREATOR starts false.
     */
    public boolean IsChecked = false;//是否被选中
    public long RelatedUserId;//所属用户Id
    public String[] RelatedQNumNameList;
    public int[] RelatedQNums;//一般为一个q号，有可能多个q号
    public long[] PicIdList;//图片资源Id

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {		
		return 0;
	}
	
	/**
	 * Writes AutoId, which this class does not declare, first. Every value here must be read back
	 * by the Parcel constructor in the same order and with the same type, so adding a field means
	 * changing both places together.
	 */
	@Override
    public void writeToParcel(Parcel out, int flags) {
		out.writeLong(this.AutoId);
        out.writeLong(this.RelatedUserId);
        out.writeLong(this.OfficialQuestionId);
        out.writeLong(this.ParsedRowId);
        out.writeLong(this.RelatedOfficialPractiseBookId);
        
        out.writeInt(this.InQPaper);
        out.writeInt(this.ReasonType);
        out.writeInt(this.Importance);
        out.writeInt(this.RecordCountAndRepeatQues);
        
        out.writeString(this.Remark);        
        out.writeString(this.RecordTimeString);
        out.writeString(this.OwnerOPBookName);
        out.writeString(this.OQPreviewText);
        out.writeLong(this.ReasonType_1);
        out.writeLong(this.ReasonType_2);
        out.writeLong(this.ReasonType_4);
        out.writeLong(this.ReasonType_8);
        out.writeLong(this.ReasonType_16);
        out.writeLong(this.ReasonType_32);
        out.writeLong(this.RelatedBookRowVer);
        out.writeLong(this.RelatedQuestionPageNum);
        
        // Null and empty arrays both write a single 0, so both come back as null. A non-empty
        // array writes its count and then the array through writeLongArray, which stores its own
        // length again. For example, {7, 9} writes 2 and then the array.
        if (PicIdList == null || PicIdList.length == 0)
            out.writeInt(0);
        else{
            out.writeInt(PicIdList.length);
            out.writeLongArray(PicIdList);
        }
        if (RelatedQNums == null || RelatedQNums.length == 0)
            out.writeInt(0);
        else{
            out.writeInt(RelatedQNums.length);
            out.writeIntArray(RelatedQNums);
        }
        if (RelatedQNumNameList == null || RelatedQNumNameList.length == 0)
            out.writeInt(0);
        else{
            out.writeInt(RelatedQNumNameList.length);
            out.writeStringArray(RelatedQNumNameList);
        }
     }  
	
	/**
	 * Android looks up this static field by name to rebuild records, and arrays of records, from a
	 * Parcel.
	 */
	public static final Creator<QaRecord> CREATOR =
        new Parcelable.Creator<QaRecord>() {
            public QaRecord createFromParcel(Parcel in) {
                return new QaRecord(in);
            }
            public QaRecord[] newArray(int size) {
                return new QaRecord[size];
            }
        };
      
    /**
     * Mirrors writeToParcel field for field. Reading a long where an int was written, or reading
     * out of order, shifts every later value.
     */
    private QaRecord(Parcel in) {
        AutoId = in.readLong();
        RelatedUserId = in.readLong();
        OfficialQuestionId = in.readLong();
        ParsedRowId = in.readLong();
        RelatedOfficialPractiseBookId = in.readLong();
        
        InQPaper = in.readInt();
        ReasonType = in.readInt();
        Importance = in.readInt();
        RecordCountAndRepeatQues = in.readInt();
        
        Remark = in.readString();
        RecordTimeString = in.readString();
        OwnerOPBookName = in.readString();
        OQPreviewText = in.readString();
        ReasonType_1 = in.readLong();
        ReasonType_2 = in.readLong();
        ReasonType_4 = in.readLong();
        ReasonType_8 = in.readLong();
        ReasonType_16 = in.readLong();
        ReasonType_32 = in.readLong();
        RelatedBookRowVer = in.readLong();
        RelatedQuestionPageNum = in.readLong();
        
        // A count of 0 skips the array read and leaves the field null, matching the single 0
        // written for null or empty arrays. Otherwise the count sizes the array, and readLongArray
        // requires that size to equal the length it stored.
        int ct = in.readInt();
        if (ct > 0){
            PicIdList = new long[ct];
            in.readLongArray(PicIdList);
        }
        ct = in.readInt();
        if (ct > 0){
            RelatedQNums = new int[ct];
            in.readIntArray(RelatedQNums);
        }
        ct = in.readInt();
        if (ct > 0){
            RelatedQNumNameList = new String[ct];
            in.readStringArray(RelatedQNumNameList);
        }        
    }  	
	
	public QaRecord()
    {
    }
	
	/**
	 * Only keys present in jObject are assigned, so absent keys keep their current values. All
	 * reads share one try block: the first JSONException is printed, the rest of the keys are
	 * skipped, and fields already set stay set.
	 */
	public void Init(JSONObject jObject){
		super.Init(jObject);
		try{		
			// org.json returns the text "null" for a JSON null, so that case maps to 0 instead of
			// reaching Long.valueOf. A number or numeric string such as "42" becomes 42. A
			// non-numeric string makes Long.valueOf throw NumberFormatException, which the
			// JSONException handler does not catch.
			if (jObject.has("ParsedRowId")){
				String vs = jObject.getString("ParsedRowId");
				if (!vs.equals("null"))
					this.ParsedRowId = Long.valueOf(vs);
				else
					this.ParsedRowId = 0;
			}
			// getLong has no null check here, so a JSON null under this key raises JSONException
			// and ends the parse.
			if (jObject.has("RelatedUserId")){
				this.RelatedUserId = jObject.getLong("RelatedUserId");
			}
			if (jObject.has("RelatedOfficialPractiseBookId")){
				this.RelatedOfficialPractiseBookId = jObject.getLong("RelatedOfficialPractiseBookId");
			}
			if (jObject.has("OfficialQuestionId")){
				this.OfficialQuestionId = jObject.getLong("OfficialQuestionId");				
			}			
			if (jObject.has("RecordReasonType")){
				this.ReasonType = jObject.getInt("RecordReasonType");
			}
			if (jObject.has("Importance")){
				this.Importance = jObject.getInt("Importance");
			}
			if (jObject.has("RecordCountAndRepeatQues")){
				this.RecordCountAndRepeatQues = jObject.getInt("RecordCountAndRepeatQues");				
			}			
			if (jObject.has("RecordTimeString")){
				this.RecordTimeString = jObject.getString("RecordTimeString");
			}
			// Several JSON keys differ from the field names: this one fills OwnerOPBookName, and
			// the preview text key below fills OQPreviewText.
			if (jObject.has("RelatedOfficialPractiseBookName")){
				this.OwnerOPBookName = jObject.getString("RelatedOfficialPractiseBookName");
			}
			if (jObject.has("Remark")){
				this.Remark = jObject.getString("Remark");
			}
			if (jObject.has("RelatedOfficialQuestionPreviewText")){
				this.OQPreviewText = jObject.getString("RelatedOfficialQuestionPreviewText");				
			}
			if (jObject.has("InQPaper")){
				this.InQPaper = jObject.getInt("InQPaper");				
			}
			if (jObject.has("ReasonType_1")){
				String vs = jObject.getString("ReasonType_1");
				if (!vs.equals("null"))
					this.ReasonType_1 = Long.valueOf(vs);
				else
					this.ReasonType_1 = 0;
			}
			if (jObject.has("ReasonType_2")){
				String vs = jObject.getString("ReasonType_2");
				if (!vs.equals("null"))
					this.ReasonType_2 = Long.valueOf(vs);
				else
					this.ReasonType_2 = 0;
			}
			if (jObject.has("ReasonType_4")){
				String vs = jObject.getString("ReasonType_4");
				if (!vs.equals("null"))
					this.ReasonType_4 = Long.valueOf(vs);
				else
					this.ReasonType_4 = 0;
			}
			if (jObject.has("ReasonType_8")){
				String vs = jObject.getString("ReasonType_8");
				if (!vs.equals("null"))
					this.ReasonType_8 = Long.valueOf(vs);
				else
					this.ReasonType_8 = 0;
			}
			if (jObject.has("ReasonType_16")){
				String vs = jObject.getString("ReasonType_16");
				if (!vs.equals("null"))
					this.ReasonType_16 = Long.valueOf(vs);
				else
					this.ReasonType_16 = 0;
			}
			if (jObject.has("ReasonType_32")){
				String vs = jObject.getString("ReasonType_32");
				if (!vs.equals("null"))
					this.ReasonType_32 = Long.valueOf(vs);
				else
					this.ReasonType_32 = 0;
			}
			if (jObject.has("RelatedBookRowVer")){
				String vs = jObject.getString("RelatedBookRowVer");
				if (!vs.equals("null"))
					this.RelatedBookRowVer = Long.valueOf(vs);
				else
					this.RelatedBookRowVer = 0;
			}
			if (jObject.has("RelatedQuestionPageNum")){
				String vs = jObject.getString("RelatedQuestionPageNum");
				if (!vs.equals("null"))
					this.RelatedQuestionPageNum = Long.valueOf(vs);
				else
					this.RelatedQuestionPageNum = 0;
			}
			// Each element is read as text so that a JSON null element becomes 0. For example, [3,
			// null, "5"] gives {3, 0, 5}.
			if (jObject.has("RelatedOfficialQuestionQNumList")){
				JSONArray temp = jObject.getJSONArray("RelatedOfficialQuestionQNumList");
				this.RelatedQNums = new int[temp.length()];
				for(int i = 0; i < temp.length(); i++){     
				    String vs = temp.getString(i);
		            if (!vs.equals("null"))
		            	this.RelatedQNums[i] = Integer.valueOf(vs);
		            else
		            	this.RelatedQNums[i] = 0;
				}
			}
			// Elements are copied in their string form, so a JSON null element becomes the text
			// "null" rather than a Java null.
			if (jObject.has("RelatedQNumNameList")){
				JSONArray temp = jObject.getJSONArray("RelatedQNumNameList");
				this.RelatedQNumNameList = new String[temp.length()];
				for(int i = 0; i < temp.length(); i++){     
				    String vs = temp.getString(i);
				    this.RelatedQNumNameList[i] = vs;				    
				}
			}
			// The array is sized before the loop, so a JSONException from a non-numeric element
			// leaves the later slots at 0 and the partly filled array in place.
			if (jObject.has("PicIdList")){
				JSONArray temp = jObject.getJSONArray("PicIdList");
				this.PicIdList = new long[temp.length()];
				for(int i = 0; i < temp.length(); i++){     
				    long t  = temp.getLong(i);
				    this.PicIdList[i] = t;
				}
			}
		}
		catch(JSONException jex){
			jex.printStackTrace();
		}
	}
}
