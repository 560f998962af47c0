/*
 * Registers a new account from an email address or phone number, a password typed twice, a role
 * and an SMS verification code. Radio groups set role and PublisherType from the labels of the
 * checked buttons, and picking the third role reveals the publisher choice. The code button
 * requests a code for an 11-digit phone number and starts a 60 second countdown on success.
 * submitBtnClick validates the form, encrypts the password, attaches the stored demo token and
 * sends everything to ServiceApi.Submit, closing the screen when the server returns code 0.
 */
package com.fensanix;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.ButtonFlat;
import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.StringEncrypt;
import com.fensanix.view.EmailAutoCompleteTextView;

public class SubmitActivity extends HyActivityBase {

	private EmailAutoCompleteTextView emailView;
	private EditText telNumView;
	private EditText passwordView;
	private EditText confirmPassView;
	private EditText identityCodeTxt;
	private TextView invalidView;
	private Button identityCodeBtn;
	private ButtonFlat submitBtn;
	private RadioGroup radioGroup;
	private RadioGroup radioGroupOfPublisher;
	private RelativeLayout identityCodeView;
	private LinearLayout PublisherSelectedView;
	private View dividerView;
	
	/**
	 * Set to 0, 1 or 2 from the role labels; it stays at 0, the int default, when no role button
	 * is checked.
	 */
	private int role;
	/**
	 * Set to 1 or 2 from the publisher labels; it is sent with every submission, even when the
	 * chosen role hides the publisher choice.
	 */
	private int PublisherType = 1;
	
