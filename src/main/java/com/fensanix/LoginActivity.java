/*
 * Runs the sign-in screen: account and password login, QQ and WeChat third-party login, and
 * third-party registration. Every successful path stores the token, the first prehandle URL, the
 * user id, the role and the person number through the base-class putters, then opens
 * MainContentActivity. Third-party logins first load a profile into QQUser or weixinUser, then
 * call ThirdPartLogin with thirdPart 1 (QQ) or 2 (WeChat). A ResultCode of 2 opens the identity
 * dialogs, which set role (and PublisherType for role 2) before ThirdPartRegister reads them.
 * WeChat login finishes this screen and resumes on a later onCreate that finds a stored code,
 * going access token, then user info, then ThirdPartLogin.
 */
package com.fensanix;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.fensanix.entity.QQLoginUserInfo;
import com.fensanix.entity.weixinLoginUserInfo;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.LoginResult;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.StringEncrypt;
import com.fensanix.tool.Util;
import com.fensanix.view.EmailAutoCompleteTextView;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on HyActivityBase for the shared token, role, URL and WeChat-code storage and for
 * showToastMessage.
 */
public class LoginActivity extends HyActivityBase{

	private TextView loading;
	private EditText passView;
	private ButtonFlat loginBtn;
	private TextView resetPassword;
	private TextView userExper;
	private EmailAutoCompleteTextView accountView;
	private ImageView qq_login ;
	private ImageView weixin_login;
	private UserInfo mInfo;
	private ProgressDialog jumpDialog;
	/**
	 * Set only by the identity dialogs and read by ThirdPartRegister. PublisherType keeps its
	 * default 0 unless the provider path sets 1 or 2, and both values persist across calls on the
	 * same instance.
	 */
	private int role;
	private int PublisherType;
	/**
	 * QQUser is filled by BaseUiListener and by QQLoginJump. weixinUser is replaced whole in
	 * getWeiXinUserInfo, so the thirdPart value picks which object is read.
	 */
	private QQLoginUserInfo QQUser = new QQLoginUserInfo();
	private weixinLoginUserInfo weixinUser = new weixinLoginUserInfo();
	
	public static QQAuth mQQAuth;
	public static String mAppid;
	private Tencent mTencent;
	public IWXAPI api;
	private final String APP_ID = "YOUR_QQ_APP_ID";
	public final String WX_APP_ID = "YOUR_WX_APP_ID";
	private String AppSecret = "YOUR_WX_APP_SECRET";
	
