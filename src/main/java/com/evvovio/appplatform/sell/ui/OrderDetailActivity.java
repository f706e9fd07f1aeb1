/*
 * Shows one shop order and drives what can be done with it: paying through the Alipay or WeChat
 * SDK, confirming receipt, cancelling, and opening the refund, logistics, review and product
 * screens. onCreate reads the theme's payment settings into isAlipay and isWXpay, then initViews
 * binds the widgets and requests the order detail. Every server call goes through volleyHttpClient
 * with this activity as listener, so each request sets requestType first and onResponse switches
 * on it to tell the replies apart. A detail or verification reply replaces order and goodsList,
 * and paddingOrder redraws the screen from order_status and shipping_status. Alipay runs on a
 * worker thread that posts its result to mHandler, while WeChat gets a signed PayReq through
 * msgApi.
 */
package com.evvovio.appplatform.sell.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.GoodSpac;
import com.evvovio.appplatform.common.bean.GoodsItem;
import com.evvovio.appplatform.common.bean.ThemeStyle;
import com.evvovio.appplatform.common.ui.BaseActivity;
import com.evvovio.appplatform.common.utils.ResourceUtil;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.appplatform.common.view.CustomDialog;
import com.evvovio.appplatform.pay.Keys;
import com.evvovio.appplatform.pay.MD5;
import com.evvovio.appplatform.pay.Result;
import com.evvovio.appplatform.pay.Rsa;
import com.evvovio.appplatform.sell.bean.OrderDetail;
import com.evvovio.appplatform.sell.bean.OrderResultBean;
import com.evvovio.appplatform.sell.bean.OrderWxDetail;
import com.evvovio.appplatform.sell.bean.OrderWxResultBean;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.framework.vo.BaseResponse;
import com.evvovio.framework.volley.Response;
import com.evvovio.framework.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户订单详情页面
 *
 */