	private TimeCount time = new TimeCount(60000, 1000);
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_submit);
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.ic_chevron_left);
       
        emailView = (EmailAutoCompleteTextView) findViewById(R.id.account);
        telNumView = (EditText)findViewById(R.id.telNum);
        passwordView = (EditText) findViewById(R.id.password);
        confirmPassView = (EditText) findViewById(R.id.confirmPassword);
        identityCodeTxt = (EditText) findViewById(R.id.identityCodeTxt);
        invalidView = (TextView) findViewById(R.id.invalidPassView);
        submitBtn = (ButtonFlat)findViewById(R.id.submitBtn);
        identityCodeBtn = (Button)findViewById(R.id.identityCodeBtn);
        identityCodeView = (RelativeLayout)findViewById(R.id.identityCodeView);
        PublisherSelectedView = (LinearLayout)findViewById(R.id.PublisherSelectedView);
        dividerView = findViewById(R.id.dividerView);
        
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        radioGroupOfPublisher = (RadioGroup)findViewById(R.id.radioGroupOfPublisher);
        radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int radioButtonId = arg0.getCheckedRadioButtonId();
			    // Looks up the checked button by id to read its label; the if blocks are
			    // independent, so a label matching none leaves role and visibility unchanged.
			    RadioButton rb = (RadioButton)findViewById(radioButtonId);
			    if (rb.getText().toString().equals("学生")) {
			    	role = 0;    
			    	// Only the third role shows the publisher panel and its divider; the other two
			    	// hide them again.
			    	PublisherSelectedView.setVisibility(View.GONE);
			    	dividerView.setVisibility(View.GONE);
			    }if (rb.getText().toString().equals("教师")) {
			    	role = 1; 
			    	PublisherSelectedView.setVisibility(View.GONE);
			    	dividerView.setVisibility(View.GONE);
			    }if (rb.getText().toString().equals("编者")) {
			    	role = 2;
			    	PublisherSelectedView.setVisibility(View.VISIBLE);
			    	dividerView.setVisibility(View.VISIBLE);
			    }
			}        	
        });
        
        radioGroupOfPublisher.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				int radioButtonId = arg0.getCheckedRadioButtonId();
			    RadioButton rb = (RadioButton)findViewById(radioButtonId);
			    // Uses the same label matching as the role group; an unmatched label keeps the
			    // previous PublisherType.
			    if (rb.getText().toString().equals("教辅商")) {
			    	PublisherType = 1;    
			    }if (rb.getText().toString().equals("自由编者")) {
			    	PublisherType = 2;    
			    }	
			}        	
        });
        
        //增加textChangedListener
        confirmPassView.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				String password = passwordView.getText().toString();   
				// Recomputed only when the confirmation changes; editing the first password field
				// afterward leaves the hint as it was.
				if(!password.equals(s.toString())){
					invalidView.setVisibility(View.VISIBLE);
				}else{
					invalidView.setVisibility(View.INVISIBLE);
				}
			}
	     });
        
        identityCodeBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					String emailAddress = emailView.getText().toString();
					String telNum = telNumView.getText().toString();
					// The account check passes when either field is filled, but a code is only
					// requested for an 11-character phone number, so an email-only form gets the
					// phone-number toast.
					if(CommonUtil.isNullOrEmptyOrContainEnter(emailAddress) && CommonUtil.isNullOrEmptyOrContainEnter(telNum)){
						showToastMessage("注册账号不能为空");
						return; 
					}
					
					if(telNum.length()==11){
						ServiceApi sApi = new ServiceApi();
						sApi.SendTelValidCode(telNum, 1, new IServiceCompletedListener() {
							public void OnServiceSuccessCompleted(Result result) {
								int returnCode = result.ResultCode;
								if (returnCode == 0) {
									// The countdown starts only on result code 0, so a failed
									// request leaves the button free for a retry.
									time.start();
							    } else {
							    	showToastMessage(result.Message);
							    }				
							}					
								
							public void OnServiceFailed(int statusCode) {
								showToastMessage("服务异常" + statusCode);
							}
				    	});
					}else{
						showToastMessage("请正确输入手机号");
					}
				}
          });
	}

	public void submitBtnClick(View v){
    	String emailAddress = emailView.getText().toString();
    	String telNum = telNumView.getText().toString();
		// Applies the same either-or account rule as the code button; neither field's format is
		// checked here.
		if(CommonUtil.isNullOrEmptyOrContainEnter(emailAddress) && CommonUtil.isNullOrEmptyOrContainEnter(telNum)){
			showToastMessage("注册账号不能为空");
			return; 
		}
		
		String pass = passwordView.getText().toString();
		String confirmPass = confirmPassView.getText().toString();
		
		if(CommonUtil.isNullOrEmptyOrContainEnter(pass)){
			showToastMessage("密码不能为空");
			return;    		
		}
		if(!pass.equals(confirmPass)){
			showToastMessage("密码不一致");
			return; 
		}
		
		// This screen has no nickname field, so null is always sent.
		String nickName = null;
		
		// Sent as typed with no local check, even when empty.
		String identityCode = identityCodeTxt.getText().toString();
		
		// Appends the fixed suffix before StringEncrypt.Encrypt, the same form
		// ResetPasswordActivity sends for a new password.
		pass = StringEncrypt.Encrypt(pass+"tijingling",null);
		// The demo token that SplashActivity stored for its first-start demo account is sent along
		// with the registration.
		String demoToken = getDemoToken();
		ServiceApi sApi = new ServiceApi();
		sApi.Submit(emailAddress,telNum,pass,nickName,role,PublisherType,identityCode,demoToken,new IServiceCompletedListener() {						
			@Override
			public void OnServiceSuccessCompleted(Result result) {
				int returnCode = result.ResultCode;
				if (returnCode == 0) {					
					showToastMessage("注册成功",Toast.LENGTH_SHORT);
					// The screen closes only on code 0; other codes show the server message and
					// keep the form.
					SubmitActivity.this.finish();
				} else {
					showToastMessage(result.Message);
				}
			}
			@Override
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
			}
		});
    } 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {        
	    switch (item.getItemId()) {
	    case android.R.id.home:
	       this.finish();
	       // Slides the screen out to the right; every item still goes on to the superclass.
	       this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	   }
	   return super.onOptionsItemSelected(item);
	}
	
	class TimeCount extends CountDownTimer        
	{
	public TimeCount(long millisInFuture, long countDownInterval)         {
		super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔       
	}      

		@Override
		public void onFinish()         
		{//计时完毕时触发
			// After 60 seconds the button is relabelled and can request another code.
			identityCodeBtn.setText("重新获取");
		    identityCodeBtn.setClickable(true);
		}    

		@Override
		public void onTick(long millisUntilFinished)         
		{//计时过程显示
			// The first tick comes right after start, locking the button; 5900 ms left shows as 5
			// by integer division.
			identityCodeBtn.setClickable(false);
			identityCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		} 
	}
}
