/*
 * Changes the logged-in user's password. All three fields feed one text watcher, which caps the
 * new passwords at 12 characters and enables the confirm button only when the old password is
 * filled and both new entries have at least 6 characters. Confirm checks that the two new entries
 * match, then sends them with the auth token as request 1044. An "ok" status closes the screen;
 * any other status shows the server message.
 */
package com.beltara.jinhuobao.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beltara.jinhuobao.R;
import com.beltara.jinhuobao.base.AppConfig;
import com.beltara.jinhuobao.base.BaseActivity;
import com.beltara.jinhuobao.model.DefaultResult;
import com.beltara.jinhuobao.model.SignUpParams;

public class ModifyPasswordActivity extends BaseActivity {
    private EditText oldPwdEdit, newPwdEdit, newPwdAgainEdit;
    private TextView sureView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_modify_pwd;
    }

    @Override
    protected int getTitleResId() {
        return R.string.title_modify_pwd;
    }

    @Override
    protected void initViews() {
        findViewById(R.id.img_title_back).setVisibility(View.VISIBLE);
        oldPwdEdit = (EditText) findViewById(R.id.edt_old_pwd);
        oldPwdEdit.addTextChangedListener(passwordWatcher);
        newPwdEdit = (EditText) findViewById(R.id.edt_new_pwd);
        newPwdEdit.addTextChangedListener(passwordWatcher);
        newPwdAgainEdit = (EditText) findViewById(R.id.edt_new_pwd_again);
        newPwdAgainEdit.addTextChangedListener(passwordWatcher);
        sureView = (TextView) findViewById(R.id.txt_sure);
        sureView.setOnClickListener(this);
        sureView.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        switch (viewId) {
            case R.id.txt_sure:
                // The match check runs only on submit; the watcher never compares the two fields.
                if (!newPwdEdit.getText().toString().equals(newPwdAgainEdit.getText().toString())) {
                    showShortToast("两次新密码不一致");
                    return;
                }
                // SignUpParams serves as the request body here; only the token and the three
                // password fields are filled.
                SignUpParams renewParams = new SignUpParams();
                renewParams.auth_token = AppConfig.authToken;
                renewParams.user.old_password = oldPwdEdit.getText().toString();
                renewParams.user.Password = newPwdEdit.getText().toString();
                renewParams.user.password_confirmation = newPwdAgainEdit.getText().toString();
                sendRequest(1044, renewParams);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestSuccess(Object result, int requestCode) {
        super.onRequestSuccess(result, requestCode);
        switch (requestCode) {
            case 1044:
                DefaultResult defaultResult = (DefaultResult) result;
                if (defaultResult.status.equals("ok")) {
                    showShortToast("密码重置成功");
                    finish();
                } else {
                    showShortToast(defaultResult.message);
                }
                break;
            default:
                break;
        }
    }

    private TextWatcher passwordWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String newPwd = newPwdEdit.getText().toString();
            // Over 12 characters, the last character is dropped. Example: a 13-character entry
            // becomes its first 12 characters with the cursor at 12. setText fires this watcher
            // again with the shortened text, which passes this check and sets the button, so
            // return ends the outer pass.
            if (!TextUtils.isEmpty(newPwd) && newPwd.length() > 12) {
                showShortToast("密码长度6-12位");
                newPwdEdit.setText(newPwd.substring(0, newPwd.length() - 1));
                newPwdEdit.setSelection(newPwd.length() - 1);
                return;
            }
            String newPwdAgain = newPwdAgainEdit.getText().toString();
            if (!TextUtils.isEmpty(newPwdAgain) && newPwdAgain.length() > 12) {
                showShortToast("密码长度6-12位");
                newPwdAgainEdit.setText(newPwdAgain.substring(0, newPwdAgain.length() - 1));
                newPwdAgainEdit.setSelection(newPwdAgain.length() - 1);
                return;
            }
            // length() > 5 means at least 6 characters; with the cap above, an accepted new
            // password is 6 to 12 characters long.
            if (!TextUtils.isEmpty(oldPwdEdit.getText().toString()) && !TextUtils.isEmpty(newPwdEdit.getText().toString()) && newPwdEdit.getText().toString().length() > 5
                    && !TextUtils.isEmpty(newPwdAgainEdit.getText().toString()) && newPwdAgainEdit.getText().toString().length() > 5) {
                sureView.setEnabled(true);
            } else {
                sureView.setEnabled(false);
            }
        }
    };
}
