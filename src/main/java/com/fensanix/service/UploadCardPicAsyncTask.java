package com.fensanix.service;

import com.fensanix.tool.ProgressOutHttpEntity;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;

/**
 * Uploads card photos (same body as ModifyUserAsyncTask). Setting Cancel stops the running upload:
 * the request is aborted and the listener is not called. A new task clears the flag.
 */
public class UploadCardPicAsyncTask extends ModifyUserAsyncTask {

	public static boolean Cancel = false;

	public UploadCardPicAsyncTask(String url, HashMap<String, Object> kvs, List<File> picFileList,
			IServiceCompletedListener l, Class resultClass) {
		super(url, kvs, picFileList, l, resultClass);
		Cancel = false;
	}

	@Override
	protected Result doInBackground(Void... params) {
		return Cancel ? null : super.doInBackground(params);
	}

	@Override
	protected HttpEntity CreateEntity(final HttpPost request) throws Exception {
		return new ProgressOutHttpEntity(super.CreateEntity(request), new ProgressOutHttpEntity.ProgressListener() {

			@Override
			public void transferred(long num) {
				if (Cancel)
					request.abort();
			}
		});
	}

	@Override
	protected void onPostExecute(Result result) {
		if (!Cancel)
			super.onPostExecute(result);
	}
}
