// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi.WXAPIFactory). Its IWXAPI
// answers a SendAuth.Req at once, as WeChat would after the user agreed: it starts the app's
// <package>.wxapi.WXEntryActivity with a SendAuth.Resp carrying a fresh authorisation code
// ("testwxcode" + time in ms) and the request's state. Other requests are refused (false).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req))
					return false;
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.code = "testwxcode" + System.currentTimeMillis();
				resp.state = ((SendAuth.Req) req).state;
				Bundle extras = new Bundle();
				resp.toBundle(extras);
				String pkg = context.getPackageName();
				Intent intent = new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity").putExtras(extras);
				if (!(context instanceof Activity))
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}
		};
	}
}
