/*
 * Lets a user reset a password by phone in two steps on one screen. The code button asks the
 * service to text a verification code and, on success, starts a 60 second countdown that relabels
 * and locks that button. nextBtnClick sends the phone number and code for authorization and, if
 * they are accepted, hides the first step panel and shows the second. submitBtnClick checks the
 * new password pair, encrypts it and sends it with the phone number saved by nextBtnClick. A
 * watcher on the confirmation field shows a mismatch hint while typing, and onDestroy stops the
 * timer.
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
import android.widget.TextView;

import com.fensanix.service.IServiceCompletedListener;
import com.fensanix.service.Result;
import com.fensanix.service.ServiceApi;
import com.fensanix.tool.CommonUtil;
import com.fensanix.tool.StringEncrypt;

public class ResetPasswordActivity extends HyActivityBase {
	
	private EditText telNum;
	private EditText identityCodeTxt;
	private EditText password;
	private EditText confirmPassword;
	private Button identityCodeBtn;
	private LinearLayout step_one;
	private LinearLayout step_two;
	private TextView telNumShow;
	private TextView invalidView;
	/**
	 * Set on every nextBtnClick call, even when the length check then fails; submitBtnClick reads
	 * it, so it is null until nextBtnClick has run.
	 */
	private String telephone;
	/**
	 * One countdown of 60000 ms ticking every 1000 ms, shared by the code button handler and
	 * onDestroy.
	 */
	private TimeCount time = new TimeCount(60000, 1000);
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_reset_password);
        ActionBar actionBar = getActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.ic_chevron_left);
        
        telNum = (EditText) findViewById(R.id.telNum);
        identityCodeTxt = (EditText) findViewById(R.id.identityCodeTxt);
        identityCodeBtn = (Button)findViewById(R.id.identityCodeBtn);
        step_one = (LinearLayout)findViewById(R.id.step_one);
        step_two = (LinearLayout)findViewById(R.id.step_two);
        telNumShow = (TextView)findViewById(R.id.telNumShow);
        password = (EditText)findViewById(R.id.password);
        confirmPassword = (EditText)findViewById(R.id.confirmPassword);
        invalidView = (TextView)findViewById(R.id.invalidPassView);
        
        identityCodeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String tel = telNum.getText().toString();
				// Only the length is checked locally: any 11-character text is sent, and anything
				// else just shows a toast.
				if (tel.length() == 11) {
					ServiceApi sApi = new ServiceApi();
					sApi.SendTelValidCode(tel, 2, new IServiceCompletedListener() {
						public void OnServiceSuccessCompleted(Result result) {
							int returnCode = result.ResultCode;
							if (returnCode == 0) {
								// The countdown starts only after the service reports code 0, so a
								// rejected request leaves the button usable for another try.
								time.start();
						    } else {
						    	showToastMessage(result.Message);
						    }				
						}					
						
						public void OnServiceFailed(int statusCode) {
							showToastMessage("服务异常" + statusCode);
						}
					});
				} else {
					showToastMessage("请正确输入手机号");
				}
			}
        });
        
      //增加textChangedListener
        confirmPassword.addTextChangedListener(new TextWatcher() {
 			public void onTextChanged(CharSequence s, int start, int before,
 					int count) {
 			}

 			public void beforeTextChanged(CharSequence s, int start, int count,
 					int after) {
 			}

 			public void afterTextChanged(Editable s) {
 				String pw = password.getText().toString();   
 				// Compared only after edits to the confirmation field; editing the first password
 				// field afterward does not refresh the hint.
 				if(!pw.equals(s.toString())){
 					invalidView.setVisibility(View.VISIBLE);
 				}else{
 					invalidView.setVisibility(View.INVISIBLE);
 				}
 			}
 	     });
    }
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {        
	    switch (item.getItemId()) {
	    case android.R.id.home:
	       // Finishing and then overriding the transition makes the screen slide out to the right;
	       // the switch has no other case, so every item still reaches the superclass.
	       this.finish();
	       this.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	   }
	   return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}

	class TimeCount extends CountDownTimer        
	{
	public TimeCount(long millisInFuture, long countDownInterval)         {
		super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔       
	}      

		@Override
		public void onFinish()         
		{//计时完毕时触发
			// Restores the button once 60 seconds have passed so the user can request another
			// code.
			identityCodeBtn.setText("重新获取");
		    identityCodeBtn.setClickable(true);
		}    

		@Override
		public void onTick(long millisUntilFinished)         
		{//计时过程显示
			// CountDownTimer fires the first tick right after start, so the button locks
			// immediately; integer division turns 42300 ms left into the label 42 plus the seconds
			// suffix.
			identityCodeBtn.setClickable(false);
			identityCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		} 
	}
	
	public void nextBtnClick(View v){
		telephone = telNum.getText().toString();
		String validCode = identityCodeTxt.getText().toString();
		// Returns with no message when the number is not 11 characters; the verification code is
		// not checked locally at all.
		if(telephone.length() != 11){
			return;
		}
	    ServiceApi sApi = new ServiceApi();
	    sApi.ResetPasswordAuthorize(telephone, validCode, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				int returnCode = result.ResultCode;
				if (returnCode == 0) {
					// Swapping panel visibility moves the user to the password step without a new
					// activity, and the accepted number is shown in telNumShow.
					step_one.setVisibility(View.GONE);
					step_two.setVisibility(View.VISIBLE);
					telNumShow.setText(telephone);
				} else {
					showToastMessage(result.Message);
				}
			}					
						
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
		}
	   });      
	}

	public void submitBtnClick(View v){
		String pass = password.getText().toString();
		String confirmPass = confirmPassword.getText().toString();
		// The new password must pass the empty check and match the confirmation before anything is
		// sent.
		if(CommonUtil.isNullOrEmptyOrContainEnter(pass)){
			showToastMessage("密码不能为空");
			return;    		
		}
		if(!pass.equals(confirmPass)){
			showToastMessage("密码不一致");
			return; 
		}
		// The password gets the same fixed suffix and StringEncrypt.Encrypt call that
		// SubmitActivity uses at registration, so both screens send it in the same form.
		pass = StringEncrypt.Encrypt(pass+"tijingling",null);
		ServiceApi sApi = new ServiceApi();
		sApi.ResetPassword(telephone, pass, new IServiceCompletedListener() {
			public void OnServiceSuccessCompleted(Result result) {
				int returnCode = result.ResultCode;
				if (returnCode == 0) {
					showToastMessage("重置密码成功");
					// Finishing only on result code 0 keeps the form open with the server message
					// for any other code.
					ResetPasswordActivity.this.finish();
				} else {
					showToastMessage(result.Message);
				}
			}					
						
			public void OnServiceFailed(int statusCode) {
				showToastMessage("服务异常" + statusCode);
		}
	   });
	 }
}
