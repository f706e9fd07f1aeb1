/*
 * Shows the outcome of a WeChat payment. The SDK parses the launching or newest intent and calls
 * onResp, which reacts only to pay responses. On success it shows the first result image and
 * reports the order in OrderDetailActivity.ordedId as paid, through the application's Volley
 * client, with this activity as both listener and error listener. Errors and cancellations show
 * their own image and close after two seconds, and either server reply sets
 * OrderDetailActivity.isRetrun and closes after two seconds.
 */
package com.evvovio.txds.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.ui.BaseActivity;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.appplatform.sell.ui.OrderDetailActivity;
import com.evvovio.framework.vo.BaseResponse;
import com.evvovio.framework.volley.Response;
import com.evvovio.framework.volley.VolleyError;
import com.evvovio.txds.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, Response.Listener<Object>, Response.ErrorListener {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    /**
     * One image per outcome (success, error, cancel), and onResp makes exactly one of them visible
     * for codes 0, -1 and -2.
     */
    private ImageView resultOne, resultTwo, resultThree;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.pay_result);

        resultOne = (ImageView) findViewById(R.id.result_one);
        resultTwo = (ImageView) findViewById(R.id.result_two);
        resultThree = (ImageView) findViewById(R.id.result_three);

        // Uses the same app id as the login activity, read from the theme style.
        api = WXAPIFactory.createWXAPI(this, BaseApplication.getInstance().getThemeStyle().getWxpayappid());
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        // Responses of any other type are ignored, leaving the screen unchanged and open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            switch (resp.errCode) {
                case 0:   //支付成功，通知服务器订单已支付
                    resultOne.setVisibility(View.VISIBLE);
                    // The progress indicator stays until onResponse or onErrorResponse cancels it.
                    showProgress();
                    String uri = Utils.createServerUrl("/index.php?g=Api&m=Usercenter&a=mall_setOrderPayedV2");
                    Log.d("URL", uri);
                    // Sends the user id, token and order id, with payType as the fixed string "2".
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", BaseApplication.getInstance().getUserInfo().getUserid());
                    params.put("token", BaseApplication.getInstance().getmToken());
                    params.put("order_id", OrderDetailActivity.ordedId);
                    params.put("payType", "2");
                    // Passing this as both listeners routes the server reply to onResponse or
                    // onErrorResponse.
                    BaseApplication.getInstance().getVolleyHttpClient().post(uri, BaseResponse.class, null,
                            params, this, null, this, false);

                    break;
                case -1:   //支付错误
                    resultTwo.setVisibility(View.VISIBLE);
                    // The isFinishing check skips a second finish if the activity is already
                    // closing when the two-second delay ends.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }, 2000);
                    break;
                case -2:  // 支付取消
                    resultThree.setVisibility(View.VISIBLE);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                finish();
                            }
                        }
                    }, 2000);
                    break;
                default:
                    // Unknown codes close the activity at once without showing any image.
                    finish();
                    break;
            }
        }
    }

    @Override
    public void onResponse(Object response) {
        cancelProgress();
        // Set on server success and on error alike, so the order screen is flagged either way.
        OrderDetailActivity.isRetrun = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 2000);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        cancelProgress();
        // Utils.error builds the toast text from the error's status and message.
        showToast(Utils.error(error.mStatus, this, error.message));
        OrderDetailActivity.isRetrun = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 2000);
    }
}
