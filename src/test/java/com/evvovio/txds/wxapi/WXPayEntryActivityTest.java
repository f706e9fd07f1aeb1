package com.evvovio.txds.wxapi;

import static com.evvovio.txds.AppTestSupport.orderDetail;
import static com.evvovio.txds.AppTestSupport.themeAndUser;
import static com.evvovio.txds.AppTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evvovio.appplatform.sell.ui.OrderDetailActivity;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** WeChat's pay answer (built here as the WeChat app would send it) reaching the app after the order detail. */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest extends BackendTest {

	@Before
	public void setUp() {
		themeAndUser(server, "13800000000");
	}

	private static WXPayEntryActivity payAnswer(int errCode) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class);
		i.putExtra(BaseResp.KEY_COMMAND_TYPE, ConstantsAPI.COMMAND_PAY_BY_WX);
		i.putExtra(BaseResp.KEY_ERRCODE, errCode);
		return Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
	}

	private static boolean shown(WXPayEntryActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The result page closes itself two seconds after its answer. */
	private static void untilClosed(final WXPayEntryActivity a) {
		until(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return a.isFinishing();
		});
	}

	/** Leaves the order detail for WeChat, gets WeChat's answer, comes back to the reloaded detail. */
	private String payFromDetail(int errCode) {
		ActivityController<OrderDetailActivity> detail = orderDetail("1001");
		detail.pause().stop();
		WXPayEntryActivity pay = payAnswer(errCode);
		assertTrue(shown(pay, R.id.result_one));
		untilClosed(pay);
		detail.restart().start().resume();
		final TextView status = (TextView) detail.get().findViewById(R.id.tv_order_success);
		until(() -> !"待付款".equals(status.getText().toString()) || server.calls("mall_getOrderDetailV3") == 2);
		return status.getText().toString();
	}

	@Test
	public void paidAnswerReportsThePayment() {
		assertEquals("待发货", payFromDetail(0));
		assertEquals(1, server.calls("mall_setOrderPayedV2"));
		assertEquals(1, server.orderStatus("1001"));
		assertEquals("2", server.order("1001").get("pay_type").getAsString());
	}

	@Test
	public void reportRefusedLeavesTheOrderUnpaid() {
		server.fail("mall_setOrderPayedV2", 1);
		assertEquals("待付款", payFromDetail(0));
		assertTrue(ShadowToast.showedToast("服务器繁忙，请稍后再试"));
		assertEquals(1, server.calls("mall_setOrderPayedV2"));
		assertEquals(0, server.orderStatus("1001"));
	}

	@Test
	public void failedAndCancelledAnswersShowTheirImageAndClose() {
		WXPayEntryActivity a = payAnswer(-1);
		assertTrue(shown(a, R.id.result_two));
		assertFalse(shown(a, R.id.result_one) || shown(a, R.id.result_three));
		untilClosed(a);
		a = payAnswer(-2);
		assertTrue(shown(a, R.id.result_three));
		assertFalse(shown(a, R.id.result_one) || shown(a, R.id.result_two));
		untilClosed(a);
		assertEquals(0, server.calls("mall_setOrderPayedV2"));
	}
}
