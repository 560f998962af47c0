/*
 * Shows the splash screen for three seconds, then opens CardPicSelectedActivity. Before that it
 * applies any stored server base URL to ServiceApi. On a first start with no stored token, it
 * registers a demo account whose token is saved at once, and the service reply later fills in the
 * user details.
 */
package com.fensanix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.LoginResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;

public class SplashActivity extends HyActivityBase {
	
	/**
	 * Created during field initialization on the main thread, so its message runs there; it
	 * launches the next screen with FLAG_ACTIVITY_NEW_TASK.
	 */
	private Handler mMainHandler = new Handler() {
        public void handleMessage(Message msg) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(getApplication(), CardPicSelectedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if(getServerbaseUrl() != null){
        	ServiceApi.SetServerBaseUrl(getServerbaseUrl());
        }
        // Both conditions are needed: a saved token or a nonzero first-start value skips
        // registration.
        if(getToken()==null && getFirstStart() == 0){
        	RegisterDemoUser();
        }
        mMainHandler.sendEmptyMessageDelayed(0, 3000);
    }
    
    @Override  
    public void onBackPressed() {  
    }
    
    private void RegisterDemoUser() {
    	String demoToken = "androiddemo_"+CommonUtil.GetUUIDString();
    	// The token and first-start mark are stored before the request goes out, so they persist
    	// even if registration fails.
    	putToken(demoToken);
    	putDemoToken(demoToken);
    	putFirstStart();
	    ServiceApi sApi = new ServiceApi();
	    sApi.RegisterDemoUser(demoToken,new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {			
				int returnCode = result.ResultCode;
				if (returnCode == 0) {
					LoginResult loginResult = (LoginResult) result;
					
					putUserId(loginResult.User.AutoId);
					putRole(loginResult.User.Role);
					putPersonNo(loginResult.User.PersonNo);
					// Only the first service URL is kept, so the reply must carry at least one.
					putPrehandleServiceUrls(loginResult.PrehandleServiceUrls[0]);
			    } 
			}
						
			@Override
			public void OnServiceFailed(int statusCode) {
			}
    	});
    }
}