public class OrderDetailActivity extends BaseActivity implements
		Response.Listener<Object>,Response.CacheListener<Object>, Response.ErrorListener{
	/**
	 * Items of the current order, replaced from order.getGoodsList() on every detail or
	 * verification reply; paddingGoodsList inflates one row per element.
	 */
	private List<GoodsItem> goodsList;
	private OrderDetail order;
	/**
	 * When set, onResume clears the goods rows, reloads the detail and resets the flag. Being
	 * static, it is shared by all instances and can be set without a reference to this activity.
	 */
	public static boolean isRetrun = false;

	private Context context;

	private ThemeStyle themeStyle;

	private VolleyHttpClient volleyHttpClient;

	// 当前请求类型
	private int requestType;

	/**
	 * Last reply of a detail or Alipay verification request; ApplyListener sends its detail to the
	 * refund screen.
	 */
	private OrderResultBean resultBean;

	/**
	 * Prepay data from the WeChat verification reply; genPayReq and sendPayReq read it, so it must
	 * be set before either runs.
	 */
	private OrderWxDetail wxorder;

	/**
	 * Error container that onErrorResponse fills while rootLayout is hidden.
	 */
	protected FrameLayout unexpected;

	RadioButton alipay_rb;
	RadioButton weixin_rb;
	LinearLayout alipy_LinearLayout;
	LinearLayout weixinpay_LinearLayout;
	Button paybtn;
	String pkgname;
	String price;

	// 主界面根部局,首次获取数据显示
	private RelativeLayout rootLayout;

	// 商品列表布局
	private LinearLayout goodsLayout;

	// 订单编号、支付状态、快递名称、下拉时间、订单金额、收货人、地址、联系方式、查看物流、购买按钮
	private TextView orderNumber, orderSuccess, orderName, orderTime, orderMoney, consigneeName, detailAddress, phoneNumber;
	private Button logistics, purchase, applyBtn,lookRefund;

	private TextView productPrice, expressPrice, couponPrice;
	private TextView productScore, scorePrice;

	private RelativeLayout productScoreLayout, scorePriceLayout, productPriceLayout;
	
	private ImageLoader imageLoader;

	private LinearLayout payLayout;

	/**
	 * Always two decimals and at least one integer digit, with no grouping: 5.5 becomes "5.50",
	 * 0.3 becomes "0.30", 1234.567 becomes "1234.57".
	 */
	private java.text.DecimalFormat format = new java.text.DecimalFormat("##0.00");

	/**
	 * Default for the tradeStatus extra and the marker that paddingOrder replaces with the real
	 * order status; getTuiKuan() is also compared against it.
	 */
	private static final int TUIKUAN = 0;
	
	private static final int TUIHUO = 0;

	// 请求参数
	private String orderId;

	/**
	 * Static copy of the loaded order's id, rewritten on each detail reply.
	 */
	public static String ordedId;
	
	// 订单状态
	private int type;

	// 订单类型
	private String activityType;

	// 获取订单详情
	private static final int ORDER_DETAIL = 1;

	// 支付成功
	private static final int PAY_SUCCESS = 2;

	// 订单收货
	private static final int CONFIRM_RECEIPT = 3;
	
	/**支付前校验订单**/
	private static final int CONFIRM_VERIFICATION = 4;
	
	/**
	 * The request-type constants 1 to 6 are all distinct, so onResponse can map each reply to the
	 * call that made it.
	 */
	private static final int ORDER_CANCEL = 5;
	/**微信支付前校验订单**/
	private static final int CONFIRM_VERIFICATION_WX = 6;
	
	
	/**
	 * 积分详情
	 */
	private int orderScore;

	// 确认收货
	private final String receipt = "receipt";

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate and before any findViewById in initViews.
		super.setContentView(ResourceUtil.getLayoutId(this, "activity_order_detail"));
		super.onCreate(savedInstanceState);
		context = this;
		// req and sb are created here, ahead of any payment step that fills them.
		req=new PayReq();
		sb=new StringBuffer();
		themeStyle = BaseApplication.getInstance().getThemeStyle();
		// All four Alipay settings must be non-empty to enable Alipay; otherwise isAlipay keeps
		// its false default.
		if (!themeStyle.getPaymentId().isEmpty()
				&& !themeStyle.getPaymentPrivateKEY().isEmpty()
				&& !themeStyle.getPaymentUserName().isEmpty()
				&& !themeStyle.getPaymentPublicKEY().isEmpty()) {
			isAlipay = true;
		} 
		
		// WeChat needs the key, app id and merchant id from the theme plus a non-empty
		// weixin_appid string resource.
		if(!themeStyle.getWxpayapikey().isEmpty()&&!themeStyle.getWxpayappid().isEmpty()
				&&!themeStyle.getWxpaymerhantid().isEmpty()
				&&!getResources().getString(ResourceUtil.getStringId(context, "weixin_appid")).isEmpty()) {
			isWXpay = true;
		} 
		// initViews ends by requesting the order detail, so the screen fills only when that reply
		// arrives.
		initViews();
	}


	/**
	 * Joins the pairs in list order as name=value&, appends key=<API key>, and returns the
	 * upper-case MD5 hex. For appid=A and noncestr=N with key K the signed text is
	 * "appid=A&noncestr=N&key=K". Because order is kept as given, the caller must list the names
	 * sorted. The signed text is also appended to sb.
	 */
	@SuppressLint("DefaultLocale")
	private String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append(themeStyle.getWxpayapikey());

		this.sb.append("sign str\n"+sb.toString()+"\n\n");
		String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		Log.e("orion",appSign);
		return appSign;
	}

	
	
	/**
	 * Needs wxorder from a CONFIRM_VERIFICATION_WX reply. packageValue is the constant
	 * "Sign=WXPay", and timeStamp is seconds from genTimeStamp.
	 */
	private void genPayReq() {
		
		req.appId=wxorder.getAppid();
		req.partnerId=wxorder.getMchid();
		req.prepayId=wxorder.getPerpayid();
		req.packageValue="Sign=WXPay";
		req.nonceStr=wxorder.getNoncestr();
		req.timeStamp=String.valueOf(genTimeStamp());
		
		// The six fields are added in alphabetical order of their names (appid, noncestr, package,
		// partnerid, prepayid, timestamp), the order genAppSign joins them in.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));
		
		// The signature covers the exact values stored in req above, so none of them may change
		// after this line.
		req.sign=genAppSign(signParams);
		
		sb.append("sign\n"+req.sign+"\n\n");

		Log.e("orion",signParams.toString());
		
		// Signing and sending happen in one call; requestWXPay adds only debug text afterwards.
		sendPayReq();
	}

	private long genTimeStamp() {
		// Integer division drops the milliseconds: 12,345 ms gives 12.
		return System.currentTimeMillis() / 1000;
	}
	

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	private String getNewOrderInfo() {

		// Comma-joins the item names: ["A","B","C"] gives "A,B,C"; an empty list leaves "".
		String productName = "";

		for (int i = 0; i < order.getGoodsList().size(); i++) {

			if (i == 0) {

				productName = order.getGoodsList().get(i).getName();
			} else {

				productName = productName + "," + order.getGoodsList().get(i).getName();
			}
		}

		// The notify address carries the current session token in its path, and is URL-encoded
		// when appended below.
		String payNotifyUrl = Utils.createServerUrl("/index.php/alipay/" + BaseApplication.getInstance().getmToken()
				+ "/phone.php");

		// Every value is wrapped in double quotes and the pairs are joined by &. requestPay signs
		// this exact string, so field order and quoting become part of the signature.
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"");
		sb.append(Keys.DEFAULT_PARTNER);
		sb.append("\"&out_trade_no=\"");
		sb.append(order.getOrder_sn());
		sb.append("\"&subject=\"");
		sb.append(getResources().getString(ResourceUtil.getStringId(context, "AppName")));
		sb.append("\"&body=\"");
		sb.append(productName);
		sb.append("\"&total_fee=\"");
		// Amount is the raw getOrder_amount() value, not the two-decimal text shown on screen.
		sb.append(order.getOrder_amount());
		sb.append("\"&notify_url=\"");

		// 网址需要做URL编码
		sb.append(URLEncoder.encode(payNotifyUrl));
		sb.append("\"&service=\"mobile.securitypay.pay");
		sb.append("\"&_input_charset=\"UTF-8");
		sb.append("\"&return_url=\"");
		sb.append(URLEncoder.encode("http://m.alipay.com"));
		sb.append("\"&payment_type=\"1");
		sb.append("\"&seller_id=\"");
		sb.append(Keys.DEFAULT_SELLER);

		sb.append("\"&it_b_pay=\"1m");
		sb.append("\"");

		return new String(sb);
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {

		// Appended after the signature in requestPay and names RSA, matching the Rsa.sign call
		// there.
		return "sign_type=\"RSA\"";
	}

	/**
	 * Must run after setContentView, because every widget is looked up by a resource id resolved
	 * at runtime through ResourceUtil.
	 */
	private void initViews() {

		super.setLeftButton();
		super.setTitleText(ResourceUtil.getStringId(context, "order_detail"));

		BaseApplication.getInstance().setRefreshIntegral(true);

		orderId = getIntent().getStringExtra("orderId");
		// A missing tradeStatus gives TUIKUAN (0), which paddingOrder later replaces with the
		// order's real status.
		type = getIntent().getIntExtra("tradeStatus", TUIKUAN);
		imageLoader = BaseApplication.getInstance().getImageLoader();
		volleyHttpClient=BaseApplication.getInstance().getVolleyHttpClient();
		productScore = (TextView) findViewById(ResourceUtil.getId(context, "tv_product_score"));

		rootLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "root_layout"));
		goodsLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "product_list_layout"));

		orderSuccess = (TextView) findViewById(ResourceUtil.getId(context, "tv_order_success"));
		orderNumber = (TextView) findViewById(ResourceUtil.getId(context, "tv_order_number"));
		orderName = (TextView) findViewById(ResourceUtil.getId(context, "tv_kuai_name"));
		orderTime = (TextView) findViewById(ResourceUtil.getId(context, "tv_order_time"));
		orderMoney = (TextView) findViewById(ResourceUtil.getId(context, "tv_order_money"));

		consigneeName = (TextView) findViewById(ResourceUtil.getId(context, "tv_consignee_name"));
		detailAddress = (TextView) findViewById(ResourceUtil.getId(context, "tv_detail_address"));
		phoneNumber = (TextView) findViewById(ResourceUtil.getId(context, "tv_phone_number"));

		logistics = (Button) findViewById(ResourceUtil.getId(context, "tv_logistics"));
		purchase = (Button) findViewById(ResourceUtil.getId(context, "tv_pay"));
		applyBtn = (Button) findViewById(ResourceUtil.getId(context, "btn_apply_refund"));
		lookRefund = (Button) findViewById(ResourceUtil.getId(context, "look_refund"));
		productPrice = (TextView) findViewById(ResourceUtil.getId(context, "tv_product_price"));
		expressPrice = (TextView) findViewById(ResourceUtil.getId(context, "tv_express_price"));
		couponPrice = (TextView) findViewById(ResourceUtil.getId(context, "tv_coupon_price"));
		scorePrice = (TextView) findViewById(ResourceUtil.getId(context, "tv_score_price"));

		productScoreLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "product_score"));
		scorePriceLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "score_price"));
		productPriceLayout = (RelativeLayout) findViewById(ResourceUtil.getId(context, "product_price_layout"));

		payLayout = (LinearLayout) findViewById(ResourceUtil.getId(context, "ll_pay"));
		unexpected = (FrameLayout) findViewById(ResourceUtil.getId(context, "empty_result"));

		// The purchase listener is attached before data arrives; its action depends on type, which
		// paddingOrder may still change.
		purchase.setOnClickListener(purchaseListener);

		getOrderDetailInfo();
	}

	/**
	 * 判断是否已经安装微信并支持微信支付
	 * 
	 */
	private boolean isWXAppInstalledAndSupported() {

		// Builds a fresh API object and registers the theme's app id on it. Returns true only when
		// WeChat is installed and also supports the API.
		IWXAPI api = WXAPIFactory.createWXAPI(this, null);
		// 将该app注册到微信
		api.registerApp(themeStyle.getWxpayappid());
		return api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	/***
	 * key1:商品名称 key2:商品价格 key3:商品数量 key4:规格参数 id
	 * 
	 * @param order_status 订单状态 shipping_status 发货状态  isClick 是否可以申请退款退货
	 */

	@SuppressLint("NewApi")
	private void paddingGoodsList(final int order_status, final int shipping_status, boolean isClick) {

		// Reset before summing so a redraw does not double-count. Items worth 10 and 5 points give
		// 15, which a confirmed receipt adds to the user's points.
		orderScore = 0;
		for (int i = 0; i < goodsList.size(); i++) {
			final GoodsItem goodDetail = goodsList.get(i);
			View view = LayoutInflater.from(this).inflate(
					ResourceUtil.getLayoutId(context, "apply_detail_orderitem"), null);
			ImageView imageView = (ImageView) view.findViewById(ResourceUtil.getId(context, "goods_img"));
			TextView name = (TextView) view.findViewById(ResourceUtil.getId(context, "goods_name"));
			TextView price = (TextView) view.findViewById(ResourceUtil.getId(context, "goods_price"));
			TextView num = (TextView) view.findViewById(ResourceUtil.getId(context, "goods_num"));
			TextView sepc = (TextView) view.findViewById(ResourceUtil.getId(context, "goods_spec"));
			Button btn = (Button) view.findViewById(ResourceUtil.getId(context, "apply_refund"));
			name.setText(goodDetail.getName());
			GoodSpac spec = goodDetail.getSpecs();
			// With a spec object, the three spec values and the third spec's name are joined with
			// no separator; without one, getSpecName is shown.
			if(null!=spec) {
				sepc.setText(spec.getSpec_1() + spec.getSpec_2() + spec.getSpec_3()
						+ spec.getSpec_3_name());
			}else{
				sepc.setText(goodDetail.getSpecName());
			}
			orderScore+=goodDetail.getIntegration();
			imageLoader.displayImage(goodDetail.getImgUrl(), imageView);

			num.setText("x" + goodDetail.getGoodsNum());
			// Price text and button state depend on activityType, so paddingOrder assigns that
			// field before calling this method.
			setApplyButton(price, btn, goodDetail, order_status, shipping_status, isClick);
			// A tap on a row opens the product page. Only "integralMall" is passed through; any
			// other activityType is sent as "common".
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String activityType = "common";
					if (OrderDetailActivity.this.activityType
							.equals("integralMall")) {

						activityType = "integralMall";
					}

					Intent intent = Utils.intentEPortal(context,
							"com.evvovio.appplatform.sell.ui.ProductDetailActivity");
					if (intent != null && intent.getComponent() != null) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("productbean", goodDetail);
						intent.putExtra("activity_type", activityType);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});
			
			// The per-item button opens the apply-detail screen with the whole order plus this
			// item's goods id and rec id.
			btn.setOnClickListener(new View.OnClickListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
						Intent intent=Utils.intentEPortal(context, "com.evvovio.appplatform.sell.ui.ApplyDetailActivity");
						if (intent != null && intent.getComponent() != null) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("order", order);
							intent.putExtra("goodId", goodDetail.getId());
							intent.putExtra("recId", goodDetail.getRecId());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					
				}
			});
			
			

			// Rows are appended, never replaced, so any reload must clear goodsLayout first, as
			// onResume and the verification reply do.
			goodsLayout.addView(view);
		}
	}

	/**
	 * 发送微信支付请求
	 * 
	 */
	private void sendPayReq() {
		// 设置appid

		msgApi.registerApp(wxorder.getAppid());
		// Registration uses the app id from the server reply rather than the theme's id used in
		// isWXAppInstalledAndSupported.
		msgApi.sendReq(req);
	}

	/**
	 * Points orders show the price as a whole number of points (the cast truncates, 99.9 gives
	 * 99); every other order shows a two-decimal amount. Button state changes only when isClick is
	 * true; otherwise the row button keeps its layout default.
	 */
	@SuppressLint("NewApi")
	private void setApplyButton(TextView price, Button btn, GoodsItem item, int orderStatus, int shipStatus, boolean isClick) {

		if (activityType.equals("integralMall")) {

			price.setText(String.format(getString(ResourceUtil.getStringId(context, "score")),
					(int)item.getNowPrice()));
		} else {

			if(activityType.isEmpty()){
			price.setText(String.format(getString(ResourceUtil.getStringId(context, "group_good_price")),
					format.format(item.getNowPrice())));
			}else
				price.setText(String.format(getString(ResourceUtil.getStringId(context, "group_good_price")),
						format.format(item.getNowPrice())));
		}
		// A nonzero per-item tuiHuo is what makes "look_regoods" appear on that item's button.
		int isTuiHuo=item.getTuiHuo();
		 
		if (isClick) {
		switch (orderStatus) {
			case 1:
				// Status 1 with shipping 2 hides the button for points orders; other orders show
				// "look_regoods" only on items with nonzero tuiHuo.
				if (shipStatus == 2) {
					if (activityType.equals("integralMall")) {

						btn.setVisibility(View.GONE);
					}else if(activityType.isEmpty()){
						//商品是否退货
						if(isTuiHuo==0){
							btn.setVisibility(View.GONE);
						}else{
							btn.setText(getString(ResourceUtil.getStringId(context, "look_regoods")));
							btn.setVisibility(View.VISIBLE);
						}
					} else {
						if(isTuiHuo==0){
							btn.setVisibility(View.GONE);
						}else{
							btn.setText(getString(ResourceUtil.getStringId(context, "look_regoods")));
							btn.setVisibility(View.VISIBLE);
						}
					}
					} else {
					// This branch sets the shared lookRefund button, not the row button. Each item
					// repeats the same test on the order, so every call gives the same result:
					// hidden when tuiKuan is 0 or shipping is 1, otherwise shown.
					if (order.getTuiKuan() == 0) {
						lookRefund.setVisibility(View.GONE);
					}else{
						if(shipStatus==1){
							lookRefund.setVisibility(View.GONE);
						}else{
							lookRefund.setVisibility(View.VISIBLE);
						}				
					}
					btn.setVisibility(View.GONE);
				}
				break;
			case 4:
						if(isTuiHuo==0){
							btn.setVisibility(View.GONE);
						}else{
							btn.setText(getString(ResourceUtil.getStringId(context, "look_regoods")));
							btn.setVisibility(View.VISIBLE);
						}
				break;
			// Status 5 always shows the "order_paied" label on every item.
			case 5:
				btn.setText(getString(ResourceUtil.getStringId(context, "order_paied")));
				btn.setVisibility(View.VISIBLE);
				break;
			case 6:
				// Only ever shows lookRefund; items with zero tuiHuo leave it as it was.
				if(isTuiHuo!=0){
					lookRefund.setVisibility(View.VISIBLE);
				}
							btn.setVisibility(View.GONE);
				break;
			case 7:
				if(isTuiHuo==0){
					btn.setVisibility(View.GONE);
				}else{
					btn.setText(getString(ResourceUtil.getStringId(context, "look_regoods")));
					btn.setVisibility(View.VISIBLE);
				}
				break;
			default:
				btn.setVisibility(View.GONE);
				break;
		}
		}
	}

	/**
	 * 设置按钮的显示，以及订单状态
	 * 
	 * @param order_status 订单状态
	 * @param shipping_status 发货状态
	 * @return 是否可以申请退款退货
	 */
	private boolean setButtonPropertyByState(int order_status, int shipping_status) {

		// Sets the status text, pay area and applyBtn for each order status. Returns true for
		// statuses 0, 1, 4 and 5, which lets paddingGoodsList set the per-item buttons; statuses
		// 2, 3, 6, 7 and any other value return false.
		boolean result = true;
		switch (order_status) {
			case 0:
				// Unpaid orders turn applyBtn into a cancel button; ApplyListener maps status 0 to
				// cancelling.
				payLayout.setVisibility(View.VISIBLE);
				orderSuccess.setText(getString(ResourceUtil.getStringId(context, "order_status_nopay")));
				applyBtn.setText(getString(ResourceUtil.getStringId(context, "order_cancel_title")));
				applyBtn.setVisibility(View.VISIBLE);
				break;
			case 1:
				// Shipping 2 offers "apply_regoods"; the button is hidden whenever the sell
				// Utils.exist check on goodsList returns true.
				if (shipping_status == 2) {
					orderSuccess.setText(getString(ResourceUtil.getStringId(this, "order_status_haved")));
					applyBtn.setText(getString(ResourceUtil.getStringId(this, "apply_regoods")));
					if(com.evvovio.appplatform.sell.utils.Utils.exist(goodsList)){
						applyBtn.setVisibility(View.GONE);
					}else{
						applyBtn.setVisibility(View.VISIBLE);
					}
					
				} else if(shipping_status==1){
					orderSuccess.setText(getString(ResourceUtil.getStringId(this, "order_state")));
					applyBtn.setVisibility(View.GONE);
				}else{//未发货
					orderSuccess.setText(getString(ResourceUtil.getStringId(this, "order_no_goods")));
					// Unshipped orders offer a refund only while getTuiKuan() equals TUIKUAN (0).
					if(order.getTuiKuan()==TUIKUAN){
						applyBtn.setText(getString(ResourceUtil.getStringId(context, "apply_refund")));
						applyBtn.setVisibility(View.VISIBLE);
					}else{
						applyBtn.setVisibility(View.GONE);
					}
				}
				lookRefund.setVisibility(View.GONE);
				payLayout.setVisibility(View.VISIBLE);
				break;
			case 2:
				payLayout.setVisibility(View.GONE);
				orderSuccess.setText(getString(ResourceUtil.getStringId(context, "order_status_cancel")));
				applyBtn.setVisibility(View.GONE);
				result=false;
				break;
			case 3:
				payLayout.setVisibility(View.GONE);
				orderSuccess.setText(getString(ResourceUtil.getStringId(context, "order_status_invalid")));
				applyBtn.setVisibility(View.GONE);
				result=false;
				break;
			case 4:
				payLayout.setVisibility(View.VISIBLE);
				orderSuccess.setText(getString(ResourceUtil.getStringId(context, "order_status_return_goods")));
				// applyBtn is touched only when shipping is 4; for any other shipping value it
				// keeps its earlier state.
				if(shipping_status==4){
				if(com.evvovio.appplatform.sell.utils.Utils.exist(goodsList)){
					applyBtn.setVisibility(View.GONE);
				}else{
					applyBtn.setText(getString(ResourceUtil.getStringId(context, "apply_regoods")));
					applyBtn.setVisibility(View.VISIBLE);
				}
				
				}
				
				break;
			case 5:
				payLayout.setVisibility(View.GONE);
				orderSuccess.setText(getString(ResourceUtil.getStringId(context, "order_status_refunded")));
				applyBtn.setVisibility(View.VISIBLE);
				break;
			case 6:
				payLayout.setVisibility(View.GONE);
				orderSuccess.setText(getString(ResourceUtil.getStringId(context,"order_status_refund")));
				applyBtn.setVisibility(View.GONE);
				lookRefund.setVisibility(View.VISIBLE);
				result=false;
				break;
			case 7:
				if(shipping_status==1){
				orderSuccess.setText(getString(ResourceUtil.getStringId(context,"order_status_noreturn")));
				}else{
				orderSuccess.setText(getString(ResourceUtil.getStringId(context,"order_status_yesreturn")));
				}
				payLayout.setVisibility(View.GONE);
				applyBtn.setVisibility(View.VISIBLE);
				result=false;
				break;
			default:
				payLayout.setVisibility(View.GONE);
				orderSuccess.setText(getString(ResourceUtil.getStringId(context,"order_status_other")));
				applyBtn.setVisibility(View.VISIBLE);
				result=false;
				break;
		}
		return result;
	}

	/**
	 * 购买按钮：支付、确认收货或评价
	 * 
	 */
	View.OnClickListener purchaseListener = new View.OnClickListener() {
		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {

			switch (type) {

				case TUIKUAN:
					// Exactly one of the four flag tests below matches, so each tap leads to a
					// single path: direct Alipay, direct WeChat, a choice popup, or a toast.
					if (isAlipay && !isWXpay) {
						orderVerification();						
					}
					
					if (!isAlipay && isWXpay) {

						if (isWXAppInstalledAndSupported()) {

							orderVerificationWx();
						} else {

							showToast("请先安装微信");
						}
					}
					
					if (isAlipay && isWXpay) {

						// 弹出选择支付窗口
						createTypeWindow();
					}
					
					if (!isAlipay && !isWXpay) {

						showToast("缺少支付支持，请联系客服");
					}

					break;

				// The confirm dialog calls confirmReceipt only on its positive button.
				case 1:
					// 确认收货
					CustomDialog.Builder builder = new CustomDialog.Builder(OrderDetailActivity.this);
					builder.setMessage(getString(ResourceUtil.getStringId(context, "confirm_receipt_goods")));
					builder.setTitle(getString(ResourceUtil.getStringId(context, "hint")));
					builder.setPositiveButton(getString(ResourceUtil.getStringId(context,
							"version_update_confirm")), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									confirmReceipt();
								}
							});

					builder.setNegativeButton(getString(ResourceUtil.getStringId(context, "cancel")),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									dialog.dismiss();
								}
							});

					builder.create().show();
					break;
				default:
					// 评论
					Intent intent = Utils.intentEPortal(context,
							"com.evvovio.appplatform.sell.ui.GoodsCommentActivity");
					if (intent != null && intent.getComponent() != null) {
						intent.putExtra("orderId", order.getOrder_id());

						startActivity(intent);
					}
					break;
			}
		}
	};

	/**
	 * 确认收货
	 * 
	 */
	public void confirmReceipt() {
		// Unlike the other requests this one is a GET. The reply is handled under CONFIRM_RECEIPT,
		// which credits orderScore to the user.
		showProgress();
		requestType = CONFIRM_RECEIPT;
		String url = Utils.createServerUrl("/index.php?g=Api&m=Usercenter&a=mall_setOrderOpera");
		Log.d("URL",url);
		Map<String,String> params=new HashMap<String,String>();
		params.put("user_id", BaseApplication.getInstance().getUserInfo().getUserid());
		params.put("token", BaseApplication.getInstance().getmToken());
		params.put("order_id", orderId);
		params.put("operating", receipt);
		volleyHttpClient.get(url, BaseResponse.class,this, this , this ,params);
	}


	/**
	 * 弹出选择支付窗口
	 * 
	 */
	public PopupWindow createTypeWindow() {

		// List position 0 starts Alipay and position 1 starts WeChat, so the pay_mode array must
		// keep that order.
		String[] type_text = getResources().getStringArray(ResourceUtil.getStringArrayId(this,"pay_mode"));
		View popView = LayoutInflater.from(OrderDetailActivity.this).inflate(
				ResourceUtil.getLayoutId(this, "hotel_price_popup_window"), null);

		final PopupWindow pop_window = new PopupWindow(popView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		// The width resource overrides the FILL_PARENT width given to the constructor.
		pop_window.setWidth(getResources().getDimensionPixelSize(
				ResourceUtil.getDimenId(this, "hotel_pop_window_width")));

		ListView mListView = (ListView) popView.findViewById(ResourceUtil.getId(this, "hotel_price"));
		TextView title = (TextView) popView.findViewById(ResourceUtil.getId(this, "title"));
		title.setText("选择支付类型：");

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, ResourceUtil.getLayoutId(this,
				"popup_window_item"), type_text);
		mListView.setAdapter(adapter);
		pop_window.setBackgroundDrawable(getResources().getDrawable(
				ResourceUtil.getDrawableId(this, "hotel_border_bg")));
		// Together with the background drawable, these let a touch outside the popup close it.
		pop_window.setOutsideTouchable(true);
		pop_window.setFocusable(true);
		pop_window.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
		mListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						switch (position) {
							case 0:
								
                                orderVerification();
								break;
							case 1:
								
								if (isWXAppInstalledAndSupported()) {
									orderVerificationWx();
								} else {

									showToast("请先安装微信");
								}
								break;
						}

						// Any chosen row closes the popup, including positions other than 0 and 1,
						// which start nothing.
						pop_window.dismiss();
					}
				});

		return pop_window;

	}

	
	/**
	 * 请求订单详情(V3)
	 * 
	 */
	public void getOrderDetailInfo() {
		showProgress();
		requestType = ORDER_DETAIL;
		String url = Utils.createServerUrl("/index.php?g=Api&m=Usercenter&a=mall_getOrderDetailV3");
		Map<String,String> params=new HashMap<String,String>();
		params.put("user_id", BaseApplication.getInstance().getUserInfo().getUserid());
		params.put("token", BaseApplication.getInstance().getmToken());
		params.put("order_id",  orderId);
		// The reply is parsed as OrderResultBean and reaches onResponse under ORDER_DETAIL.
		volleyHttpClient.post(url, OrderResultBean.class,null,params,this, this , this ,false);
	}
	
	@Override
	public void onResponse(Object response) {
		// The progress indicator is cleared for every reply before requestType is checked. A reply
		// arriving after requestType has been changed by a newer request would be handled as that
		// newer type.
		cancelProgress();
		switch (requestType) {
			case ORDER_DETAIL: // 获取数据
				
				resultBean=(OrderResultBean)response;
				order=resultBean.getDetail();
				ordedId=order.getOrder_id();
				goodsList=order.getGoodsList();
				// paddingOrder later copies the extension code into activityType anyway; this
				// assignment only affects code run before that point.
				if (order.getExtension_code().equals("integralMall")) {

					activityType = "integralMall";
				}
				paddingOrder();
				break;
			// Result code 20 returns the PAY and RECEIPT flags to the caller, then the screen
			// closes.
			case PAY_SUCCESS:

				Intent intent = new Intent();
				intent.putExtra("PAY", true);
				intent.putExtra("RECEIPT", true);
				setResult(20, intent);

				finish();
				break;

			case CONFIRM_RECEIPT: // 确认收货
				// The points total is updated only in the cached user info: 200 current points
				// plus an orderScore of 15 gives 215.
				int score = BaseApplication.getInstance().getUserInfo().getIntegral_amount(); // 当前用户积分
				BaseApplication.getInstance().getUserInfo().setIntegral_amount(score + orderScore);
				showToast(ResourceUtil.getStringId(context, "receipt_success"));

				intent = new Intent();
				intent.putExtra("RECEIPT", true);
				intent.putExtra("OTHER", true);
				setResult(20, intent);

				finish();
				break;
				
			case CONFIRM_VERIFICATION:
				   
				    // The verified order replaces the local copy and the screen is redrawn from it
				    // before payment starts, so the Alipay request uses the server's amount.
				    resultBean=(OrderResultBean)response;
					order=resultBean.getDetail();
					goodsList=order.getGoodsList();
					goodsLayout.removeAllViews();
					paddingOrder();
					// Alipay starts only when the partner, seller and private key constants are
					// all non-empty; otherwise verification just redraws the order.
					if (!Keys.DEFAULT_PARTNER.isEmpty() && !Keys.DEFAULT_SELLER.isEmpty() && !Keys.PRIVATE.isEmpty()) {
						Keys.PUBLIC = getString(ResourceUtil.getStringId(context, "public_key"));
						requestPay();
					}
					if(dialog!=null){
						dialog.dismiss();
					}
				break;
			case CONFIRM_VERIFICATION_WX:
				// The server's prepay data must be stored before requestWXPay, which reads
				// wxorder.
				wxorder=((OrderWxResultBean)response).getWxorder();
				requestWXPay();
				showToast("成功");
				break;
			case ORDER_CANCEL:
				showToast(ResourceUtil.getStringId(context, "order_cancel_success"));
				// Result code 100 tells the caller that the order was cancelled.
				setResult(100, new Intent(this,OrderActivity.class));
				finish();
				break;
		}
	}
	
	@Override
	public void onErrorResponse(VolleyError error) {
		// Any failed request, including payment or receipt calls, hides the whole order view and
		// shows the error layout built from the status code.
		cancelProgress();
		rootLayout.setVisibility(View.GONE);
		super.initUnexpectedLayout(unexpected, Utils.errorImg(error.mStatus), Utils
				.error(error.mStatus,OrderDetailActivity.this,error.message));
	}

	@Override
	public void onCacheResponse(Object result) {
		
	}

	/**
	 * 添加订单信息（订单编号、支付状态、快递名称、下拉时间、订单金额、收货人、地址、联系方式、查看物流、购买按
	 * 钮、商品列表）
	 * 
	 */
	@SuppressLint("NewApi")
	public void paddingOrder() {

		// Status values come from the current order; this method needs order to be set and
		// activityType to be assigned before paddingGoodsList runs.
		final int order_status = order.getOrder_status();
		final int shipping_status = order.getShipping_status();
		// Only the default 0 is replaced, so a nonzero tradeStatus from the intent still decides
		// the purchase action.
		if (type == TUIKUAN) {
			type = order_status;
		}

		// Runs before the points-order block below, which can override the pay area, applyBtn and
		// the returned flag.
		boolean setButtonsEnable = setButtonPropertyByState(order_status, shipping_status);
		rootLayout.setVisibility(View.VISIBLE);
		activityType = order.getExtension_code();
		orderNumber.setText(order.getOrder_sn());
		orderTime.setText(order.getAdd_time());
		consigneeName.setText(order.getConsignee());
		detailAddress.setText(order.getAddress());
		phoneNumber.setText(order.getMobile());
		orderName.setText(order.getShipping_name());
		// A new listener is built on each redraw, so it holds the status of the latest reply.
		applyBtn.setOnClickListener(new ApplyListener(order_status));
		lookRefund.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=Utils.intentEPortal(context, "com.evvovio.appplatform.sell.ui.ApplyDetailActivity");
				if (intent != null && intent.getComponent() != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("order", order);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// Purchase label: status 0 pays; status 1 is hidden when unshipped, confirms receipt when
		// shipping is 1, and offers a review otherwise; every other status offers a review with
		// logistics shown.
		if (order_status == 0) {
			purchase.setText(getString(ResourceUtil.getStringId(context, "now_pay")));
		} else if (order_status == 1) {
			if (shipping_status == 0) {
				purchase.setVisibility(View.GONE);
			} else if (shipping_status == 1) {
				logistics.setVisibility(View.VISIBLE);
				purchase.setText(getString(ResourceUtil.getStringId(context, "confirm_receipt")));
			} else {
				logistics.setVisibility(View.VISIBLE);
				purchase.setText(getString(ResourceUtil.getStringId(context, "string_review")));
			}
		} else {
			logistics.setVisibility(View.VISIBLE);
			purchase.setText(getString(ResourceUtil.getStringId(context, "string_review")));
		}

		// Points orders show the total as points and hide the money price row. Unpaid points
		// orders get a cancel button and the per-item buttons are enabled.
		if (activityType.equals("integralMall")) {

			productPriceLayout.setVisibility(View.GONE);
			orderMoney.setText(String.format(getString(ResourceUtil.getStringId(context, "score")),
					order.getIntegral()));
			applyBtn.setVisibility(View.GONE);
			if (order_status == 0) {
				payLayout.setVisibility(View.VISIBLE);
				orderSuccess.setText(getString(ResourceUtil.getStringId(context, "order_status_nopay")));
				applyBtn.setText(getString(ResourceUtil.getStringId(context, "order_cancel_title")));
				applyBtn.setVisibility(View.VISIBLE);
				setButtonsEnable = true;

			} else {
				if (shipping_status == 0) {
					payLayout.setVisibility(View.GONE);

				} else {

					payLayout.setVisibility(View.VISIBLE);
				}
			}
		} else {
			
			if(activityType.isEmpty()){
				orderMoney.setText(String.format(getString(ResourceUtil.getStringId(context, "group_good_price")),
						format.format(order.getOrder_amount())));
			}else
				orderMoney.setText(String.format(getString(ResourceUtil.getStringId(context, "group_good_price")),
						format.format(order.getOrder_amount())));
		}
		productPrice.setText(String.format(getString(ResourceUtil.getStringId(context, "group_good_price")),
				format.format(order.getGoods_amount())));
		expressPrice.setText(String.format(getString(ResourceUtil.getStringId(context, "send_money")),
				format.format(order.getShipping_fee())));
		couponPrice.setText(String.format(getString(ResourceUtil.getStringId(context, "coupon_money")),
				format.format(order.getCoupon_price())));
		
		// The per-item buttons can change lookRefund, so the type check just after this call must
		// come last to keep the final say.
		paddingGoodsList(order_status, shipping_status, setButtonsEnable);

		// Only an empty or "common" type keeps applyBtn and lookRefund; every other type hides
		// both.
		if (activityType != null && !activityType.isEmpty() && !activityType.equals("common")){
			applyBtn.setVisibility(View.GONE);
			lookRefund.setVisibility(View.GONE);
		}

		// Points are shown in exactly one of two rows, depending on whether this is a points
		// order.
		if (!activityType.equals("integralMall")) {

			scorePrice.setText(String.format(getString(ResourceUtil.getStringId(context, "score")),
					order.getIntegral()));
			productScoreLayout.setVisibility(View.GONE);
		} else {

			productScore.setText(String.format(getString(ResourceUtil.getStringId(context, "score")),
					order.getIntegral()));
			scorePriceLayout.setVisibility(View.GONE);
		}

		logistics.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				String postid = order.getInvoice_no();

				// Without an invoice number the logistics screen is not opened and a toast is
				// shown instead.
				if (postid.isEmpty()) {
					showToast(ResourceUtil.getStringId(context, "unfilled_order"));
				} else {

					Intent intent = Utils.intentEPortal(context,
							"com.evvovio.appplatform.sell.ui.LogisticsActivity");
					if (intent != null && intent.getComponent() != null) {
						intent.putExtra("key", order.getShipping_key());
						intent.putExtra("postid", postid);
						startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * 支付成功后，服务器记录(支付成功)
	 * 
	 */
    public void paySuccessRequest() {
		// Called only from mHandler after Alipay returns the matching result code. payType "1"
		// labels this payment path for the server.
		showProgress();
		requestType = PAY_SUCCESS;
		String url = Utils.createServerUrl("/index.php?g=Api&m=Usercenter&a=mall_setOrderPayedV2");
		Log.d("URL",url);
		Map<String,String> params=new HashMap<String,String>();
		params.put("user_id", BaseApplication.getInstance().getUserInfo().getUserid());
		params.put("token", BaseApplication.getInstance().getmToken());
		params.put("order_id",  order.getOrder_id());
		params.put("payType",  "1");
		volleyHttpClient.post(url, BaseResponse.class,null,params, this ,  this, this ,false);
	}

	/**
	 * 
	 * 请求 支付宝支付
	 */
	public void requestPay() {

		String orderInfo = getNewOrderInfo();

		// The signature covers the exact order-info text; a null signature becomes an empty string
		// and the request still goes out.
		String sign = Rsa.sign(orderInfo, Keys.PRIVATE);
		sign = (sign == null ? "" : URLEncoder.encode(sign));

		// Final form: info&sign="<encoded>"&sign_type="RSA".
		orderInfo += "&sign=\"" + sign + "\"&" + getSignType();

		Log.i("ExternalPartner", "start pay");
		// start the pay.
		// start a new thread to call the pay interface, asynchronously get the
		// result in mHandler.
		final String content = orderInfo;
		// alipay.pay returns its result directly, so the call runs on a new thread and its result
		// is posted to mHandler, which was created with the activity on the main thread.
		Thread payThread = new Thread() {

			@Override
			public void run() {
				AliPay alipay = new AliPay(OrderDetailActivity.this, mHandler);

				// call the pay interface. 调用支付接口，获取支付结果
				String result = alipay.pay(content);

				Log.i("ORDER", "result = " + result);
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		payThread.start();
	}

	/**
	 * 服务器请求微信支付
	 * 
	 */
	public void requestWXPay() {

		// genPayReq signs and sends the request; afterwards only debug text is added to sb.
		genPayReq();

		sb.append("prepay_id\n"+wxorder.getPerpayid()+"\n\n");
	}

	public void orderVerification(){
		// Parameter names are camelCase (userId, orderId), unlike user_id and order_id in the
		// detail request.
		showProgress();
		requestType = CONFIRM_VERIFICATION;
		String url = Utils.createServerUrl("/index.php?g=Api&m=Usercenter&a=mall_orderInfoVerification");
		Log.d("URL",url);
		Map<String,String> params=new HashMap<String,String>();
		params.put("userId", BaseApplication.getInstance().getUserInfo().getUserid());
		params.put("token", BaseApplication.getInstance().getmToken());
		params.put("orderId",  orderId);
		volleyHttpClient.post(url, OrderResultBean.class,null,params, this ,  this, this ,false);
	}
	
public void orderVerificationWx(){
	// The reply is parsed as OrderWxResultBean and handled under CONFIRM_VERIFICATION_WX.
	showProgress();
	requestType = CONFIRM_VERIFICATION_WX;
	String url = Utils.createServerUrl("/index.php?g=Api&m=Usercenter&a=mall_orderInfoVerificationWX");
	Log.d("URL",url);
	Map<String,String> params=new HashMap<String,String>();
	params.put("userId", BaseApplication.getInstance().getUserInfo().getUserid());
	params.put("token", BaseApplication.getInstance().getmToken());
	params.put("orderId",  orderId);
	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	// Sends the device id from TelephonyManager and a fixed IP string along with the order.
	params.put("deviceinfo", tm.getDeviceId());
    params.put("spbillip", "203.0.113.45");
	volleyHttpClient.post(url, OrderWxResultBean.class,null,params, this ,  this, this ,false);
}
	
	
	/**
	 * 取消订单
	 * 
	 */
	public void setOrderCancel(){
		// This endpoint uses the lower-case keys orderid and userid.
		showProgress();
		requestType = ORDER_CANCEL;
		String url = Utils.createServerUrl("/index.php?g=Api&m=Usercenter&a=setOrderCancel");
		Map<String,String> params=new HashMap<String,String>();
		params.put("orderid",  orderId);
		params.put("token", BaseApplication.getInstance().getmToken());
		params.put("userid", BaseApplication.getInstance().getUserInfo().getUserid());
		volleyHttpClient.post(url, BaseResponse.class,null,params, this ,  this, this ,false);
	}

	/**
	 * 取消订单或申请退款
	 * 
	 */
	private class ApplyListener implements View.OnClickListener {

		/**
		 * The status is fixed when paddingOrder builds the listener, so a click acts on the status
		 * of the last redraw.
		 */
		private int orderStatus;

		ApplyListener(int order_status) {
			orderStatus = order_status;
		}

		@Override
		public void onClick(View v) {
			
			// Status 0 asks for confirmation before cancelling; the negative button has an empty
			// handler.
			if(orderStatus==0){
			//取消订单
			new CustomDialog.Builder(OrderDetailActivity.this)
			.setTitle(ResourceUtil.getStringId(context, "dialog_title_prompt"))
			.setMessage(ResourceUtil.getStringId(context, "cancel_order"))
			.setNegativeButton(ResourceUtil.getStringId(context, "cancel"),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog,
								final int which) {
						}
					}).setPositiveButton(ResourceUtil.getStringId(context, "confirm"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
									
							setOrderCancel();
						}
					}).create().show();
			}else{
			// Every status other than 0 opens the refund screen with the current type, the
			// activity type ("integralMall" or "common") and the last reply's order detail. This
			// activity is first stored in the application object as the order context.
			String activityType = "common";
				if (OrderDetailActivity.this.activityType.equals("integralMall")) {

					activityType = "integralMall";
				}
				Intent intent = Utils.intentEPortal(context,
						"com.evvovio.appplatform.sell.ui.RefundDetailActivity");
				if (intent != null && intent.getComponent() != null) {
	
					BaseApplication.getInstance().setOrderContext(OrderDetailActivity.this);
					intent.putExtra("tradeStatus", type);
					Bundle bundle = new Bundle();
					intent.putExtra("activity_type", activityType);
					bundle.putSerializable("orderDetail", resultBean.getDetail());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * Set only in onCreate, from the theme's four Alipay settings.
	 */
	private boolean isAlipay = false; //表示是否支持 支付宝支付

	/**
	 * Set only in onCreate, from the theme's WeChat settings and the weixin_appid string.
	 */
	private boolean isWXpay = false; //表示是否支持 微信支付
	
	/**
	 * 微信支付
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Handler message code, separate from the request types even though it shares the value 1 with
	 * ORDER_DETAIL.
	 */
	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;

	PayReq req;

	/**
	 * Collects the text of each WeChat signing step.
	 */
	StringBuffer sb;

	@Override
	public void onResume() {
		super.onResume();
		
		// Rows are cleared before reloading because paddingGoodsList only appends.
		if (isRetrun) {
			goodsLayout.removeAllViews();
			getOrderDetailInfo();
			isRetrun = false;
		}
	}

private ProgressDialog dialog;
	/**
	 *  handler接受/处理消息回调
	 * 
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			// Each message is parsed as a Result before its code is checked.
			Result result=new Result((String) msg.obj);

			switch (msg.what) {
				case RQF_PAY:
					showToast( result.getResultStatus() );
					// The status text is always shown; only the result code "9000" goes on to
					// report the payment to the server.
					if(result.getResultCode().equals("9000")){
						paySuccessRequest();
					}
					break;
				case RQF_LOGIN:
					// 检测支付宝认证信息
					showToast(result.getResult());
					break;

				default:
					break;
			}

		};
	};

}
