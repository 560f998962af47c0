/*
 * Base activity that holds a single reusable Toast and reads and writes the user's session values
 * in the private "UserPreference" SharedPreferences file. Each setter commits at once, and the
 * token is also cached in memory after the first read or write. On every resume, any leftover
 * upgrade APK on external storage is deleted.
 */
package com.fensanix;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import java.io.File;

public class HyActivityBase extends FragmentActivity{
	
	/**
	 * One Toast is reused, so a new message replaces the text and duration of the one on screen
	 * instead of queuing behind it.
	 */
	private Toast mToast;
	private SharedPreferences settings;
	/**
	 * In-memory copy of the "Token" preference. It stays null until getToken or putToken fills it.
	 */
	private String token = null;
	
	@Override
    public void onResume() {
        super.onResume();
        //删除已下载的升级文件
        String path = Environment.getExternalStorageDirectory() +
		"/tijingling/tijingling.apk";
		File apk = new File(path);
		if (apk.exists()){
			 // The result of delete is not checked, so a file that cannot be removed is simply
			 // tried again on the next resume.
			 apk.delete();
		}
    }
	
	public void showToastMessage(String msg){
		showToastMessage(msg, Toast.LENGTH_SHORT);
	}
	
	public void showToastMessage(String msg, int duration){
		if(mToast == null){
			mToast = Toast.makeText(this, msg, duration);
        }else{
        	mToast.setText(msg);
        	mToast.setDuration(duration);
        }
    	mToast.show();
	}	

	public String getToken(){
		if(token == null)
			token = getSharedPreferences().getString("Token", null);
		return token;
	}
	
	public void putToken(String token){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("Token", token);
		// commit writes synchronously on the calling thread before the cached copy is updated.
		editor.commit();
		// Keeps the cache in step with the stored value, so later getToken calls skip the
		// preference read.
		this.token = token;
	}
	
	public String getServerbaseUrl(){
		return getSharedPreferences().getString("ServerUrl", null);
	}
	
	private SharedPreferences getSharedPreferences(){
		if(settings == null){
			// Opened lazily on first use and kept for all later reads and writes.
			settings = this.getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
		}
		return settings;
	}	
	
	public void putWeiXinCode(String code){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("WeiXinCode", code);
		editor.commit();
	}
	
	public String getWeiXinCode(){
		return getSharedPreferences().getString("WeiXinCode", null);
	}
	
	public void putPrehandleServiceUrls(String url){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("PrehandleServiceUrls", url);
		editor.commit();
	}
	
	public String getPrehandleServiceUrls(){
		return getSharedPreferences().getString("PrehandleServiceUrls", null);
	}
	
	public void putUserId(long id){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong("UserId", id);
		editor.commit();
	}
	
	public long getCurrentUserId(){
		// Returns 0 when no id has been stored. The same default applies to getRole and
		// getPersonNo.
		return getSharedPreferences().getLong("UserId", 0);
	}

    public void putRole(int role){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt("Role", role);
        editor.commit();
    }

    public int getRole(){
        return getSharedPreferences().getInt("Role", 0);
    }
	
	public void putPersonNo(long personNo){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putLong("PersonNo", personNo);
		editor.commit();
	}
	
	public long getPersonNo(){
		return getSharedPreferences().getLong("PersonNo", 0);
	}
	
	public void putFirstStart(){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		// Only the value 1 is ever written, so getFirstStart returning 0 means this has never been
		// called.
		editor.putInt("FirstStart", 1);
		editor.commit();
	}
	
	public int getFirstStart(){
		return getSharedPreferences().getInt("FirstStart", 0);
	}
	
	public void putDemoToken(String demoToken){
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("DemoToken", demoToken);
		editor.commit();
	}
	
	public String getDemoToken(){
		return getSharedPreferences().getString("DemoToken", null);
	}
}
