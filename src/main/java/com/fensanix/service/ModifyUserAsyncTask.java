package com.fensanix.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fensanix.tool.ServiceTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.json.JSONObject;

/**
 * Posts the map and pictures as one binary body, as AddRecordAsyncTask does: the JSON fields, then
 * every picture's JPEG bytes back to back. The reply is parsed into the result class.
 */
public class ModifyUserAsyncTask extends StreamAsyncTask {

	protected List<File> picFileList;

	public ModifyUserAsyncTask(String url, HashMap<String, Object> kvs, List<File> picFileList,
			IServiceCompletedListener l, Class resultClass) {
		super(url, kvs, l, resultClass);
		this.picFileList = picFileList;
	}

	@Override
	protected Result doInBackground(Void... params) {
		try {
			HttpPost request = new HttpPost(ToUri(url));
			request.setEntity(CreateEntity(request));
			return Send(request);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Each file is re-encoded as JPEG at quality 75; the lengths are sent as "picByteLenString",
	 * joined with "_" in file order, only when some picture produced bytes. Files that do not decode
	 * are left out. The body goes chunked as binary/octet-stream.
	 */
	protected HttpEntity CreateEntity(HttpPost request) throws Exception {
		ByteArrayOutputStream images = new ByteArrayOutputStream();
		String lengths = "";
		if (picFileList != null) {
			for (File picFile : picFileList) {
				Bitmap bitmap = BitmapFactory.decodeFile(picFile.getPath());
				if (bitmap == null)
					continue;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				lengths += (lengths.length() > 0 ? "_" : "") + bos.size();
				bos.writeTo(images);
			}
		}
		JSONObject json = ServiceTool.ConvertToJSONObject(kvs);
		if (images.size() > 0)
			json.put("picByteLenString", lengths);
		byte[] data = ServiceTool.CombineJsonAndImageByte(json.toString(),
				images.size() > 0 ? images.toByteArray() : null);
		InputStreamEntity entity = new InputStreamEntity(new ByteArrayInputStream(data), -1L);
		entity.setContentType("binary/octet-stream");
		entity.setChunked(true);
		return entity;
	}
}
