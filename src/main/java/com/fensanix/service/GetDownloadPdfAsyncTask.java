package com.fensanix.service;

/**
 * GETs the url and saves the PDF answered; the listener gets a Result whose Message is the file's
 * path. A JSON answer is parsed into the result class.
 */
public class GetDownloadPdfAsyncTask extends ServiceAsyncTask {

	public GetDownloadPdfAsyncTask(String url, IServiceCompletedListener l, Class resultClass) {
		super(url, l, resultClass);
		fileExtension = "pdf";
	}
}
