/*
 * Posts one record (book id, four question numbers, lost score, importance, reason type and
 * remark) with any attached pictures to a service URL on a background thread, then reports the
 * outcome to a listener on the UI thread. doInBackground re-encodes the pictures, builds a JSON
 * header, joins it with the picture bytes through ServiceTool and sends the result as a chunked
 * octet-stream POST. A 200 reply with a body is parsed into a new instance of the caller's Result
 * class. The statusCode field carries the last HTTP status from the background step to
 * onPostExecute.
 */
package com.fensanix.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.fensanix.tool.ServiceTool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRecordAsyncTask extends AsyncTask<Void, Void, Result>{

	private String token;
	private long bookId;
	private int practiseNo;
	private int bigNo;
	private int smallNo;
	private int subNo;
	private int importance;
	private int reasonType;
	private String reason;
	private int score;
    private String serviceUrl;
    private List<File> imgFileList;
    private IServiceCompletedListener listener;
    /**
     * Must be a Result subclass with an accessible no-argument constructor, because doInBackground
     * builds the reply object with newInstance.
     */
    private Class cls;
    /**
     * Stays 0 when no response arrives, for example on a timeout or a bad URL, so the listener
     * then receives 0.
     */
    private int statusCode;
    
	public AddRecordAsyncTask(String serviceUrl, String token, long opBookId, int practiseNo, int bigNo, int smallNo,
			int subNo, int score, int importance, int reasonType, String reason,
			List<File> picFileList, IServiceCompletedListener l, Class resultClass) {
		this.serviceUrl = serviceUrl;
		imgFileList = picFileList;
		this.token = token;
		bookId = opBookId;
		this.practiseNo = practiseNo;
		this.bigNo = bigNo;
		this.smallNo = smallNo;
		this.subNo = subNo;
		this.importance = importance;
		this.reasonType = reasonType;
		this.reason = reason;
		this.score = score;
		listener = l;
		cls = resultClass;
	}

	@Override
	protected Result doInBackground(Void... params) {
		HttpParams httpParameters = new BasicHttpParams();

		// HTTP连接超时30s
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		// HTTP请求超时30s
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);

		// Stays null when no picture yields bytes, and that null is what is handed to
		// CombineJsonAndImageByte.
		byte[] imageBytes = null;
		// The total picture size is known only after every file is encoded, so the bytes gather
		// here and are copied into imageBytes afterwards.
		List<Byte> imgByteList = new ArrayList<Byte>();
		// Holds each encoded size joined by underscores: pictures of 1200 and 850 bytes give
		// "1200_850". This marks where each picture starts in the 2050 concatenated bytes.
		String imgLengthString = "";
		int picCount = 0;
		
		// Each file is decoded and re-encoded as JPEG at quality 75, so the bytes sent are not the
		// bytes on disk. A file that is missing or does not decode is left out.
		for(int i=0;i< imgFileList.size();i++){
			File picFile = imgFileList.get(i);
			
			try {
				FileInputStream in = new FileInputStream(picFile);
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// The stream is closed before the null check, so a file that does not decode still
				// releases its stream.
				in.close();
				if(bitmap == null)
					continue;
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				byte[] temp = bos.toByteArray();
				// picCount is incremented after the test, so every size except the first gets an
				// underscore in front of it.
				if(picCount++ > 0)
					imgLengthString += "_";
				imgLengthString += temp.length;
				for(byte b:temp){
					imgByteList.add(b);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		}

		if(imgByteList.size() > 0){
			Object[] tempArray = imgByteList.toArray();
			imageBytes = new byte[tempArray.length];
			for(int i=0;i<tempArray.length;i++){
				imageBytes[i] = (Byte)tempArray[i];
			}
		}
		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("token", token);
			jsonObject.put("opBookId", bookId);
			jsonObject.put("FirstQNum", practiseNo);
			jsonObject.put("SecondQNum", bigNo);
			jsonObject.put("ThirdQNum", smallNo);
			jsonObject.put("ForthQNum", subNo);
			jsonObject.put("LoseScore", score);
			jsonObject.put("importance", importance);
			jsonObject.put("reasonType", reasonType);
			jsonObject.put("remark", reason);
			// picCount counts the pictures encoded. The length string is sent only when some
			// picture produced bytes.
			jsonObject.put("picCount", picCount);
			if(imgByteList.size() > 0) {
				jsonObject.put("picByteLenString", imgLengthString);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		byte[] updata = ServiceTool.CombineJsonAndImageByte(jsonObject.toString(), imageBytes);
		
		HttpClient client = new DefaultHttpClient(httpParameters);
		try {

			HttpPost request = new HttpPost(new URI(serviceUrl));

			InputStream input = new ByteArrayInputStream(updata);
			// A length of -1 marks the size as unknown, which goes with the chunked transfer set
			// below.
			InputStreamEntity reqEntity = new InputStreamEntity(input, -1L);
			reqEntity.setContentType("binary/octet-stream");
			reqEntity.setChunked(true);
			request.setEntity(reqEntity);
			
			HttpResponse response = client.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					String temp = EntityUtils.toString(entity);
					JSONObject demoJson = new JSONObject(temp);
					try{
						// If instantiation fails, control falls through to return null and the
						// listener is told the request failed.
						Result result = (Result) cls.newInstance();
						result.Init(demoJson);
						return result;
					}catch(java.lang.InstantiationException ex){
						ex.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including the successful return, so the client's connections are
			// released each time.
			client.getConnectionManager().shutdown();
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		// A null result covers a non-200 status, an empty body, unparseable JSON and every caught
		// exception, so statusCode can be 200 even when this reports failure.
		if (result != null) {
			listener.OnServiceSuccessCompleted(result);
		} else {
			listener.OnServiceFailed(statusCode);
		}
	}
    
}
