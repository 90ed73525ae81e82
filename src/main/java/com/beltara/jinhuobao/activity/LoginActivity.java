/*
 * Login screen with two modes on tabs: phone plus password, and phone plus a code sent by SMS or
 * voice call. Watchers enable each login button only while both of its fields hold text. A
 * 60-second countdown locks the code buttons after an SMS request, and a failed request unlocks
 * them. A successful login stores the token and phone in AppConfig and AppPrefs, marks the app
 * logged in and sets the push alias. It then requests the user's counties (1043) and limit status
 * (1055). The county count decides whether the next screen is a new address, the main tabs or a
 * county chooser.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.TabMainActivity;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.LoginParams;
import com.beltara.jinhuobao.model.LoginResult;
import com.beltara.jinhuobao.model.PwdLoginParams;
import com.beltara.jinhuobao.model.UserCountiesResult;
import com.beltara.jinhuobao.model.UserLimitResult;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.SingleButtonConfirmDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

/** <h2><登陆>></h2> 密码登录 / 验证码登录 */
public class LoginActivity extends BaseActivity {

	// 页面
	private CodeCountDownTimer countDownTimer;// 倒计时，可复用对象
	/**
	 * Rebuilt for each successful voice-code request; both callbacks are empty, so it only shows
	 * the tip.
	 */
	private SingleButtonConfirmDialog voiceDialog;

	private TextView pwdTab;// 密码Tab
	private TextView codeTab;// 验证码Tab
	private LinearLayout pwdLayout;//密码登陆页面
	private LinearLayout codeLayout;// 验证码登陆页面

	private TextView registerText;// 注册
	private EditText codePhoneInput;// 电话
	private EditText codeInput;// 验证码
	private TextView getCodeButton;// 获取验证码按钮
	private TextView getVoiceButton;// 获取语音验证码按钮
	private TextView agreementText;// 用户服务协议
	private TextView codeLoginButton;// 登陆按钮

	private EditText pwdPhoneInput;// 手机号
	private EditText pwdInput;// 密码
	private TextView forgetPwdText;// 忘记密码按钮
	private TextView pwdLoginButton;// 登陆按钮
	private ImageView eyeIcon;// 明文密码图标
	private ImageView codeCleanIcon;// 清除图标
	private ImageView pwdCleanIcon;// 清除图标

