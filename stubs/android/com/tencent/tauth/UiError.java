// Stand-in for the QQ Open SDK's UiError (com.tencent.tauth.UiError). The stand-in sign-in never
// fails, so nothing makes one; it exists for the listeners' signature.
package com.tencent.tauth;

public class UiError {

	public String errorDetail;
}
