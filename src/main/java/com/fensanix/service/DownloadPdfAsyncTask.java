package com.fensanix.service;

import java.util.HashMap;

/**
 * POSTs the map as JSON and saves the PDF answered; the listener gets a Result whose Message is the
 * file's path. A JSON answer (an error) is handed on as a Result.
 */
public class DownloadPdfAsyncTask extends StreamAsyncTask {

	public DownloadPdfAsyncTask(String url, HashMap<String, Object> kvs, IServiceCompletedListener l) {
		super(url, kvs, l, Result.class);
		fileExtension = "pdf";
	}
}
