/*
 * Registration screen that collects a phone number, a verification code, a password and an
 * optional invite code. The code can be requested by SMS (request 1036) or by voice call (request
 * 1053) before sign-up (request 1041) is sent. One TextWatcher on the three required fields caps
 * the password at 12 characters and enables the next button only when all three are filled and the
 * password has at least 6 characters. A 60-second SmsCountDownTimer locks the SMS button and is
 * cancelled when that request fails or is rejected. A successful sign-up stores the token and
 * phone, sets the push alias and opens NewAddressActivity.
 */
package com.beltara.jinhuobao.activity;

import android.content.Intent;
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
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.data.AppPrefs;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.LoginParams;
import com.beltara.jinhuobao.model.LoginResult;
import com.beltara.jinhuobao.model.SignUpParams;
import com.beltara.jinhuobao.view.Refreshable;
import com.beltara.jinhuobao.view.SingleButtonConfirmDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

public class RegisteredActivity extends BaseActivity {
    private TextView rightTitleText;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private EditText inviteCodeEdit;
    private TextView getCodeText;
    private TextView getVoiceText;
    private TextView nextText;
    private SingleButtonConfirmDialog voiceDialog;
    /**
     * One instance is reused for every SMS request and cancelled in onDestroy.
     */
    private SmsCountDownTimer countDownTimer;
    private ImageView eyeImage;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_registered;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_registered;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        rightTitleText = (TextView) findViewById(R.id.txt_title_right);
        rightTitleText.setTextColor(getResources().getColor(R.color.mainRed));
        rightTitleText.setVisibility(View.VISIBLE);
        rightTitleText.setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.edt_phone);
        phoneEdit.addTextChangedListener(passwordWatcher);
        codeEdit = (EditText) findViewById(R.id.edt_code);
        codeEdit.addTextChangedListener(passwordWatcher);
        passwordEdit = (EditText) findViewById(R.id.edt_pwd);
        passwordEdit.addTextChangedListener(passwordWatcher);
        inviteCodeEdit = (EditText) findViewById(R.id.edt_invite_code);
        getCodeText = (TextView) findViewById(R.id.txt_get_code);
        getCodeText.setOnClickListener(this);
        getVoiceText = (TextView) findViewById(R.id.txt_get_voice);
        getVoiceText.setOnClickListener(this);
        nextText = (TextView) findViewById(R.id.txt_next);
        nextText.setOnClickListener(this);
        // Starts disabled; only the watcher or a failed sign-up request turns it back on.
        nextText.setEnabled(false);
        eyeImage = (ImageView) findViewById(R.id.img_eye);
        eyeImage.setOnClickListener(this);
        // Runs for 60 s and ticks every second; the label shows the remaining time truncated to
        // whole seconds, so 42800 ms reads "42s后重试".
        countDownTimer = new SmsCountDownTimer(60000, 1000);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img_eye:
                // Selected means the password is shown as plain text; deselecting restores the
                // password variation, which masks it again.
                eyeImage.setSelected(!eyeImage.isSelected());
                if (eyeImage.isSelected()) {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type can reset the cursor, so it is moved back to the end of
                // the text.
                passwordEdit.setSelection(passwordEdit.getText().length());
                break;
            case R.id.txt_get_code:
                // Only the length is checked, so any 11 characters pass. The button is disabled
                // and the timer started before sending, so repeated taps are blocked while
                // waiting.
                if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && phoneEdit.getText().toString().length() == 11) {
                    getCodeText.setEnabled(false);
                    countDownTimer.start();
                    requestVerifyCode(false);
                } else {
                    showShortToast("请正确填写手机号");
                }
                break;
            case R.id.txt_get_voice:
                if (!TextUtils.isEmpty(phoneEdit.getText().toString()) && phoneEdit.getText().toString().length() == 11) {
                    requestVerifyCode(true);
                } else {
                    showShortToast("请正确填写手机号");
                }
                break;
            case R.id.txt_next:
                // Only the phone length needs checking here, because the watcher enables this
                // button only when the code and password are already filled.
                if (phoneEdit.getText().toString().length() != 11) {
                    showShortToast("请正确填写手机号");
                } else {
                    SignUpParams params = new SignUpParams();
                    params.user.Phone = phoneEdit.getText().toString();
                    params.user.check_code = codeEdit.getText().toString();
                    params.user.Password = passwordEdit.getText().toString();
                    // The invite code is sent only when one was typed; otherwise the field keeps
                    // the default from SignUpParams.
                    if(!TextUtils.isEmpty(inviteCodeEdit.getText().toString())) {
                        params.user.SalesmanInviteCode = inviteCodeEdit.getText().toString();
                    }
                    sendRequest(1041, params);
                    // Disabled to block double submission. It is re-enabled by onRequestFailure
                    // for 1041 or by the watcher on the next edit.
                    nextText.setEnabled(false);
                }
                break;
            case R.id.txt_title_right:
                finish();
                break;
        }
    }

    /**
     * Both kinds of code request use the same LoginParams, with isVoice sent as the string "true"
     * or "false" and routed to 1053 or 1036.
     */
    private void requestVerifyCode(boolean isVoice) {
        LoginParams params = new LoginParams();
        params.tel = phoneEdit.getText().toString();
        if (isVoice) {
            params.isVoice = "true";
            sendRequest(1053, params);
        } else {
            params.isVoice = "false";
            sendRequest(1036, params);
        }
    }

    @Override
    protected void onRequestSuccess(Object data, int requestCode) {
        super.onRequestSuccess(data, requestCode);
        switch (requestCode) {
            case 1036:
                DefaultResult defaultResult = (DefaultResult) data;
                if (defaultResult.status.equals("ok")) {
                    showShortToast("验证码已发送");
                } else {
                    showShortToast(defaultResult.message);
                    // A rejected SMS request stops the countdown and restores the button, so the
                    // user can ask again at once.
                    countDownTimer.cancel();
                    getCodeText.setEnabled(true);
                    getCodeText.setText("获取验证码");
                }
                break;
            case 1053:
                DefaultResult voiceResult = (DefaultResult) data;
                if (voiceResult.status.equals("ok")) {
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
                    // Shows the last four characters of the returned number: "13800001234" gives
                    // "1234", and anything of four characters or fewer is shown whole.
                    String suffix = voiceResult.number.length() > 4 ? voiceResult.number.substring(voiceResult.number.length() - 4) : voiceResult.number;
                    voiceDialog.setTips("您将收到尾号" + suffix + "的语音播报,请注意接听");
                } else {
                    showShortToast(voiceResult.message);
                }
                break;
            case 1041:
                LoginResult loginResult = (LoginResult) data;
                if (loginResult.status.equals("ok")) {
                    // The token is kept in AppConfig for later requests and persisted through
                    // AppPrefs, and the phone is read again from the field.
                    AppConfig.authToken = loginResult.data.auth_token;
                    AppPrefs.setToken(this, AppConfig.authToken);
                    AppPrefs.setTel(this, phoneEdit.getText().toString());
                    app.isLogin = true;
                    MiPushClient.setAlias(this, phoneEdit.getText().toString(), null);
                    startActivity(new Intent(this, NewAddressActivity.class));
                    finish();
                } else {
                    showShortToast(loginResult.message);
                }
                break;
        }
    }

    @Override
    protected void onRequestFailure(int requestCode) {
        super.onRequestFailure(requestCode);
        // Only 1036 and 1041 need undoing on failure; a failed voice request locked nothing, so it
        // needs no cleanup.
        switch (requestCode) {
            case 1036:
                countDownTimer.cancel();
                getCodeText.setEnabled(true);
                getCodeText.setText("获取验证码");
                break;
            case 1041:
                nextText.setEnabled(true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    /**
     * Inner class so that it can reach getCodeText; when it finishes, the button is enabled again
     * and its label restored.
     */
    class SmsCountDownTimer extends CountDownTimer {
        public SmsCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            getCodeText.setEnabled(true);
            getCodeText.setText("获取验证码");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            getCodeText.setText(millisUntilFinished / 1000 + "s后重试");
        }
    }
    /**
     * Attached to the phone, code and password fields, but it always checks the password length,
     * whichever field changed.
     */
    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String pwStr = passwordEdit.getText().toString();
            // Over 12 characters, the last character is dropped and setText fires this watcher
            // again. A paste of 14 characters therefore trims to 13 and then 12, with a toast each
            // pass, and ends in the enable check below.
            if (!TextUtils.isEmpty(pwStr) && pwStr.length() > 12) {
                showShortToast("密码长度6-12位");
                passwordEdit.setText(pwStr.substring(0, pwStr.length() - 1));
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            } else {
                // A password of 5 or fewer characters keeps the button off, so 6 to 12 characters
                // with the other two fields filled enables it.
                if (TextUtils.isEmpty(phoneEdit.getText().toString())
                        || TextUtils.isEmpty(codeEdit.getText().toString())
                        || TextUtils.isEmpty(passwordEdit.getText().toString())
                        || passwordEdit.getText().toString().length() <= 5) {
                    nextText.setEnabled(false);
                } else {
                    nextText.setEnabled(true);
                }
            }
        }
    };
}
