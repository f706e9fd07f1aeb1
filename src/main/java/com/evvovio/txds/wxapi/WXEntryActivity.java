/*
 * Drives a WeChat OAuth login in two network steps. onCreate registers the app id and sends a
 * SendAuth request while an application-wide flag is unset, and the SDK delivers the reply to
 * onResp through handleIntent. On approval, onResp passes the returned code to getSccessToken,
 * whose background thread exchanges it for a token and openid via getaccessTokenInfo and posts
 * GET_OPENID_SUCCESS or GET_OPENID_FAIL to mHandler. The handler stores the openid in the "wxlog"
 * preferences and in the application, then starts getUserInformation, which fetches the profile
 * JSON and posts it back as LOCAL_LOGIN. Token data is shared through the datas field and the HTTP
 * client through mClient, and each request reassigns them.
 */
package com.evvovio.txds.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.GetaccessTokenInfo;
import com.evvovio.appplatform.common.bean.ThemeStyle;
import com.evvovio.appplatform.common.ui.BaseActivity;
import com.evvovio.txds.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 微信登陆Activity
 *
 * @descrption 先获取code，再获取token和openid
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Set by the token thread before it posts GET_OPENID_SUCCESS, and read by the handler on the
     * main thread afterwards, so the message order carries the value between threads.
     */
    private GetaccessTokenInfo datas;
    /**
     * Message codes for mHandler: the first two report the token exchange, and LOCAL_LOGIN carries
     * the profile JSON from getUserInformation.
     */
    private static final int GET_OPENID_SUCCESS = 1;
    private static final int GET_OPENID_FAIL = 2;
    private static final int LOCAL_LOGIN = 3;
    /**
     * Static so that a later instance of this activity, launched with the SDK's reply intent, can
     * still hand that intent to the object created by registerToWeiXin.
     */
    public static IWXAPI mApi;
    private String code;

    /**
     * Each call to getEntity or getWXRequest replaces it with a fresh client, and closeClient
     * shuts down whichever client was stored last.
     */
    public HttpClient mClient;

    /**
     * Filled in onCreate from the theme style's pay settings, then used both for SDK registration
     * and in the token URL.
     */
    public String APP_ID;
    public String AppSecret;

    private Handler mHandler = new Handler() {
        @SuppressLint("NewApi")
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 已获取openid，保存后再获取用户信息
                case GET_OPENID_SUCCESS:
                    // Both the preferences and the application's wechat id get the openid, and
                    // commit writes synchronously before the profile request starts.
                    BaseApplication.sp = getSharedPreferences("wxlog", MODE_PRIVATE);
                    SharedPreferences.Editor edit = BaseApplication.sp.edit();
                    edit.putString("wxId", datas.getOpenid());
                    System.out.println("wxid" + datas.getOpenid());
                    BaseApplication.getInstance().setWechatid(datas.getOpenid());
                    edit.commit();
                    // The profile fetch runs on its own thread, using the token and openid that
                    // were just saved.
                    new getUserInformation(datas.getAccess_token(), datas.getOpenid()).start();
                    break;
                case GET_OPENID_FAIL:
                    showToast(R.string.weixin_get_token_fail);
                    finish();
                    break;
                case LOCAL_LOGIN:
                    Bundle bundle = msg.getData();

                    String resultjson = bundle.getString("weixininfo");

                    Log.d("resultjson", resultjson);

                    System.out.println("resultjson" + resultjson);
                    // An empty profile body counts as failure, so the user sees a toast and the
                    // activity closes without setting a result.
                    if (resultjson == null || resultjson.isEmpty()) {
                        Toast.makeText(WXEntryActivity.this, "请求失败0..0,获取微信用户信息失败", Toast.LENGTH_SHORT).show();
                        System.out.println("result11111");
                        finish();
                        return;
                    }
                    Intent intent = new Intent();
                    // Result code 101 with no data tells the caller that login finished, since the
                    // openid is already stored.
                    setResult(101, null);
                    WXEntryActivity.this.finish();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weixin_login);

        ThemeStyle themeStyle = BaseApplication.getInstance().getThemeStyle();
        APP_ID = themeStyle.getWxpayappid();
        AppSecret = themeStyle.getWxpayapikey();
        // The application-wide flag starts authorization only once. Launches that follow while it
        // stays set, such as the one carrying the SDK's reply, go straight to handleIntent.
        if (!BaseApplication.getInstance().ismWXLoginIdentification()) {

            BaseApplication.getInstance().setmWXLoginIdentification(true);

            registerToWeiXin();

            sendRequest();  // 发起微信授权请求

        }

        // If the intent carries a reply, the SDK calls onResp or onReq; the activity finishes
        // right after.
        if (mApi != null)
            mApi.handleIntent(getIntent(), this);
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) { // 微信发送请求到第三方应用时，会调用到该方法，然后再回调的onResp方法
        // setIntent keeps getIntent in step with the newest intent before the SDK parses it.
        super.onNewIntent(intent);
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) { //请求回调
        int result = 0;
        Bundle bundle = new Bundle();
        // Only ERR_OK starts the token exchange; every other code just picks the toast text.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: //用户同意
                resp.toBundle(bundle);
                // Rebuilding SendAuth.Resp from the bundle recovers the one-time authorization
                // code that the token request needs.
                code = new SendAuth.Resp(bundle).code;
                result = R.string.baseresp_errcode_err_ok;
                getSccessToken(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
                result = R.string.baseresp_errcode_err_user_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED: //拒绝授权
                result = R.string.baseresp_errcode_err_auth_denied;
                break;
            default:
                result = R.string.baseresp_errcode_other;
                break;
        }
        System.out.println("code---=   " + code);
        System.out.println("openid= " + resp.openId);
        showToast(result);
    }

    private void sendRequest() {

        SendAuth.Req req = new SendAuth.Req();
        // The snsapi_userinfo scope is what permits the later sns/userinfo call.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // sendReq returns false when the SDK cannot start WeChat; the activity then shows a toast
        // and stays open.
        if (!mApi.sendReq(req)) { //拉不起微信，则返回
            showToast(R.string.response_error);
        } else { //否则弹出微信
            finish();
        }
    }

    /**
     * Background thread that calls the userinfo endpoint and posts the raw JSON to mHandler as
     * LOCAL_LOGIN under the key weixininfo. Any exception, including the one EntityUtils.toString
     * throws for a null entity from a non-200 reply, is only printed, so no message is posted in
     * that case.
     */
    private class getUserInformation extends Thread {
        private String access_token, openid;

        public getUserInformation(String access_token, String openid) {
            this.access_token = access_token;
            this.openid = openid;
        }

        @Override
        public void run() {
            try {
                String url = "https://api.weixin.qq.com/sns/userinfo?access_token="
                        + access_token + "&openid=" + openid;
                HttpEntity postWXRequest = getWXRequest(url);
                Message msg = new Message();
                msg.what = LOCAL_LOGIN;
                Bundle bundle = new Bundle();
                bundle.putString("weixininfo",
                        EntityUtils.toString(postWXRequest, "utf-8")); // 获取json数据
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Shuts down the client that getWXRequest created, whether or not the request
                // succeeded.
                closeClient();
            }

        }
    }

    /**
     * Sends a GET on a fresh client with 3000 ms connect and read timeouts. It returns null for
     * any status other than 200 and otherwise returns the unread entity, leaving the client open
     * so the caller can read the body and then call closeClient.
     */
    public HttpEntity getEntity(String url) throws ClientProtocolException,
            IOException {
        mClient = new DefaultHttpClient();


        StringBuilder sb = new StringBuilder(url);
        HttpGet httpGet = new HttpGet(sb.toString());

        mClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
        mClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);

        HttpResponse httpResponse = mClient.execute(httpGet);
        int code = httpResponse.getStatusLine().getStatusCode();


        if (code != HttpStatus.SC_OK) {
            return null;
        }

        return httpResponse.getEntity();

    }

    public void closeClient() {
        if (mClient != null) {
            mClient.getConnectionManager().shutdown();
        }
    }

    public void getSccessToken(final String code) {

        new Thread() {
            public void run() {


                // The token endpoint needs the app id, the secret and the code from onResp, and
                // grant_type is fixed for a code exchange.
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token?"
                        + "appid="
                        + APP_ID
                        + "&"
                        + "secret="
                        + AppSecret
                        + "&"
                        + "code="
                        + code
                        + "&"
                        + "grant_type=authorization_code";
                datas = getaccessTokenInfo(url);

                // A missing openid is treated like a failed request, so GET_OPENID_SUCCESS is only
                // posted with usable datas.
                if (datas != null && datas.getOpenid() != null) {
                    System.out.println("SUCCESS");
                    mHandler.sendEmptyMessage(GET_OPENID_SUCCESS);

                } else {
                    System.out.println("FAIL");
                    mHandler.sendEmptyMessage(GET_OPENID_FAIL);
                }
            }

            ;
        }.start();

    }

    /**
     * Returns null after a UI-thread toast when the body mentions errcode, and also returns null
     * when any field is missing or any other exception occurs, since a null entity makes
     * EntityUtils.toString throw into the same catch. Otherwise it copies five string fields into
     * a new GetaccessTokenInfo.
     */
    public GetaccessTokenInfo getaccessTokenInfo(String url) {
        GetaccessTokenInfo info = new GetaccessTokenInfo();
        try {
            HttpEntity entity = getEntity(url);
            String result = EntityUtils.toString(entity, "UTF-8");

            // Error replies are JSON carrying an errcode field, so a substring check separates
            // them from token replies.
            if (result.indexOf("errcode") != -1) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showToast(R.string.response_error);
                    }
                });
                return null;
            } else {

                JSONObject object = new JSONObject(result);
                info.setAccess_token(object.getString("access_token")
                        .toString());
                info.setExpires_in(object.getString("expires_in").toString());

                info.setOpenid(object.getString("openid").toString());
                info.setRefresh_token(object.getString("refresh_token")
                        .toString());

                info.setScope(object.getString("scope").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early returns, so the client from getEntity is
            // always shut down.
            closeClient();
        }
        return info;
    }

    /**
     * Same request as getEntity but declared to throw Exception; getUserInformation uses it for
     * the profile call.
     */
    public HttpEntity getWXRequest(String url) throws Exception {
        mClient = new DefaultHttpClient();
        // 实例化HTTP方法
        StringBuilder builder = new StringBuilder(url);
        HttpGet httpGet = new HttpGet(builder.toString());

        mClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
        mClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 3000);

        HttpResponse httpResponse = mClient.execute(httpGet);
        int statuscode = httpResponse.getStatusLine().getStatusCode();

        if (statuscode != HttpStatus.SC_OK) {
            return null;
        } else {
            return httpResponse.getEntity();
        }
    }

    // 将APP_ID注册到微信
    public void registerToWeiXin() {
        // If WeChat is not installed, the user only sees a toast and registerApp is skipped.
        mApi = WXAPIFactory.createWXAPI(this, APP_ID, false);

        if (mApi != null && !mApi.isWXAppInstalled()) { //判断微信有没有安装
            showToast(R.string.please_install_weixin);
        } else if (mApi != null) { // 将该app注册到微信
            mApi.registerApp(APP_ID);
        }
    }

}
