package com.fensanix.service;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Posts a changed record with its newly added pictures (same body as ModifyUserAsyncTask).
 */
public class ModifyRecordAsyncTask extends ModifyUserAsyncTask {

	public ModifyRecordAsyncTask(String url, HashMap<String, Object> kvs, List<File> picFileList,
			IServiceCompletedListener l, Class resultClass) {
		super(url, kvs, picFileList, l, resultClass);
	}
}
