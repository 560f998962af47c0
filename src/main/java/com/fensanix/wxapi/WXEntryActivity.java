package com.fensanix.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.fensanix.HyActivityBase;
import com.fensanix.LoginActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

/**
 * WeChat's callback after a sign-in request: stores the authorisation code and reopens
 * LoginActivity, which exchanges it for the user's WeChat identity.
 */
public class WXEntryActivity extends HyActivityBase{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String code = new SendAuth.Resp(getIntent().getExtras()).code;
		if(code != null){
			putWeiXinCode(code);
		}
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
