/*
 * Resets a forgotten password in two server calls: first it requests a verification code for the
 * entered account, then it submits the account, the code and the new password. init looks up the
 * views, links each field to its clear button and attaches three anonymous listeners. The code
 * link posts mall_getcaptcha, the submit button validates the fields and posts mall_findpwd, and
 * the checkbox row toggles whether the new password is masked. Every post shows progress first and
 * cancels it in both callbacks. A successful reset closes the activity, while a successful code
 * request leaves it open so the code can be entered.
 */
package com.evvovio.appplatform.common.ui;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.framework.vo.BaseResponse;
import com.evvovio.framework.volley.Response;
import com.evvovio.framework.volley.VolleyError;
import com.evvovio.txds.R;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordActivity extends BaseActivity {

    /**
     * Smallest accepted trimmed length for the new password; no upper bound is checked in this
     * activity.
     */
    private static final int MIN_PASSWORD_LENGTH = 6;

    // 账户
    private EditText accounts;
    // 验证码
    private EditText verification;
    // 新密码
    private EditText newPassword;

    // 账户清除按钮
    private Button accountsClear;
    // 验证码清除按钮
    private Button verificationClear;
    // 密码清除按钮
    private Button passwordClear;

    // 获取验证
    private TextView retrievePassword;
    // 复选框
    private CheckBox registCheck;
    // 复选框布局
    private LinearLayout checkBoxLinear;

    // 提交
    private Button submit;

    // http client
    private final VolleyHttpClient volleyHttpClient = BaseApplication
            .getInstance().getVolleyHttpClient();

    // initial
    private void init() {
        setTitleText(R.string.forgot_pwd);// title
        setLeftButton();
        accounts = (EditText) findViewById(R.id.accounts_edit);
        verification = (EditText) findViewById(R.id.verification_edit);
        newPassword = (EditText) findViewById(R.id.new_password_edit);
        accountsClear = (Button) findViewById(R.id.accounts_clear);
        verificationClear = (Button) findViewById(R.id.verification_clear);
        passwordClear = (Button) findViewById(R.id.password_clear);

        Utils.relationEditTextClear(accounts, accountsClear);
        Utils.relationEditTextClear(verification, verificationClear);
        Utils.relationEditTextClear(newPassword, passwordClear);

        // Initial clear-button state: GONE when Utils.veiwIsNull returns true for the field,
        // visible otherwise. The same rule applies to all three fields.
        if (Utils.veiwIsNull(accounts)) {
            accountsClear.setVisibility(View.GONE);
        } else {
            accountsClear.setVisibility(View.VISIBLE);
        }

        if (Utils.veiwIsNull(verification)) {
            verificationClear.setVisibility(View.GONE);
        } else {
            verificationClear.setVisibility(View.VISIBLE);
        }

        if (Utils.veiwIsNull(newPassword)) {
            passwordClear.setVisibility(View.GONE);
        } else {
            passwordClear.setVisibility(View.VISIBLE);
        }

        retrievePassword = (TextView) findViewById(R.id.retrieve_password);
        // setFlags replaces the paint's flags with only the underline flag.
        retrievePassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
        retrievePassword.setOnClickListener(this);

        registCheck = (CheckBox) findViewById(R.id.regist_check);
        checkBoxLinear = (LinearLayout) findViewById(R.id.check_box_linear);

        submit = (Button) findViewById(R.id.phone_button_submit);
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                final String account = accounts.getText().toString().trim();
                final String verification2 = verification.getText().toString()
                        .trim();
                final String password = newPassword.getText().toString()
                        .trim();
                // Checks run in order (password, then account, then code), and only the first
                // failure is toasted. Trimming happens before the length check, so "  abc12 "
                // counts as 5 characters and is rejected.
                if (TextUtils.isEmpty(password)) {
                    showToast(R.string.userland_password_isempty);
                } else if (password.length() < MIN_PASSWORD_LENGTH) {
                    showToast(R.string.password_length);
                } else if (TextUtils.isEmpty(account)) {
                    showToast(R.string.userland_user_isempty);
                } else if (TextUtils.isEmpty(verification2)) {
                    showToast(R.string.userland_ver_isempty);
                } else {
                    showProgress();

                    // A fresh map is built for each submit, so no values carry over between
                    // attempts. This call uses the key user_name, while the code request below
                    // uses username.
                    Map<String, String> map = new HashMap<String, String>();
                    String url = Utils
                            .createServerUrl("/index.php?g=Api&m=Shops&a=mall_findpwd");
                    map.put("user_name", account);
                    map.put("captcha", verification2);
                    map.put("password", password);
                    map.put("token", BaseApplication.getInstance().getmToken());

                    // Success and error callbacks are anonymous classes; no cache listener is
                    // registered.
                    volleyHttpClient.post(url, BaseResponse.class, null, map,
                            new Response.Listener<Object>() {

                                @Override
                                public void onResponse(Object response) {

                                    cancelProgress();
                                    showToast(R.string.find_password_success);
                                    // Finishing only on success keeps the entered values on screen
                                    // after an error, so the user can correct them and resubmit.
                                    finish();
                                }
                            }, null, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    cancelProgress();
                                    // The error's own message is shown as it is.
                                    showToast(error.message);

                                }
                            }, false);
                }
            }
        });
        checkBoxLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere in the row flips the checkbox in code and switches the
                // transformation. When checked, the password shows as plain text; when unchecked,
                // it is masked.
                if (registCheck.isChecked()) {
                    registCheck.setChecked(false);
                    newPassword
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                } else {
                    registCheck.setChecked(true);
                    newPassword
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                }
            }
        });
        retrievePassword.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                String accountParams = accounts.getText().toString().trim();

                // A code is requested only for a non-empty trimmed account. Otherwise a toast asks
                // for the account and no request is sent.
                if (!TextUtils.isEmpty(accountParams)) {
                    showProgress();

                    Map<String, String> map2 = new HashMap<String, String>();
                    String url = Utils
                            .createServerUrl("/index.php?g=Api&m=Shops&a=mall_getcaptcha");
                    map2.put("username", accountParams);
                    map2.put("token", BaseApplication.getInstance().getmToken());
                    volleyHttpClient.post(url, BaseResponse.class, null, map2,
                            new Response.Listener<Object>() {

                                @Override
                                public void onResponse(Object response) {

                                    cancelProgress();
                                    showToast(R.string.get_verification_success);
                                }
                            }, null, new Response.ErrorListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {

                                    cancelProgress();
                                    // A failure shows a fixed message rather than the error's
                                    // details.
                                    showToast(R.string.get_verification_fail);
                                }
                            }, false);
                } else {
                    showToast(R.string.verification_none);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before init, because init looks up every view by id.
        setContentView(R.layout.activity_forgot_password);
        super.onCreate(savedInstanceState);
        init();
    }

}
