/*
 * Uploads one already encoded image, along with the uploading user, its width, height, depth, a
 * version and a book number, on a background thread. The JSON header and image bytes are joined by
 * ServiceTool, then sent as a chunked POST through a ProgressOutHttpEntity, whose callbacks
 * publish the percentage sent. When progress reaches 100 a Handler shows a status message on
 * CardPicParseUnionActivity. A 200 reply is parsed into the caller's Result class, and
 * onPostExecute passes either that result or statusCode to the listener.
 */
package com.fensanix.service;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.fensanix.CardPicParseUnionActivity;
import com.fensanix.tool.ProgressOutHttpEntity;
import com.fensanix.tool.ServiceTool;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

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

public class UploadCardPicOnlyAsyncTask extends AsyncTask<Void, Long, Result>{

	private long userId;
	private String serviceUrl;
	/**
	 * Sent exactly as given, with no decoding or re-encoding.
	 */
	private byte[] imgdata;
    private IServiceCompletedListener listener;
    /**
     * Must name a Result subclass with an accessible no-argument constructor, because newInstance
     * builds the reply object.
     */
    private Class cls;
    /**
     * Remains 0 when execute throws before any response, and that 0 then reaches OnServiceFailed.
     */
    private int statusCode;
    private int w;
    private int h;
    private int d;
    private int version;
	private long bookNo;
    
	public UploadCardPicOnlyAsyncTask(String serviceUrl, long userId,
			byte[] imgdata, int w, int h, int d, int version,
			long bNo, IServiceCompletedListener l, Class resultClass) {
		this.serviceUrl = serviceUrl;
		this.userId = userId;
		this.imgdata = imgdata;
		listener = l;
		cls = resultClass;
		
		this.w = w;
		this.h = h;
		this.d = d;
		this.version = version;
		this.bookNo = bNo;
	}


	@Override
	protected Result doInBackground(Void... params) {
		
		HttpParams httpParameters = new BasicHttpParams();

		// HTTP连接超时30s
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		// HTTP请求超时30s
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);

		
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uploadUserId", userId);
			jsonObject.put("width", w);
			jsonObject.put("height", h);
			jsonObject.put("depth", d);
			jsonObject.put("version", version);		
			jsonObject.put("bookNo", bookNo);	
		} catch (JSONException e) {
			e.printStackTrace();
		}

		byte[] updata = ServiceTool.CombineJsonAndImageByte(jsonObject.toString(), imgdata);

		HttpClient client = new DefaultHttpClient(httpParameters);
		try {

			HttpPost request = new HttpPost(new URI(serviceUrl));

			InputStream input = new ByteArrayInputStream(updata);
			
			InputStreamEntity reqEntity = new InputStreamEntity(input, -1L);
			reqEntity.setContentType("binary/octet-stream");
			reqEntity.setChunked(true);
			// The total counts the JSON header as well as the image, so the percentage covers the
			// whole payload.
			final long contentLength = updata.length;
			ProgressOutHttpEntity.ProgressListener pl = new ProgressOutHttpEntity.ProgressListener(){

				@Override
				public void transferred(long num) {
					// Integer division truncates: with contentLength 2000, num 999 gives 49 and
					// num 2000 gives 100.
					publishProgress((num*100) / contentLength);
				}
				
			};
			// The wrapper, not reqEntity itself, is set on the request, so progress callbacks fire
			// as the body is written.
			ProgressOutHttpEntity proOut = new ProgressOutHttpEntity(reqEntity,pl);
			request.setEntity(proOut);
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
		}

		return null;
	}
	
	/**
	 * Built when the task is constructed, so it binds to that thread's Looper and the task must be
	 * created on a thread that has one. handleMessage ignores the message contents.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {			
			CardPicParseUnionActivity.showNoRowDataMessage("上传成功，等待图片解析完成...");
		}
		
	};
	
	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		// values[0] is a Long, and comparing it with the int literal unboxes it, so this is a
		// numeric test that is true only when the truncated percentage is exactly 100.
		if(values[0] == 100){
			mHandler.sendEmptyMessage(0);		
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		// A null result covers a non-200 status, an empty body, unparseable JSON and every caught
		// exception.
		if (result != null) {
			listener.OnServiceSuccessCompleted(result);
		} else {
			listener.OnServiceFailed(statusCode);
		}
	}


    
}
