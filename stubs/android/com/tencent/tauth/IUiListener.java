// Stand-in for the QQ Open SDK's IUiListener (com.tencent.tauth.IUiListener): the answer to a sign-in
// or a request.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
