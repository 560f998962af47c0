/*
 * Reads the common Result fields and the QaMessage array under "MessageList", null when the key is
 * absent.
 */
package com.fensanix.service;

import com.fensanix.entity.QaMessage;

import org.json.JSONObject;

public class MessageListResult extends Result {

	public QaMessage[] MessageList;

	@Override
	public void Init(JSONObject jObject) {
		super.Init(jObject);
		MessageList = InitArray(jObject, "MessageList", QaMessage.class);
	}
}
