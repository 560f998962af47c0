// Stand-in for the WeChat SDK's SendAuth (com.tencent.mm.sdk.modelmsg.SendAuth): the sign-in request
// (Req) and WeChat's answer (Resp), which reaches the app's wxapi.WXEntryActivity as intent extras.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendAuth {

	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp {
		public String code;
		public String state;

		public Resp() {
		}

		public Resp(Bundle bundle) {
			if (bundle != null) {
				code = bundle.getString("_wxapi_sendauth_resp_token");
				state = bundle.getString("_wxapi_sendauth_resp_state");
			}
		}

		public void toBundle(Bundle bundle) {
			bundle.putString("_wxapi_sendauth_resp_token", code);
			bundle.putString("_wxapi_sendauth_resp_state", state);
		}
	}
}