    /**
     * Built on the main thread so that updateUserInfo's callbacks and worker thread can touch
     * views through it. A what of 0 carries the profile JSON for a nickname toast, and a what of 1
     * carries the avatar bitmap.
     */
    Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				JSONObject response = (JSONObject)msg.obj;
				if(response.has("nickname")){
					try {
						showToastMessage(response.getString("nickname"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else if(msg.what == 1){
				Bitmap bitmap = (Bitmap)msg.obj;
				// The bitmap is null when the worker thread could not read the avatar key, and
				// that null is still passed to the view.
				qq_login.setImageBitmap(bitmap);
			}
		
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// The WeChat API must be created and registered here, before the WeChat button can call
		// api.sendReq.
		api  =  WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
		loading = (TextView)findViewById(R.id.loading);
		resetPassword = (TextView)findViewById(R.id.resetPassword);
		userExper = (TextView)findViewById(R.id.userExper);
		loginBtn = (ButtonFlat)findViewById(R.id.loginBtn);
		accountView = (EmailAutoCompleteTextView)findViewById(R.id.account);
		qq_login=(ImageView)findViewById(R.id.qq_login);
		weixin_login= (ImageView)findViewById(R.id.weixin_login);
		accountView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					loading.setVisibility(View.INVISIBLE);
				}
			}
		});
		passView = (EditText)findViewById(R.id.password);
		passView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					loading.setVisibility(View.INVISIBLE);
				}
			}
		});
		qq_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				QQLogin();
			}
		});
		weixin_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "fensanix_wx_login";
				api.sendReq(req);
				// The activity closes straight after sending the request, so the result cannot
				// come back here. It returns as a code that the next onCreate reads with
				// getWeiXinCode.
				finish();
			}
		});
		resetPassword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
				startActivity(intent);
			}
		});
		userExper.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				putToken(getDemoToken());
				startRecordListActivity();
			}
		});
		// The returned preferences object is discarded, and so is the value getToken returns.
		getSharedPreferences("UserPreference", Context.MODE_PRIVATE);
		getToken();
		// A stored server URL, when present, replaces the ServiceApi base URL before any request
		// is made.
		String serverUrl = getServerbaseUrl();
		if(serverUrl != null){
			ServiceApi.SetServerBaseUrl(serverUrl);
		}
		// jumpDialog is shown only on this path, which is why ThirdPartLogin cancels it only for
		// thirdPart 2. The code is cleared after the request starts so a recreated activity does
		// not send it again.
		if(getWeiXinCode() !=  null){
			jumpDialog = ProgressDialog.show(LoginActivity.this, null, "正在跳转……", true);
			getWeiXinAccessToken(getWeiXinCode());
			putWeiXinCode(null);
		}
	}
		
	@Override
	protected void onStart() {
		Context context = getApplicationContext();
		// Runs on every start, rebuilding the static mQQAuth and the Tencent instance that QQLogin
		// and QQLoginJump use.
		mAppid = APP_ID;
		mQQAuth = QQAuth.createInstance(mAppid, context);
		mTencent = Tencent.createInstance(mAppid,
				this);
		super.onStart();
	}
	/**
	 * QQ 登录按钮 
	 */
	private void  QQLogin(){
		//判断用户是否已登录
		if (!mQQAuth.isSessionValid()) {
			IUiListener listener = new BaseUiListener() {
				@Override
				protected void doComplete(JSONObject values) {
					QQLoginJump();
				}
			};
			// Both auth objects get the same listener, so each one that completes calls
			// QQUser.Init and then QQLoginJump.
			mQQAuth.login(this, "all", listener);
			mTencent.login(this, "all", listener);
		}else{
			// 如果用户已登录，则注销登录
			mQQAuth.logout(this);
			updateUserInfo();
		}
	}

	public void submitBtnClick(View v){
		Intent intent = new Intent(this, SubmitActivity.class);
		startActivity(intent);	
	}
	
	public void loginBtnClick(View v){
		// The button stays disabled until validation or a service callback re-enables it, and
		// every failure branch below restores its label.
		loginBtn.setEnabled(false);
		loginBtn.setText("登录中…");
		String account = accountView.getText().toString();
		String password = passView.getText().toString();
		// Empty or flagged input is rejected locally without a network call, and the button is
		// reset at once.
		if(CommonUtil.isNullOrEmptyOrContainEnter(account) || CommonUtil.isNullOrEmptyOrContainEnter(password)){
			loading.setText("用户名和密码不能为空");
			loading.setTextColor(Color.RED);
			loading.setVisibility(View.VISIBLE);
			loginBtn.setEnabled(true);
			loginBtn.setText("登录");
			return;
		}
		// 密码加固定后缀后加密再提交
		password = StringEncrypt.Encrypt(password+"tijingling", null);
		ServiceApi sApi = new ServiceApi();
		sApi.Login(account, password, new IServiceCompletedListener() {
			
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if(result.ResultCode == 0){
					putToken(((LoginResult)result).token);
					// Only the first prehandle URL is kept, and an empty array would throw here.
					putPrehandleServiceUrls(((LoginResult)result).PrehandleServiceUrls[0]);
					putUserId(((LoginResult)result).User.AutoId);
					putRole(((LoginResult)result).User.Role);
					putPersonNo(((LoginResult)result).User.PersonNo);
					startRecordListActivity();
					finish();
				}else if(result.ResultCode == 2){
					// A ResultCode of 2 offers to resend the activation mail to the typed account.
					// Any code other than 0 or 2 is shown as a wrong name or password.
					showEmailActivatedDialog(account);
					loading.setText("该邮箱尚未激活");
					loading.setTextColor(Color.RED);
					loading.setVisibility(View.VISIBLE);
					loginBtn.setEnabled(true);
					loginBtn.setText("登录");
				}else{
					loading.setText("用户名或密码错误");
					loading.setTextColor(Color.RED);
					loading.setVisibility(View.VISIBLE);
					loginBtn.setEnabled(true);
					loginBtn.setText("登录");
				}
			}
			
			@Override
			public void OnServiceFailed(int statusCode) {
				loading.setText("请检查网络是否连接");
				loading.setTextColor(Color.RED);
				loading.setVisibility(View.VISIBLE);
				loginBtn.setEnabled(true);
				loginBtn.setText("登录");
			}
		});
	}
	

	/*
	 * 显示邮箱未激活对话框
	 * */
	private void showEmailActivatedDialog(final String EmailAddress) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("该邮箱尚未激活，请先进行激活验证！");
		// The positive button sends the mail asynchronously. A nonzero result toasts the server
		// Message, and a transport failure toasts the status code.
		builder.setPositiveButton("发送邮件", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				ServiceApi sApi = new ServiceApi();
				sApi.SendValidEmailActive(EmailAddress, new IServiceCompletedListener() {
					
					@Override
					public void OnServiceSuccessCompleted(Result result) {
						if(result.ResultCode == 0){
							showToastMessage("已发送到您的邮箱，请注意查收！");
						}else{
							showToastMessage(result.Message);
						}
					}
					
					@Override
					public void OnServiceFailed(int statusCode) {
						showToastMessage("服务异常"+statusCode);
					}
				});
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * thirdPart 1 sends QQUser.openid, 2 sends weixinUser.unionid, and any other value sends an
	 * empty id.
	 */
	public void ThirdPartLogin( final int thirdPart ){
           String openId = "";
           if( thirdPart == 1 ){
        	   openId = QQUser.openid ;
           }
           if( thirdPart == 2 ){
        	   openId = weixinUser.unionid;
           }
        ServiceApi sApi = new ServiceApi();
		sApi.ThirdPartLogin(openId, thirdPart, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if(result.ResultCode == 0){
					putToken(((LoginResult)result).token);
					putPrehandleServiceUrls(((LoginResult)result).PrehandleServiceUrls[0]);
					putUserId(((LoginResult)result).User.AutoId);
					putRole(((LoginResult)result).User.Role);
					putPersonNo(((LoginResult)result).User.PersonNo);
					startRecordListActivity();
					finish();
				}
				// These are separate ifs, so a ResultCode other than 0, 1 or 2 leaves the screen
				// unchanged. For WeChat, jumpDialog is cancelled only in the 1 and 2 branches.
				if(result.ResultCode == 1){
					if( thirdPart == 2 ){
		        		jumpDialog.cancel();
		        	   }
					showToastMessage("登录失败");
				}
				if (result.ResultCode == 2){
					if (thirdPart == 2) {
						jumpDialog.cancel();
					}
					// A ResultCode of 2 starts registration by asking for a role, with thirdPart
					// carried through the dialogs.
					showIdentitySelectedDialog(thirdPart);
				}
			}
			
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常");
			}
		});
	}
	
	/**
	 * Fields for the platform not in use stay empty strings, so QQ registration sends an empty
	 * WeChart id and WeChat registration sends an empty QQ id.
	 */
	public void ThirdPartRegister( final int thirdPart ){
		String nickName = "";
		String HeadUrl  = "";
		String QQ = "";
		String WeChart = "";
		if( thirdPart == 1){
			nickName  = QQUser.nickname;
			HeadUrl   = QQUser.figureurl_qq_2;
			QQ = QQUser.openid ;
		}
		if(thirdPart == 2){
			nickName  = weixinUser.nickname;
			HeadUrl   = weixinUser.headimgurl;
			WeChart = weixinUser.unionid;
		}
		showToastMessage("登录中，请稍等...");
		ServiceApi sApi = new ServiceApi();
		// role and PublisherType come from the fields last set by the identity dialogs, not from
		// parameters.
		sApi.ThirdPartRegister(nickName, HeadUrl, QQ, WeChart, role, PublisherType, thirdPart, new IServiceCompletedListener() {
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				if(result.ResultCode == 0){
					putToken(((LoginResult)result).token);
					putPrehandleServiceUrls(((LoginResult)result).PrehandleServiceUrls[0]);
					putUserId(((LoginResult)result).User.AutoId);
					putRole(((LoginResult)result).User.Role);
					putPersonNo(((LoginResult)result).User.PersonNo);
					startRecordListActivity();
					finish();
				}else{
					showToastMessage("登录失败");
				}
			}
			
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常");
			}
		});
	}
	
	public void QQLoginJump(){
	// Does nothing when there is no valid QQ session, so no login request is sent.
	if (mQQAuth != null && mQQAuth.isSessionValid()) {
		IUiListener listener = new IUiListener() {
			@Override
			public void onError(UiError e) {
			}
			@Override	
			public void onComplete(final Object response) {
				// Overwrites QQUser with the user-info response before ThirdPartLogin(1) reads
				// QQUser.openid.
				QQUser.Init((JSONObject)response);
                ThirdPartLogin(1);
			}
			@Override
			public void onCancel() {
			}
		};
	mInfo = new UserInfo(this, mQQAuth.getQQToken());
		mInfo.getUserInfo(listener);
	} 
   }
	
	private void startRecordListActivity(){
		Intent intent = new Intent(this, MainContentActivity.class);
		startActivity(intent);
	}

	/**
	 * Fetches the QQ profile and splits the work: the nickname is posted at once as what 0, while
	 * a worker thread downloads the avatar.
	 */
	private void updateUserInfo(){
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
		
				}
				@Override	
				public void onComplete(final Object response) {
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
					// The avatar download runs off the main thread, and its result goes back
					// through mHandler because views may only be changed on the main thread.
					new Thread(){
						@Override
						public void run() {
							JSONObject json = (JSONObject)response;
							// Checks for figureurl but reads figureurl_qq_2. If the second key is
							// missing, the JSONException is swallowed and a null bitmap is posted.
							if(json.has("figureurl")){
								Bitmap bitmap = null;
								try {
									bitmap = Util.getbitmap(json.getString("figureurl_qq_2"));
								} catch (JSONException e) {
									
								}
								Message msg = new Message();
								msg.obj = bitmap;
								msg.what = 1;
								mHandler.sendMessage(msg);
							}
						}
					}.start();
					}
				@Override
				public void onCancel() {
				
				}
			};
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);
	
	    } 
    }
	/**
	 * Fills QQUser from each login response before calling the doComplete hook, which QQLogin
	 * overrides to continue into QQLoginJump. Errors and cancels toast a message and dismiss the
	 * shared dialog.
	 */
	private class BaseUiListener implements IUiListener {
	@Override
	public void onComplete(Object response) {
		QQUser.Init((JSONObject) response);
		doComplete((JSONObject) response);
	}
	protected void doComplete(JSONObject values) {
	}
	@Override
	public void onError(UiError e) {
		Util.toastMessage(LoginActivity.this, "错误信息:" + e.errorDetail);
		Util.dismissDialog();
	}
	@Override
	public void onCancel() {
		Util.toastMessage(LoginActivity.this, "取消登录");
		Util.dismissDialog();
	}
	}
	//显示身份选择对话框
	public void showIdentitySelectedDialog(final int thirdPart) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		View dialogView = getLayoutInflater().inflate(
				R.layout.view_identity_selected, null);
		builder.setView(dialogView);
		builder.setTitle("身份选择");
		final AlertDialog dialog = builder.create();
		// Not cancelable, so the user must pick a role. Each button sets role before
		// ThirdPartRegister reads it.
		dialog.setCancelable(false);

		Button studentbtn = (Button)dialogView.findViewById(R.id.studentbtn);
		Button teacherBtn = (Button)dialogView.findViewById(R.id.teacherBtn);
		Button providerBtn = (Button)dialogView.findViewById(R.id.providerBtn);
		
		studentbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                role = 0;
                ThirdPartRegister(thirdPart);
                dialog.cancel();
			}
		});
		
        teacherBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                role = 1;
                ThirdPartRegister(thirdPart);
                dialog.cancel();
			}
		});
        
        providerBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Role 2 goes through a second dialog that chooses PublisherType before any
				// registration call.
				role = 2;
				showPublisherSelectedDialog(thirdPart);
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
	//显示编者身份选择对话框
	public void showPublisherSelectedDialog(final int thirdPart){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View dialogView = getLayoutInflater().inflate(R.layout.view_publisher_selected, null);
			builder.setView(dialogView);
			builder.setTitle("编者身份选择");
			final AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			
			Button assistbtn = (Button)dialogView.findViewById(R.id.assistbtn);
			Button freeBtn = (Button)dialogView.findViewById(R.id.freeBtn);
			assistbtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// PublisherType 1 or 2 is stored first, because ThirdPartRegister reads the
					// field instead of taking it as an argument.
					PublisherType = 1;
					ThirdPartRegister(thirdPart);
					dialog.cancel();
				}
			});
			freeBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PublisherType = 2;
					ThirdPartRegister(thirdPart);
					dialog.cancel();
				}
			});
			dialog.show();
	}
	
	//获取微信access_token,openid等信息；
	private void getWeiXinAccessToken(String code){	
		ServiceApi sApi = new ServiceApi();
		sApi.getWeiXinAccessToken(WX_APP_ID, AppSecret, code, new IServiceCompletedListener() {
			
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				weixinLoginUserInfo temp = (weixinLoginUserInfo)result;
				// Any errcode other than 40029 continues with the returned access_token and
				// openid. For example, a result with errcode 0 calls getWeiXinUserInfo, while
				// 40029 only shows a toast.
				if(temp.errcode != 40029L){
					getWeiXinUserInfo(temp.access_token,temp.openid);
				}else{
					showToastMessage("获取授权码失败");
				}	
			}
			
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常");
			}
		});
	}
	
	private void  getWeiXinUserInfo(String access_token,String openid){
		ServiceApi sApi = new ServiceApi();
		sApi.getWeiXinUserInfo(access_token,openid,new IServiceCompletedListener() {
			
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				weixinLoginUserInfo temp = (weixinLoginUserInfo)result;
				// Only on an errcode other than 40003 is weixinUser replaced, and then
				// ThirdPartLogin(2) reads its unionid. A failure here leaves jumpDialog showing.
				if(temp.errcode != 40003L){
					weixinUser = temp;
					ThirdPartLogin(2);
				}else{
					showToastMessage("获取用户个人信息失败");
				}
			}
			
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常");
			}
		});
	}
}
