package com.fensanix.service;

import java.util.HashMap;

/**
 * A StreamAsyncTask that sends the caller's request id as "Random"; the result handed on carries it
 * in Result.Random, so the caller can drop answers to older requests.
 */
public class AnalyzeRowStateAsyncTask extends StreamAsyncTask {

	private String random;

	public AnalyzeRowStateAsyncTask(String url, HashMap<String, Object> kvs, String random,
			IServiceCompletedListener l, Class resultClass) {
		super(url, kvs, l, resultClass);
		this.random = random;
		kvs.put("Random", random);
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = super.doInBackground(params);
		if (result != null && result.Random == null)
			result.Random = random;
		return result;
	}
}
