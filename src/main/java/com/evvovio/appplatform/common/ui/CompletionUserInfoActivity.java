/*
 * Collects a phone number or email plus a password for a user who arrives with WeChat profile
 * data, checks both, and posts a registration request to the server. initializeView reuses the
 * login layout, hiding its extra panels and relabelling the button. onClick validates the input
 * and fills the shared params map with the account, password, token and the OPENID, NICKNAME and
 * HEADIMGURL extras, then posts. onResponse reads params back to return those three values as the
 * activity result, so params must be filled before any response arrives.
 */
package com.evvovio.appplatform.common.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.framework.vo.BaseResponse;
import com.evvovio.framework.volley.Response;
import com.evvovio.framework.volley.VolleyError;
import com.evvovio.txds.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CompletionUserInfoActivity extends BaseActivity implements
        View.OnClickListener, Response.Listener<Object>,
        Response.CacheListener<Object>, Response.ErrorListener {
    private EditText account;
    private EditText password;
    private Button accountClear;
    private Button passwordClear;
    private Button complete;
    private final VolleyHttpClient volleyHttpClient = BaseApplication.getInstance().getVolleyHttpClient();

    /**
     * Request body shared by two methods: onClick fills it, and onResponse reads wechatid,
     * nickname and userimage back from it. It lives across clicks, so each accepted account path
     * overwrites both username and email.
     */
    private Map<String, String> params = new HashMap<String, String>();

    private void initializeView() {
        setLeftButton();
        setTitleText(R.string.weixin_complete_info);
        account = (EditText) findViewById(R.id.userland_user);
        password = (EditText) findViewById(R.id.userland_pass);
        // Plain text input class without a password variation, so the password is shown as typed
        // rather than masked.
        password.setInputType(InputType.TYPE_CLASS_TEXT);

        // 屏蔽面板
        findViewById(R.id.check_box_linear).setVisibility(View.INVISIBLE);

        findViewById(R.id.wechat_login).setVisibility(View.INVISIBLE);
        accountClear = (Button) findViewById(R.id.userland_id_clear);
        passwordClear = (Button) findViewById(R.id.userland_txt_clear);
        Utils.relationEditTextClear(account, accountClear);
        Utils.relationEditTextClear(password, passwordClear);
        complete = (Button) findViewById(R.id.userland_button_land);
        complete.setText(R.string.pushmessage_finish);
        complete.setOnClickListener(this);
        // Initial clear-button state: GONE when Utils.veiwIsNull returns true for the field,
        // visible otherwise.
        if (Utils.veiwIsNull(account)) {
            accountClear.setVisibility(View.GONE);
        } else {
            accountClear.setVisibility(View.VISIBLE);
        }
        if (Utils.veiwIsNull(password)) {
            passwordClear.setVisibility(View.GONE);
        } else {
            passwordClear.setVisibility(View.VISIBLE);
        }
    }

    public boolean isEmail(String email) {
        String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(str);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Matches exactly 11 digits: 13 plus any digit, 15 plus any digit but 4, or 18 plus 0 or 5 to
     * 9, then eight digits; 13812345678 matches, 15412345678 does not.
     */
    public boolean isMobileNO(String mobiles) {
        Pattern p = Pattern
                .compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(mobiles);
        return m.matches();
    }

    /**
     * Cached responses are ignored, so the result is set only from onResponse.
     */
    @Override
    public void onCacheResponse(Object response) {
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.userland_button_land:

                final String name = account.getText().toString().trim();
                final String userPass = password.getText().toString().trim();

                // Phone is tested before email, and input that is neither is rejected. Whichever
                // matches is stored, and the other key is set to an empty string.
                if (TextUtils.isEmpty(name)) {
                    showToast(R.string.weixin_id);
                    break;
                } else if (isMobileNO(name)) {
                    params.put("username", name);
                    params.put("email", "");
                } else if (isEmail(name)) {
                    params.put("email", name);
                    params.put("username", "");
                } else {
                    showToast(R.string.weixin_phone_email);
                    break;
                }

                // Trimmed length must be 6 to 18 inclusive: 5 characters are rejected, 18 accepted
                // and 19 rejected. Account entries already written stay in params when this check
                // fails.
                if (TextUtils.isEmpty(userPass)) {
                    showToast(R.string.userland_password_isempty);
                    break;
                } else if (userPass.length() < 6) {
                    showToast(R.string.password_length);
                    break;
                } else if (userPass.length() > 18) {
                    showToast(R.string.password_length_more);
                    break;
                }

                String url = Utils.createServerUrl("/index.php?g=Api&m=Registration&a=mallWechatReguser");
                params.put("token", BaseApplication.getInstance().getmToken());

                // Profile values come from the launching intent; a missing or empty extra is sent
                // as an empty string.
                String headImage = this.getIntent().getStringExtra(
                        "HEADIMGURL");
                String nickName = this.getIntent().getStringExtra(
                        "NICKNAME");
                String openId = this.getIntent().getStringExtra(
                        "OPENID");

                params.put("password", userPass);

                params.put(
                        "nickname",
                        (nickName == null || nickName.isEmpty()) ? "" : nickName);

                params.put("userimage",
                        (headImage == null || headImage.isEmpty()) ? "" : headImage);

                params.put("wechatid",
                        (openId == null || openId.isEmpty()) ? "" : openId);

                super.showProgress();

                // This activity is the success, cache and error listener; the progress shown above
                // is cancelled in onResponse or onErrorResponse.
                volleyHttpClient.post(url, BaseResponse.class, null, params,
                        this, this, this, false);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_userlogin);
        super.onCreate(savedInstanceState);
        initializeView();
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        cancelProgress();

        // The status and message go to Utils.error, and its result is toasted; the activity stays
        // open so the user can retry.
        showToast(Utils.error(error.mStatus, this, error.message));
    }

    @Override
    public void onResponse(Object response) {

        cancelProgress();

        // The response body is not inspected. Any success returns the values that were sent, under
        // the same extra keys the activity was started with.
        Intent intent = new Intent();
        intent.putExtra("OPENID", params.get("wechatid"));
        intent.putExtra("NICKNAME", params.get("nickname"));
        intent.putExtra("HEADIMGURL",
                params.get("userimage"));
        this.setResult(RESULT_OK, intent);
        finish();
    }

}
