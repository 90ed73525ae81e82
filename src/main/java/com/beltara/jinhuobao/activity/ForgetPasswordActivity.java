/*
 * Runs the password-reset screen: the user enters a phone number, a verification code and a new
 * password, and a shared text watcher enables the confirm button only when the form is complete.
 * The code buttons send an SMS request (1036) or a voice request (1053), and confirm sends the
 * reset request (1042). Each reply comes back through onRequestSuccess or onRequestFailure, which
 * switch on the same request ids. ResendTimer locks the SMS button for a 60-second countdown, and
 * every SMS failure path restores the button.
 */
package com.beltara.jinhuobao.activity;

import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.LoginParams;
import com.beltara.jinhuobao.model.SignUpParams;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.SingleButtonConfirmDialog;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity{

	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput; 
	private TextView getCodeButton;
	private TextView getVoiceButton;
	private TextView sureButton;
	private ImageView eyeButton;
	
	private SingleButtonConfirmDialog voiceDialog;
	
	/**
	 * Created once in initViews and started on each SMS request; cancelled on SMS failure and in
	 * onDestroy so the button text stops changing.
	 */
	private ResendTimer resendTimer;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_forget_pwd;
	}

	@Override
	protected int getTitleResId() {
		return R.string.title_forget_pwd;
	}

	@Override
	protected void initViews() {

		findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
		
		phoneInput = (EditText) findViewById(R.id.edt_phone);
		phoneInput.addTextChangedListener(textWatcher);
		codeInput = (EditText) findViewById(R.id.edt_code);
		codeInput.addTextChangedListener(textWatcher);
		passwordInput = (EditText) findViewById(R.id.edt_pwd);
		passwordInput.addTextChangedListener(textWatcher);
		getCodeButton = (TextView) findViewById(R.id.txt_get_code);
		getCodeButton.setOnClickListener(this);
		getVoiceButton = (TextView) findViewById(R.id.txt_get_voice);
		getVoiceButton.setOnClickListener(this);
		sureButton = (TextView) findViewById(R.id.txt_sure);
		sureButton.setOnClickListener(this);
		sureButton.setEnabled(false);
		
		eyeButton = (ImageView) findViewById(R.id.img_eye);
		eyeButton.setSelected(false);
		eyeButton.setOnClickListener(this);
		
		// Runs for 60000 ms and ticks every 1000 ms; onTick truncates, so 59500 ms left displays
		// as "59s".
		resendTimer = new ResendTimer(60000,1000);
	}
	
	/**
	 * One instance is attached to all three inputs, so an edit to any field re-checks the whole
	 * form.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
			
		}
		
		@Override
		public void afterTextChanged(Editable arg0) {
			String password = passwordInput.getText().toString();
            // Trims one character past 12; typing a 13th character leaves 12 with the cursor at
            // the end. The setText call re-enters this watcher with the shorter text, and that
            // pass runs the enable check.
            if (!TextUtils.isEmpty(password) && password.length() > 12) {
            	showShortToast("密码长度6-12位");
            	passwordInput.setText(password.substring(0, password.length() - 1));
            	passwordInput.setSelection(password.length() - 1);
            }
            else if(!TextUtils.isEmpty(phoneInput.getText().toString()) && 
            		!TextUtils.isEmpty(codeInput.getText().toString()) &&
            		!TextUtils.isEmpty(passwordInput.getText().toString()) && 
            		passwordInput.getText().toString().length() > 5){
            	sureButton.setEnabled(true);
            }else{
	        	sureButton.setEnabled(false);
            }
		}
	};
	
	@Override
	public void onClick(View v) {

		super.onClick(v);
		
		switch(v.getId()){
		case R.id.txt_get_code:
			// Only the length is checked: exactly 11 characters, with no digit test.
			if(TextUtils.isEmpty(phoneInput.getText().toString()) || phoneInput.getText().toString().length() != 11){
				showShortToast("请正确填写手机号");
			}else{
				// The button is disabled and the countdown started before the request goes out, so
				// repeated taps cannot send again while it runs.
				getCodeButton.setEnabled(false);
				resendTimer.start();
				sendCode(false);
			}
			break;
		case R.id.img_eye:
			// Selected means the password is shown as plain text.
			eyeButton.setSelected(!eyeButton.isSelected());
			if (eyeButton.isSelected())  
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);  
            else  
            	passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |InputType.TYPE_TEXT_VARIATION_PASSWORD);  
            // Puts the cursor back at the end after the input type change.
            passwordInput.setSelection(passwordInput.getText().length());
			break;
		case R.id.txt_get_voice:
			if(TextUtils.isEmpty(phoneInput.getText().toString()) || phoneInput.getText().toString().length() != 11){
				showShortToast("请正确填写手机号");
			}else{
				// Unlike the SMS path, this neither starts the countdown nor disables any button.
				sendCode(true);
			}
			break;
		case R.id.txt_sure:
			if(TextUtils.isEmpty(phoneInput.getText().toString()) || phoneInput.getText().toString().length() != 11){
				showShortToast("请正确填写手机号");
			}else{
				SignUpParams signupParams = new SignUpParams();
				signupParams.user.Phone = phoneInput.getText().toString();
				signupParams.user.check_code = codeInput.getText().toString();
				signupParams.user.Password = passwordInput.getText().toString();
				// reset password request
				sendRequest(1042, signupParams);
			}
			break;
		}
	}
	
	/**
	 * Both channels send the same params; isVoice is a string flag, and the request id chooses
	 * which success branch handles the reply.
	 */
	private void sendCode(boolean isVoice){
		LoginParams params = new LoginParams();
		params.tel = phoneInput.getText().toString();
		if(isVoice){
			params.isVoice = "true";
			// voice code request
			sendRequest(1053, params);
		}else{
			params.isVoice = "false";
			// SMS code request
			sendRequest(1036, params);
		} 
	}
	
	@Override
	protected void onRequestSuccess(Object result, int requestId) {

		super.onRequestSuccess(result, requestId);
		
		switch(requestId){
		case 1042:
			DefaultResult resultMessage = (DefaultResult) result;
			if(resultMessage.status.equals("ok")){
				showShortToast("密码重置成功");
				// Closes the screen only when the status is "ok"; otherwise the server message is
				// shown and the form stays.
				finish();
			}else{
				showShortToast(resultMessage.message);
			}
			break;
		case 1036:
			DefaultResult resultCode = (DefaultResult) result;
			if(resultCode.status.equals("ok")){
				showShortToast("验证码已发送");
			}else{
				// A server rejection undoes the countdown the same way a failed request does, so
				// the user can retry at once.
				showShortToast(resultCode.message);
				resendTimer.cancel();
				getCodeButton.setEnabled(true);
				getCodeButton.setText("获取验证码");
			}
			break;
		case 1053:
			DefaultResult resultVoice = (DefaultResult) result;
			if(resultVoice.status.equals("ok")){
				// Both callbacks are empty, so the dialog only informs the user.
				voiceDialog = new SingleButtonConfirmDialog(this, new Refreshable() {
					
					@Override
					public void reset() {
						
					}
					
					@Override
					public void refresh() {
						
					}
				});
				voiceDialog.show();
				voiceDialog.showSingleButton();
				String number = resultVoice.number; 
				// Shows the last four characters, for example "4001234567" gives "4567"; numbers
				// of four or fewer characters are shown whole.
				if (resultVoice.number.length() > 4) {
					number = resultVoice.number.substring(resultVoice.number.length() - 4);
				}
				voiceDialog.setTips("您将收到尾号"+number+"的语音播报,请注意接听");
			}else{
				showShortToast(resultVoice.message);
			}
			break;
		}
	}
	
	@Override
	protected void onRequestFailure(int requestId) {
		super.onRequestFailure(requestId);
		
		switch(requestId){
		// Only the SMS request leaves UI state that must be restored on failure.
		case 1036:
			resendTimer.cancel();
			getCodeButton.setEnabled(true);
			getCodeButton.setText("获取验证码");
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		resendTimer.cancel();
	}
	
	/**
	 * An inner class so its callbacks can update getCodeButton directly.
	 */
	class ResendTimer extends CountDownTimer {

		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Sets the same label that the failure handlers restore.
			getCodeButton.setEnabled(true);
			getCodeButton.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			getCodeButton.setText(millisUntilFinished / 1000+"s后重试");
		}
	}
	
}
