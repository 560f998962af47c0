package com.fensanix.service;

import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * GETs the url (every parameter is in the path) and parses the JSON reply into a new instance of the
 * result class. The subclasses send other requests through Send.
 */
public class ServiceAsyncTask extends AsyncTask<Void, Void, Result> {

	protected String url;
	protected IServiceCompletedListener listener;
	protected Class cls;
	protected int statusCode;
	/** When set, a reply that is not JSON is a file, saved with this extension. */
	protected String fileExtension;

	public ServiceAsyncTask(String url, IServiceCompletedListener l, Class resultClass) {
		this.url = url;
		listener = l;
		cls = resultClass;
	}

	@Override
	protected Result doInBackground(Void... params) {
		try {
			return Send(new HttpGet(ToUri(url)));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The url is built by plain concatenation, so characters not allowed in a URI (spaces, Chinese
	 * text) are escaped here.
	 */
	protected static URI ToUri(String url) throws Exception {
		URL u = new URL(url);
		return new URI(u.getProtocol(), u.getAuthority(), u.getPath(), u.getQuery(), null);
	}

	/**
	 * Sends the request (30 s timeouts). Any status other than 200 ends in null, statusCode stays 0
	 * if no answer arrived. The body is read as UTF-8.
	 */
	protected Result Send(HttpUriRequest request) {
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 30000);
		HttpConnectionParams.setSoTimeout(httpParameters, 30000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		HttpClient client = new DefaultHttpClient(httpParameters);
		try {
			HttpResponse response = client.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			if (statusCode != 200 || entity == null)
				return null;
			Header type = entity.getContentType();
			if (fileExtension != null && (type == null || !type.getValue().contains("json")))
				return SaveFile(response, entity);
			Result result = (Result) cls.newInstance();
			result.Init(new JSONObject(EntityUtils.toString(entity, "UTF-8")));
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Writes the body to the "tijingling" folder on external storage, named as the server's
	 * Content-Disposition says or by the time; Message is the file's absolute path.
	 */
	private Result SaveFile(HttpResponse response, HttpEntity entity) throws Exception {
		String name = null;
		Header disposition = response.getFirstHeader("Content-Disposition");
		if (disposition != null) {
			Matcher m = Pattern.compile("filename=\"?([^\";]+)").matcher(disposition.getValue());
			if (m.find())
				name = new File(m.group(1)).getName();
		}
		if (name == null)
			name = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		if (!name.toLowerCase().endsWith("." + fileExtension))
			name += "." + fileExtension;
		File dir = new File(Environment.getExternalStorageDirectory() + "/tijingling/");
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, name);
		OutputStream out = new FileOutputStream(file);
		try {
			entity.writeTo(out);
		} finally {
			out.close();
		}
		Result result = new Result();
		result.ResultCode = 0;
		result.Message = file.getAbsolutePath();
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		if (result != null) {
			listener.OnServiceSuccessCompleted(result);
		} else {
			listener.OnServiceFailed(statusCode);
		}
	}
}