	// 文本框非空监听
	private TextWatcher pwdWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// 都非空时，登陆按钮可用
			if(!TextUtils.isEmpty(pwdInput.getText().toString())
					&& !TextUtils.isEmpty(pwdPhoneInput.getText().toString())) {
				pwdLoginButton.setEnabled(true);
			} else {
				pwdLoginButton.setEnabled(false);
			}
		}
	};

	/**
	 * Attached to both code-mode fields; same rule as pwdWatcher for the code login button.
	 */
	private TextWatcher codeWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// 都非空时，登陆按钮可用
			if(!TextUtils.isEmpty(codeInput.getText().toString())
					&& !TextUtils.isEmpty(codePhoneInput.getText().toString())) {
				codeLoginButton.setEnabled(true);
			} else {
				codeLoginButton.setEnabled(false);
			}
		}
	};

	// 返回键监听变量【用户按返回键 2000 ms 内退出程序】，按两次退出
	private long lastBackTime = 0;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_login;
	}
	
	/** 获取标题栏资源Id
	 * 
	 * @return 标题栏资源Id */
	@Override
	protected int getTitleResId() {
		return 0;
	};

	/** 初始化页面 */
	@Override
	protected void initViews() {
		//登录方式Tab
		pwdTab = (TextView) findViewById(R.id.txt_login_pwd);
		// Password mode is the starting tab; afterwards showPwdLogin and showCodeLogin keep tab
		// selection and layout visibility in step.
		pwdTab.setSelected(true);
		pwdTab.setOnClickListener(this);
		codeTab = (TextView) findViewById(R.id.txt_login_code);
		codeTab.setSelected(false);
		codeTab.setOnClickListener(this);
		codeLayout = (LinearLayout) findViewById(R.id.ly_code);
		pwdLayout = (LinearLayout) findViewById(R.id.ly_pwd);
		
		//注册
		registerText = (TextView) findViewById(R.id.txt_title_reg);
		registerText.setOnClickListener(this);
		
		//手机号码
		codePhoneInput = (EditText) findViewById(R.id.edt_code_phone);
		codePhoneInput.addTextChangedListener(codeWatcher);//监听框中是否有内容；
		//验证码
		codeInput = (EditText) findViewById(R.id.edt_code);
		codeInput.addTextChangedListener(codeWatcher);
		//获取验证码
		getCodeButton = (TextView) findViewById(R.id.txt_get_code);
		getCodeButton.setEnabled(true);
		getCodeButton.setOnClickListener(this);
		//语音提示
		getVoiceButton = (TextView) findViewById(R.id.txt_get_voice);
		getVoiceButton.setOnClickListener(this);
		
		//用户协议
		agreementText = (TextView) findViewById(R.id.txt_user_agreement);
		agreementText.setOnClickListener(this);
		//登陆
		codeLoginButton = (TextView) findViewById(R.id.txt_code_login);
		codeLoginButton.setOnClickListener(this);
		// Both login buttons start disabled, and only the watchers turn them on.
		codeLoginButton.setEnabled(false);// 默认不可点击

		//登陆手机号
		pwdPhoneInput = (EditText) findViewById(R.id.edt_pwd_phone);
		pwdPhoneInput.addTextChangedListener(pwdWatcher);//监听框中是否有内容
		//密码
		pwdInput = (EditText) findViewById(R.id.edt_pwd);
		pwdInput.addTextChangedListener(pwdWatcher);
		// 手机输入框清除按钮
		pwdCleanIcon = (ImageView) findViewById(R.id.img_pwd_clean);
		pwdCleanIcon.setOnClickListener(this);
		//验证码登录手机号清除按钮
		codeCleanIcon = (ImageView) findViewById(R.id.img_code_clean);
		codeCleanIcon.setOnClickListener(this);
		//忘记密码
		forgetPwdText = (TextView) findViewById(R.id.txt_forget_pwd);
		forgetPwdText.setOnClickListener(this);
		//密码登陆
		pwdLoginButton = (TextView) findViewById(R.id.txt_pwd_login);
		pwdLoginButton.setOnClickListener(this);
		pwdLoginButton.setEnabled(false);// 默认不可点击
		//密码明文/暗文
		eyeIcon = (ImageView) findViewById(R.id.img_eye);
		eyeIcon.setOnClickListener(this);

		// Each instance has its own timer, whose ticks update that instance's getCodeButton.
		// 60000 ms in 1000 ms steps gives about 60 ticks.
		countDownTimer = new CodeCountDownTimer(60000, 1000);//60秒倒计时，每秒更新

	}

	/** 切换到密码登录 */
	private void showPwdLogin() {
		pwdTab.setSelected(true);
		codeTab.setSelected(false);
		
		pwdLayout.setVisibility(View.VISIBLE);
		codeLayout.setVisibility(View.GONE);
		
	}
	
	private void showCodeLogin() {
		codeTab.setSelected(true);
		pwdTab.setSelected(false);
		
		pwdLayout.setVisibility(View.GONE);
		codeLayout.setVisibility(View.VISIBLE);
	}

	// 点击事件监听器
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()) {
		case R.id.txt_code_login://验证码登陆
			// Returns only when both fields are empty; if just one is filled, the request still
			// goes out with the other one empty.
			if(TextUtils.isEmpty(codePhoneInput.getText().toString())
					&& TextUtils.isEmpty(codeInput.getText().toString())) {
				return;// 为空则不作反应
			} else {
				LoginParams params = new LoginParams();
				params.tel = codePhoneInput.getText().toString();
				params.check_code = codeInput.getText().toString();
				sendRequest(1037, params);
			}
			break;
		case R.id.txt_pwd_login://密码登陆
			if(TextUtils.isEmpty(pwdPhoneInput.getText().toString())
					&& TextUtils.isEmpty(pwdInput.getText().toString())) {
				return;// 为空则不作反应
			} else {
				PwdLoginParams params = new PwdLoginParams();
				// Fields are set on params.session in place, so this relies on PwdLoginParams
				// already holding a session object.
				params.session.tel = pwdPhoneInput.getText().toString();
				params.session.password = pwdInput.getText().toString();
				sendRequest(1038, params);
			}
			break;
		case R.id.txt_title_reg://注册
			startActivity(new Intent(this, RegisteredActivity.class));
			break;
		case R.id.txt_get_code://获取短信验证码
			// The enabled state doubles as the countdown lock. It is off from the moment a code is
			// requested until the timer ends or the request fails.
			if(getCodeButton.isEnabled()) {
				if(TextUtils.isEmpty(codePhoneInput.getText().toString())
						|| codePhoneInput.getText().toString().length() != 11) {
					showShortToast("请正确填写手机号");
				} else {
					// Disabling and starting the countdown before sending means repeated taps
					// can't fire more SMS requests while the first is pending.
					getCodeButton.setEnabled(false);
					countDownTimer.start();
					sendCode(false);
				}
			}
			
			break;
		case R.id.txt_get_voice://获取语音验证码
			// Voice codes are also blocked during the SMS countdown, but sending one starts no
			// countdown of its own.
			if(getCodeButton.isEnabled()) {
				if(TextUtils.isEmpty(codePhoneInput.getText().toString())
						|| codePhoneInput.getText().toString().length() != 11) {
					showShortToast("请正确填写手机号");
				} else {
					sendCode(true);
				}
			}
			
			break;
		case R.id.txt_user_agreement://用户服务协议，发送url到webview页面
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", "common/mobile_agreement");
			startActivity(intent);
			break;
		case R.id.txt_forget_pwd://忘记密码
			startActivity(new Intent(this, ForgetPasswordActivity.class));
			break;
		case R.id.txt_login_pwd://密码登录
			showPwdLogin();
			break;
		case R.id.txt_login_code://验证码登录
			showCodeLogin();
			break;
		case R.id.img_eye://密码显示/隐藏
			eyeIcon.setSelected(!eyeIcon.isSelected());
			if(eyeIcon.isSelected()) {
				pwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				pwdInput.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			// Changing the input type can move the cursor, so it is put back at the end of the
			// text.
			pwdInput.setSelection(pwdInput.getText().length());
			break;
		case R.id.img_pwd_clean://清除密码登陆中手机号
			pwdPhoneInput.setText("");
			break;
		case R.id.img_code_clean://清除短信验证码中的手机号
			codePhoneInput.setText("");
			break;
		}
	}
	
	/**
	 * 发送短信验证码
	 * @param isVoice true:要求发送语音验证码 | false:不要求发送语音验证码
	 */
	private void sendCode(boolean isVoice) {
		LoginParams param = new LoginParams();
		param.tel = codePhoneInput.getText().toString();
		// Voice and SMS use different task ids, 1053 and 1036, so onRequestSuccess can answer each
		// differently.
		if(isVoice) {
			param.isVoice = "true";
			sendRequest(1053, param);
		}else {
			param.isVoice = "false";
			sendRequest(1036, param);
		}
	}

	// 发送成功后回调函数
	@Override
	protected void onRequestSuccess(Object object, int taskId) {
		super.onRequestSuccess(object, taskId);

		switch(taskId) {
		case 1053:// 语音验证码
			DefaultResult result = (DefaultResult) object;
			if(result.status.equals("ok")) {
				voiceDialog = new SingleButtonConfirmDialog(this, new Refreshable() {
		
					@Override
					public void refresh() {
						
					}

					@Override
					public void reset() {
						
					}
				});
				voiceDialog.show();
				voiceDialog.showSingleButton();
				String tail;
				// Only the last four characters are shown: "13800138000" gives "8000", and a
				// number of four characters or fewer is shown whole.
				if(result.number.length() > 4) {
					tail = result.number.substring(result.number.length() - 4);
				} else {
					tail = result.number;
				}
				voiceDialog.setTips("您将收到尾号" + tail + "的语音播报,请注意接听");
			} else {
				showShortToast(result.message);
			}
			break;
		case 1036:// 短信验证码
			result = (DefaultResult) object;
			if(result.status.equals("ok")) {
				showShortToast("验证码已发送");
			} else {
				// A rejected SMS request undoes the countdown started in onClick, so the user can
				// ask again at once.
				showShortToast(result.message);
				countDownTimer.cancel();
				getCodeButton.setEnabled(true);
				getCodeButton.setText("获取验证码");
			}
			break;
		case 1037:// 登入
			LoginResult loginResult = (LoginResult) object;
			if(loginResult.status.equals("ok")) {//返回为ok则存到本地 
				// The token goes to AppConfig for later requests and to prefs so it survives
				// restarts; the phone saved is the one typed in code mode.
				AppConfig.authToken = loginResult.data.auth_token;
				// 存到本地
				AppPrefs.setToken(this, AppConfig.authToken);
				AppPrefs.setTel(this, codePhoneInput.getText().toString());
				app.isLogin = true;
				// 以手机号登记小米推送
				MiPushClient.setAlias(this, codePhoneInput.getText().toString(), null);
				// If is_login is false, the county lookup is skipped and the new-address screen
				// opens. The status check 1055 is sent either way.
				if(loginResult.data.is_login) {//true 查询片区|false 跳转到新建地址页
					sendRequest(1043, null);
				} else {
					startActivity(new Intent(this, NewAddressActivity.class));
				}
				sendRequest(1055, null);// 检查用户状态
			} else {
				showShortToast(loginResult.message);
			}
			break;
		case 1038://密码登陆
			loginResult = (LoginResult) object;
			if(loginResult.status.equals("ok")) {
				AppConfig.authToken = loginResult.data.auth_token;
				// 存到本地
				AppPrefs.setToken(this, AppConfig.authToken);
				AppPrefs.setTel(this, pwdPhoneInput.getText().toString());
				app.isLogin = true;
				// 以手机号登记小米推送
				MiPushClient.setAlias(this, pwdPhoneInput.getText().toString(), null);
				// Password login always asks for the county list, and the status check 1055 goes
				// out alongside it.
				sendRequest(1043, null);
				sendRequest(1055, null);// 检查用户状态
			} else {
				showShortToast(loginResult.message);
			}
			break;
		case 1043:// 获取我所在的片区数量
			UserCountiesResult countiesResult = (UserCountiesResult) object;
			if(countiesResult.status.equals("ok")) {
				// Zero counties opens the new-address screen without finishing this one. One
				// county becomes the current area in both AppConfig and prefs, then this screen
				// finishes. Several counties open the county chooser through the router and
				// finish.
				if(countiesResult.position_infoes.size() < 1) {//没有地址就跳到新建地址
					startActivity(new Intent(this, NewAddressActivity.class));
				} else if(countiesResult.position_infoes.size() == 1) {//一个地址直接跳转到首页
					//保存值
					UserCountiesResult.UserCounty county = countiesResult.position_infoes.get(0);
					AppConfig.companyId = county.company_id;
					AppConfig.cityId = county.city_id;
					AppConfig.countyId = county.county_id;
					AppConfig.countyName = county.county_name;
					AppPrefs.setCompanyId(this, AppConfig.companyId);
					AppPrefs.setCityId(this, AppConfig.cityId);
					AppPrefs.setCountyId(this, AppConfig.countyId);
					AppPrefs.setCountyName(this, AppConfig.countyName);
					// When AddressFlags.mainOpened is set, the main screen is told to reload
					// through two broadcasts instead of being started again.
					if(AddressFlags.mainOpened) {//切换地址时
						// 提醒首页刷新地址
						sendBroadcast(new Intent("android.intent.action.ChangeArea"));
						sendBroadcast(new Intent("android.intent.action.ChangeUser"));
					} else {//直接跳转到主页
						startActivity(new Intent(this, TabMainActivity.class));
					}
					finish();
				} else {//地址数量大于1的时候重新选择片区
					sendBroadcast(new Intent("android.intent.action.ChangeUser"));
					((cn.campusapp.router.route.ActivityRoute) cn.campusapp.router.Router.getRoute("JHBActivity://choosecountyonly")).open();
					finish();
				}
			} else {
				showShortToast(countiesResult.message);
			}
 			break;
		case 1055://获取用户限购状态
			UserLimitResult limitResult = (UserLimitResult) object;
			if(limitResult.status.equals("ok")) {
				// Only an ok answer updates AddressFlags.isLimitBuy; otherwise the previous value
				// stays.
				AddressFlags.isLimitBuy = limitResult.data.is_limit_buy;
			}
			break;
		}
	}

	// 发送失败后回调函数
	@Override
	protected void onRequestFailure(int taskId) {
		super.onRequestFailure(taskId);

		switch(taskId) {
		case 1036:
			// A request that fails outright resets the code button the same way as a rejected one.
			countDownTimer.cancel();
			getCodeButton.setEnabled(true);
			getCodeButton.setText("获取验证码");
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops ticks that would otherwise keep writing to this destroyed screen's
		// button.
		countDownTimer.cancel();
	}

	/**
	 * An inner class, so its callbacks reach getCodeButton of the owning activity.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			getCodeButton.setEnabled(true);
			getCodeButton.setText("获取验证码");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops the fraction: 59850 ms left shows "59s后重试".
			getCodeButton.setText(millisUntilFinished / 1000 + "s后重试");
		}
	}
	
	/** 拦截返回键，按两次退出
	 * 
	 * @param keyCode 行为码
	 * @param event 拦截操作
	 * @return 是否有拦截 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true for the back key so that event is consumed; other keys and non-down actions
		// fall through to super.
		boolean capture = true;
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// A first press, or one more than 2000 ms after the last, only warns and records
				// the time. Presses at 10000 and 11500 ms are 1500 apart, so the second one exits.
				if((System.currentTimeMillis() - lastBackTime) > 2000) {
					showShortToast("再按一次退出进货宝");
					lastBackTime = System.currentTimeMillis();
				} else {
					// The finish broadcast goes out before this screen finishes itself.
					sendBroadcast(new Intent("android.intent.action.finish"));
					finish();
				}
				break;
			default:
				capture = super.onKeyDown(keyCode, event);
				break;
			}
		} else {
			capture = super.onKeyDown(keyCode, event);
		}
		return capture;
	}
}
