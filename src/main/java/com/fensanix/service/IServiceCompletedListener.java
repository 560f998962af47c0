package com.fensanix.service;

/**
 * Told on the UI thread how a service call ended: the parsed result on HTTP 200, otherwise the HTTP
 * status (0 if no answer arrived).
 */
public interface IServiceCompletedListener {

	public void OnServiceSuccessCompleted(Result result);

	public void OnServiceFailed(int statusCode);
}
