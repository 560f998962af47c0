package com.fensanix.service;

import com.fensanix.tool.ServiceTool;

import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * POSTs the key/value map as one JSON object (UTF-8) and parses the JSON reply into a new instance
 * of the result class.
 */
public class StreamAsyncTask extends ServiceAsyncTask {

	protected HashMap<String, Object> kvs;

	public StreamAsyncTask(String url, HashMap<String, Object> kvs, IServiceCompletedListener l, Class resultClass) {
		super(url, l, resultClass);
		this.kvs = kvs;
	}

	@Override
	protected Result doInBackground(Void... params) {
		try {
			HttpPost request = new HttpPost(ToUri(url));
			request.setEntity(new StringEntity(ServiceTool.ConvertToJSONObject(kvs).toString(),
					ContentType.create("application/json", "UTF-8")));
			return Send(request);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
