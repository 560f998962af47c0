package com.fensanix.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A card picture the user uploaded before; AutoId is the card picture id.
 */
public class HistoricCardPics extends QaEntityBase {

	//上传时间
	public String UploadTimeString;
	//缩略图Id
	public long ThumbnailPicId;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		try {
			if (jObject.has("UploadTimeString")) {
				UploadTimeString = jObject.getString("UploadTimeString");
			}
			if (jObject.has("ThumbnailPicId")) {
				ThumbnailPicId = jObject.getLong("ThumbnailPicId");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
