/*
 * Exercises OrderDetailActivity against the orders seeded in the test backend, ids 1001 to 1006,
 * plus one order added in a test. Before each test, themeAndUser loads the backend's theme and
 * user into the app and resets the screen's static fields. openOrder then starts the screen and
 * waits until either its content or its error view is visible. Small helpers read text and
 * visibility from the screen, its product rows and its latest dialog. The tests cover what each
 * order state shows, backend errors, cancelling, confirming receipt, missing tracking numbers, the
 * signed Alipay order string, and how the theme decides which pay modes are offered.
 */
package com.evvovio.appplatform.sell.ui;

import static com.evvovio.txds.AppTestSupport.openOrder;
import static com.evvovio.txds.AppTestSupport.themeAndUser;
import static com.evvovio.txds.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends BackendTest {
	/**
	 * The account used both to load the app's user and to read that user's points from the
	 * backend.
	 */
	private static final String USER = "13800000000";

	@Before
	public void setUp() {
		// This also resets OrderDetailActivity.isRetrun and ordedId, which are static and would
		// otherwise carry over from an earlier test.
		themeAndUser(server, USER);
	}

	/**
	 * The view must be a TextView; any other view type throws ClassCastException here.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the message of the most recent dialog, which is the screen's own confirmation dialog.
	 */
	private static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	/**
	 * Only VISIBLE counts as shown; both INVISIBLE and GONE give false.
	 */
	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Takes the child at index row inside the product list, then looks up id within that row only,
	 * so the same ids in other rows are not matched.
	 */
	private static String row(Activity a, int row, int id) {
		ViewGroup rows = (ViewGroup) a.findViewById(R.id.product_list_layout);
		return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Taps a dialog button (the custom dialog of the screen). */
	private static void tapDialog(int buttonId) {
		// Asserting the dialog is showing first makes a missing dialog fail here, not as a silent
		// click on a closed one.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.findViewById(buttonId).performClick();
	}

	@Test
	public void unpaidOrderShowsEverything() {
		OrderDetailActivity a = openOrder("1001");
		assertEquals("2024010110010001", text(a, R.id.tv_order_number));
		assertEquals("2024-01-01 10:00:00", text(a, R.id.tv_order_time));
		assertEquals("张三", text(a, R.id.tv_consignee_name));
		assertEquals("湖北省武汉市江岸区解放大道100号", text(a, R.id.tv_detail_address));
		assertEquals("13800000000", text(a, R.id.tv_phone_number));
		assertEquals("顺丰速运", text(a, R.id.tv_kuai_name));
		// Two product rows: 199.00 × 1 plus 33.00 × 3 gives the 298.00 product total checked
		// below.
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.product_list_layout)).getChildCount());
		assertEquals("蓝牙耳机", row(a, 0, R.id.goods_name));
		assertEquals("白色标准版", row(a, 0, R.id.goods_spec));
		assertEquals("x1", row(a, 0, R.id.goods_num));
		assertEquals("¥199.00", row(a, 0, R.id.goods_price));
		assertEquals("透明", row(a, 1, R.id.goods_spec));
		assertEquals("x3", row(a, 1, R.id.goods_num));
		assertEquals("¥33.00", row(a, 1, R.id.goods_price));
		// 298.00 plus 10.00 shipping minus a 20.00 coupon gives the 288.00 order total.
		assertEquals("¥298.00", text(a, R.id.tv_product_price));
		assertEquals("¥10.00", text(a, R.id.tv_express_price));
		assertEquals("-¥20.00", text(a, R.id.tv_coupon_price));
		assertEquals("¥288.00", text(a, R.id.tv_order_money));
		assertEquals("29积分", text(a, R.id.tv_score_price));
		// Cash orders hide the points-price row, which the points order 1006 uses instead.
		assertFalse(shown(a, R.id.product_score));
		assertEquals("待付款", text(a, R.id.tv_order_success));
		assertEquals("立即付款", text(a, R.id.tv_pay));
		assertEquals("取消订单", text(a, R.id.btn_apply_refund));
		// For an unpaid order this button reads cancel order and sits beside the pay button.
		assertTrue(shown(a, R.id.btn_apply_refund));
		assertTrue(shown(a, R.id.ll_pay));
		// No tracking link before the order ships.
		assertFalse(shown(a, R.id.tv_logistics));
	}

	/** Status text and buttons of the other seeded orders. */
	@Test
	public void statusAndButtonsFollowTheOrderState() {
		// Paid but not shipped: no pay button, no tracking, only a refund request.
		OrderDetailActivity a = openOrder("1002");
		assertEquals("待发货", text(a, R.id.tv_order_success));
		assertFalse(shown(a, R.id.tv_pay));
		assertFalse(shown(a, R.id.tv_logistics));
		assertEquals("申请退款", text(a, R.id.btn_apply_refund));
		assertTrue(shown(a, R.id.btn_apply_refund));

		// Shipped: the pay slot becomes confirm receipt, tracking appears and refunds are hidden.
		a = openOrder("1003");
		assertEquals("已发货", text(a, R.id.tv_order_success));
		assertEquals("确认收货", text(a, R.id.tv_pay));
		assertTrue(shown(a, R.id.tv_logistics));
		assertFalse(shown(a, R.id.btn_apply_refund));

		// Received: the pay slot becomes review, and the same button used for cancel and refund
		// now requests a return.
		a = openOrder("1004");
		assertEquals("已收货", text(a, R.id.tv_order_success));
		assertEquals("评价", text(a, R.id.tv_pay));
		assertTrue(shown(a, R.id.tv_logistics));
		assertEquals("申请退货", text(a, R.id.btn_apply_refund));
		assertTrue(shown(a, R.id.btn_apply_refund));

		// Cancelled: the whole pay area and the refund button are hidden.
		a = openOrder("1005");
		assertEquals("已取消", text(a, R.id.tv_order_success));
		assertFalse(shown(a, R.id.ll_pay));
		assertFalse(shown(a, R.id.btn_apply_refund));

		// 积分商城订单：金额以积分计，不能在此取消
		a = openOrder("1006");
		assertEquals("待付款", text(a, R.id.tv_order_success));
		assertEquals("500积分", text(a, R.id.tv_order_money));
		assertEquals("500积分", text(a, R.id.tv_product_score));
		assertEquals("500积分", row(a, 0, R.id.goods_price));
		// A points order hides both the cash price block and the points deduction row.
		assertFalse(shown(a, R.id.product_price_layout));
		assertFalse(shown(a, R.id.score_price));
		assertFalse(shown(a, R.id.btn_apply_refund));
		assertTrue(shown(a, R.id.ll_pay));
	}

	@Test
	public void backendErrorShowsTheErrorView() {
		// Makes the backend fail the detail call, so the screen must fall back to its error view.
		server.fail("mall_getOrderDetailV3", 1);
		OrderDetailActivity a = openOrder("1001");
		// The content stays hidden, and the error view shows the busy message and the
		// empty-content image.
		assertFalse(shown(a, R.id.root_layout));
		assertEquals("服务器繁忙，请稍后再试", text(a, R.id.unexpected_text));
		assertEquals(R.drawable.empty_content,
				shadowOf(((ImageView) a.findViewById(R.id.unexpected_img)).getDrawable())
						.getCreatedFromResId());
	}

	@Test
	public void cancelUnpaidOrder() {
		final OrderDetailActivity a = openOrder("1001");
		a.findViewById(R.id.btn_apply_refund).performClick();
		assertEquals("确定取消该订单吗？", dialogMessage());
		// Declining the dialog must not reach the backend; the call count stays 0 and the order
		// keeps status 0.
		tapDialog(R.id.negativeButton);
		assertEquals(0, server.calls("setOrderCancel"));
		assertEquals(0, server.orderStatus("1001"));

		a.findViewById(R.id.btn_apply_refund).performClick();
		// The cancel answer arrives on the main looper, so the test waits until the screen
		// finishes.
		tapDialog(R.id.positiveButton);
		until(a::isFinishing);
		// After the cancel the backend holds status 2 for the order, and the screen closes with
		// result code 100.
		assertEquals(2, server.orderStatus("1001"));
		assertEquals(100, shadowOf(a).getResultCode());
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cancelRefusedByTheBackendShowsTheErrorView() {
		final OrderDetailActivity a = openOrder("1001");
		// The order is loaded first, so only the cancel call fails.
		server.fail("setOrderCancel", 1);
		a.findViewById(R.id.btn_apply_refund).performClick();
		tapDialog(R.id.positiveButton);
		// The failure shows the error view inside the open screen; the screen does not finish and
		// the status stays 0.
		until(() -> shown(a, R.id.empty_result));
		assertEquals("服务器繁忙，请稍后再试", text(a, R.id.unexpected_text));
		assertFalse(a.isFinishing());
		assertEquals(0, server.orderStatus("1001"));
	}

	@Test
	public void confirmReceiptOfShippedOrder() {
		final OrderDetailActivity a = openOrder("1003");
		// For a shipped order, the pay button is confirm receipt.
		a.findViewById(R.id.tv_pay).performClick();
		assertEquals("确认已收到货物吗？", dialogMessage());
		tapDialog(R.id.positiveButton);
		until(a::isFinishing);
		// The caller gets result code 20 with RECEIPT set to true.
		assertEquals(20, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("RECEIPT", false));
		assertEquals("确认收货成功", ShadowToast.getTextOfLatestToast());
		// The backend and the app's stored user both show 130 points, so the local user is updated
		// along with the backend.
		assertEquals(130, server.points(USER));
		assertEquals(130, BaseApplication.getInstance().getUserInfo().getIntegral_amount());
		// Confirming receipt sets the order's shipping_status to 2.
		assertEquals(2, server.order("1003").get("shipping_status").getAsInt());
	}

	@Test
	public void logisticsWithoutInvoiceNumber() {
		// A copy of shipped order 1003 without its id and with an empty tracking number; addOrder
		// returns the stored order, carrying its new id.
		JsonObject o = server.order("1003").deepCopy();
		o.remove("order_id");
		o.addProperty("invoice_no", "");
		String id = server.addOrder("1", o).get("order_id").getAsString();
		OrderDetailActivity a = openOrder(id);
		// With no tracking number, tapping logistics only toasts and opens no tracking screen.
		a.findViewById(R.id.tv_logistics).performClick();
		assertEquals("暂无物流单号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Alipay only: verified, signed, handed to Alipay, which answers unpaid. */
	@Test
	public void alipayAnswersUnpaid() throws Exception {
		// Blanking the WeChat app id leaves Alipay as the only mode. themeAndUser has to run again
		// so the app sees the changed theme.
		server.theme().addProperty("wxpayappid", "");
		themeAndUser(server, USER);
		final OrderDetailActivity a = openOrder("1001");
		// With a single mode the tap skips the mode menu and goes straight to verification and
		// Alipay.
		a.findViewById(R.id.tv_pay).performClick();
		until(() -> "用户中途取消".equals(ShadowToast.getTextOfLatestToast()));
		// The order is verified once with the backend before it is handed to Alipay.
		assertEquals(1, server.calls("mall_orderInfoVerification"));
		// 交给支付宝的订单串：主题的合作者/卖家，用主题的私钥签名，主题的公钥能验
		String info = AliPay.lastOrderInfo;
		// The signature value starts right after the seven characters &sign=", and everything
		// before that marker is the signed content.
		int at = info.indexOf("&sign=\"");
		String content = info.substring(0, at);
		assertTrue(content.startsWith("partner=\"2088000000000001\"&out_trade_no=\"2024010110010001\""));
		assertTrue(content.contains("&total_fee=\"288.0\"") && content.endsWith("&seller_id=\"pay@txds.local\"&it_b_pay=\"1m\""));
		assertTrue(info.endsWith("\"&sign_type=\"RSA\""));
		// The content's UTF-8 bytes are checked with SHA1withRSA against the theme's Base64 X.509
		// public key.
		Signature sig = Signature.getInstance("SHA1withRSA");
		sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
				Base64.getDecoder().decode(server.theme().get("paymentPublicKEY").getAsString()))));
		sig.update(content.getBytes("UTF-8"));
		// The signature runs up to the next quote; it is URL-decoded, then Base64-decoded before
		// verification.
		assertTrue(sig.verify(Base64.getDecoder().decode(
				URLDecoder.decode(info.substring(at + 7, info.indexOf('"', at + 7)), "UTF-8"))));
		// Because Alipay answered cancel, no payment is reported, the order stays unpaid and the
		// screen remains open.
		assertEquals(0, server.calls("mall_setOrderPayedV2"));
		assertEquals(0, server.orderStatus("1001"));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.product_list_layout)).getChildCount());
		assertFalse(a.isFinishing());
	}

	/** Pay modes by theme: both offer a choice; WeChat is not installed; neither has no support. */
	@Test
	public void payModesFollowTheTheme() {
		OrderDetailActivity a = openOrder("1001");
		a.findViewById(R.id.tv_pay).performClick();
		// With the theme as seeded, the tap opens a popup listing both pay modes.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView().findViewById(R.id.hotel_price);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("支付宝支付", list.getAdapter().getItem(0));
		assertEquals("微信支付", list.getAdapter().getItem(1));
		// Picking position 1, WeChat, fails because WeChat is not installed; the popup closes and
		// a toast says so.
		list.performItemClick(null, 1, 1);
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
		assertFalse(pop.isShowing());

		// Blanking the Alipay id leaves WeChat only, so the tap goes straight to the install
		// check.
		server.theme().addProperty("paymentId", "");
		themeAndUser(server, USER);
		a = openOrder("1001");
		// Clearing toasts keeps the identical toast from the earlier step from satisfying this
		// check.
		ShadowToast.reset();
		a.findViewById(R.id.tv_pay).performClick();
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

		// With both ids blank, no pay mode is left, and the screen only reports missing support.
		server.theme().addProperty("wxpayappid", "");
		themeAndUser(server, USER);
		a = openOrder("1001");
		a.findViewById(R.id.tv_pay).performClick();
		assertEquals("缺少支付支持，请联系客服", ShadowToast.getTextOfLatestToast());
		// Neither verification call is made when no pay mode is available.
		assertEquals(0, server.calls("mall_orderInfoVerification") + server.calls("mall_orderInfoVerificationWX"));
	}
}
