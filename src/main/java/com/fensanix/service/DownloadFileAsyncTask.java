package com.fensanix.service;

/**
 * GETs the url and saves the file answered with the given extension ("pdf", "docx"); the listener
 * gets a Result whose Message is the file's path. A JSON answer is handed on as a Result.
 */
public class DownloadFileAsyncTask extends ServiceAsyncTask {

	public DownloadFileAsyncTask(String url, String fileExtension, IServiceCompletedListener l) {
		super(url, l, Result.class);
		this.fileExtension = fileExtension;
	}
}
