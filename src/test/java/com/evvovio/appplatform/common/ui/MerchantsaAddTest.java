/*
 * Drives the merchant-entry add and edit screen end to end against the test backend under
 * Robolectric, with native graphics so that bitmaps are really encoded and decoded. Each test
 * opens the merchants list and reaches the add screen through the Intent that its title button
 * starts. It fills fields through small helpers (pop-up choices, typed text, and an album pick fed
 * back as an activity result) and then taps save. Results are checked on both sides: toasts and
 * finishing state on the screen, and the stored member record and the served image bytes on the
 * backend. The server's fail hook makes one call fail, so the first save or load shows the busy
 * message and a repeat goes through.
 */
package com.evvovio.appplatform.common.ui;

import static com.evvovio.appplatform.common.ui.MerchantsTest.BUSY;
import static com.evvovio.appplatform.common.ui.MerchantsTest.list;
import static com.evvovio.appplatform.common.ui.MerchantsTest.logIn;
import static com.evvovio.appplatform.common.ui.MerchantsTest.names;
import static com.evvovio.appplatform.common.ui.MerchantsTest.open;
import static com.evvovio.appplatform.common.ui.MerchantsTest.settle;
import static com.evvovio.appplatform.common.ui.MerchantsTest.tapArea;
import static com.evvovio.appplatform.common.ui.MerchantsTest.text;
import static com.evvovio.appplatform.common.ui.MerchantsTest.titleIcon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.evvovio.appplatform.common.bean.MemberList;
import com.evvovio.appplatform.common.view.CustomDialog;
import com.evvovio.txds.BackendTest;
import com.evvovio.txds.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Random;

/** Adding and editing one's merchant entry, with a picture from the album (real pixels: NATIVE graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MerchantsaAddTest extends BackendTest {

	/**
	 * Runs before every test, so each one starts with external storage reported as mounted.
	 */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The title button of the merchants screen, and the add screen built from the Intent it starts. */
	private static MerchantsaAddActivity openAdd(MerchantsActivity m) {
		m.findViewById(R.id.btn_title).performClick();
		// Under Robolectric the click only records the started Intent, so it is fetched here and
		// used to build the next screen by hand, which keeps extras such as selfinfoid.
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(MerchantsaAddActivity.class.getName(), i.getComponent().getClassName());
		MerchantsaAddActivity a = Robolectric.buildActivity(MerchantsaAddActivity.class, i).setup().get();
		// Lets the work the new screen starts during setup run before callers read its fields; the
		// failed-load test relies on this to see the error text straight after openAdd.
		settle();
		return a;
	}

	/** Taps a choice field and the item at position in its pop-up. */
	private static void choose(Activity a, int field, int position) {
		a.findViewById(field).performClick();
		// The pop-up is found as the application's most recent PopupWindow, so the field click
		// must have opened one; the list inside it has the id hotel_price.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		AdapterView<?> items = (AdapterView<?>) w.getContentView().findViewById(R.id.hotel_price);
		// The item view is built from the adapter, and the position is passed as both position and
		// id; the pop-up must close after the tap.
		items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
		assertFalse(w.isShowing());
	}

	private static void type(Activity a, int field, String value) {
		((EditText) a.findViewById(field)).setText(value);
	}

	/** A noisy w x h PNG in a temp file, as a photo in the album. */
	private static File photo(int w, int h) throws Exception {
		// The fixed seed gives the same noise on every run, random colours keep the PNG from
		// compressing to almost nothing, and the top byte is forced to 0xff so every pixel is
		// opaque.
		int[] px = new int[w * h];
		Random r = new Random(4);
		for (int i = 0; i < px.length; i++)
			px[i] = 0xff000000 | r.nextInt(0x1000000);
		// The image is written to a temp file so that its file Uri can be returned as the picker's
		// result.
		File f = File.createTempFile("album", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Taps the picture field, chooses the album and hands back the picker's answer: a file Uri. */
	private static void pickFromAlbum(MerchantsaAddActivity a, File photo) {
		a.findViewById(R.id.img).performClick();
		// Item 0 of the source dialog is the album choice, and the screen then starts an
		// ACTION_PICK for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Answers the request with RESULT_OK and the photo's Uri, as the system would after the
		// user picks.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// The field then reads 已上传 (uploaded), which shows the pick was taken.
		assertEquals("已上传", text(a, R.id.img));
	}

	private static byte[] fetch(String url) throws Exception {
		// Reads every byte the backend serves at the image URL it recorded.
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void newEntryWithAnAlbumPictureAppearsInItsArea() throws Exception {
		logIn("13800000000", "123456");
		MerchantsActivity m = open();
		MerchantsaAddActivity a = openAdd(m);
		// A missing selfinfoid extra keeps the screen in add mode; the edit test sees the entry id
		// passed here instead.
		assertNull(a.getIntent().getStringExtra("selfinfoid"));
		// Pop-up positions map to the labels checked below: region 1 is 江汉区, type 2 is 个体经营, and
		// scale 1 is 50-99人.
		choose(a, R.id.region, 1);
		choose(a, R.id.type, 2);
		choose(a, R.id.scale, 1);
		assertEquals(Arrays.asList("江汉区", "个体经营", "50-99人"),
				Arrays.asList(text(a, R.id.region), text(a, R.id.type), text(a, R.id.scale)));
		type(a, R.id.name, "江汉新开小馆");
		type(a, R.id.tel, "027-83000009");
		type(a, R.id.msg, "家常菜");
		type(a, R.id.date, "2024");
		type(a, R.id.introduce, "<i>新店</i>开业");
		pickFromAlbum(a, photo(1000, 500));

		// The next save call fails once, so the first tap shows BUSY and leaves the screen open,
		// and the second tap succeeds.
		server.fail("mall_sendMemberinfo", 1);
		a.findViewById(R.id.btn_save).performClick();
		settle();
		assertEquals(BUSY, ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		a.findViewById(R.id.btn_save).performClick();
		settle();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.receive_status_success), ShadowToast.getTextOfLatestToast());

		// The entry is stored under area "2": region position 1 maps to area id 2, just as
		// position 4 maps to 5 in the edit test.
		JsonObject e = server.members("2").get(0);
		// Keys are read exactly as the backend stores them, and explain keeps the introduction's
		// HTML tags as typed.
		for (String[] kv : new String[][] { { "eterpriseName", "江汉新开小馆" }, { "userid", "1" }, { "type", "个体经营" },
				{ "companySize", "50-99人" }, { "telephone", "027-83000009" }, { "explain", "<i>新店</i>开业" } })
			assertEquals(kv[1], e.get(kv[0]).getAsString());
		// sampled down by 2 (1000 > 480 wide), JPEG of at most 80 KB
		byte[] served = fetch(e.get("eterpriseImg").getAsString());
		// The first two bytes form 0xffd8, the JPEG start marker, so the PNG picked from the album
		// was re-encoded.
		assertEquals(0xffd8, ((served[0] & 0xff) << 8) | (served[1] & 0xff));
		// Integer division rounds down, so 80.9 KB counts as 80 and passes.
		assertTrue(served.length / 1024 <= 80);
		BitmapFactory.Options o = new BitmapFactory.Options();
		// A bounds-only decode reads the size without building pixels: 1000 x 500 sampled by 2
		// gives 500 x 250.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(served, 0, served.length, o);
		assertEquals(500, o.outWidth);
		assertEquals(250, o.outHeight);

		// back on the list: the entry heads its area and the title button now edits it
		tapArea(m, 1);
		assertEquals("江汉新开小馆", names(m).get(0));
		assertEquals(e.get("eterpriseImg").getAsString(), ((MemberList) list(m).getAdapter().getItem(0)).getEterpriseImg());
		// Once the user has an entry, the title icon becomes compile, and the button passes the
		// entry's id as selfinfoid.
		assertEquals(R.drawable.compile, titleIcon(m));
		m.findViewById(R.id.btn_title).performClick();
		assertEquals(e.get("id").getAsString(), shadowOf(m).getNextStartedActivity().getStringExtra("selfinfoid"));
	}

	@Test
	public void saveRefusesEachEmptyFieldInOrderThenAMissingPicture() {
		// No login yet, so the first save sends the user to the login screen with a toast before
		// any field is checked.
		MerchantsActivity m = open();
		MerchantsaAddActivity a = openAdd(m);
		a.findViewById(R.id.btn_save).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(UserLogin.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		logIn("13800000000", "123456");
		// A name of spaces alone still counts as empty, so the first refusal is the name one.
		type(a, R.id.name, "   ");
		// fill[i] fills only the field refused at step i, so each later tap moves on to the next
		// check; the final null leaves the picture missing for the last refusal.
		Runnable[] fill = {
				() -> type(a, R.id.name, "新公司"),
				() -> choose(a, R.id.type, 0),
				() -> type(a, R.id.tel, "027-1"),
				() -> choose(a, R.id.region, 0),
				() -> type(a, R.id.msg, "零售"),
				() -> choose(a, R.id.scale, 7),
				() -> type(a, R.id.date, "2020"),
				() -> type(a, R.id.introduce, "简介"),
				null };
		// The order here is the order in which save checks the fields, with the picture last.
		String[] refusals = { "公司名称 不能为空", "公司类型不能为空", "公司电话不能为空", "所在区域不能为空", "经营范围不能为空",
				"公司规模不能为空", "成立日期不能为空", "公司简介不能为空", "公司图片不能为空" };
		for (int i = 0; i < refusals.length; i++) {
			a.findViewById(R.id.btn_save).performClick();
			assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
			if (fill[i] != null)
				fill[i].run();
		}
		assertFalse(a.isFinishing());
		// No refusal reached the backend, since the save call was never made.
		assertEquals(0, server.calls("mall_sendMemberinfo"));
	}

	@Test
	public void editLoadsTheEntryAndSavesWithoutThenWithANewPicture() throws Exception {
		logIn("13700000000", "654321");
		MerchantsActivity m = open();
		// The first load fails, so that screen shows BUSY in its error view and hides the form;
		// the next openAdd builds a new screen that loads normally.
		server.fail("mall_getMemberinfo", 1);
		MerchantsaAddActivity failed = openAdd(m);
		assertEquals(BUSY, text(failed, R.id.unexpected_text));
		assertEquals(View.GONE, failed.findViewById(R.id.scrollview).getVisibility());

		MerchantsaAddActivity a = openAdd(m);
		// In edit mode the fields are filled from the stored entry, and the picture field offers
		// 重新上传图片 (upload again).
		assertEquals(Arrays.asList("江汉路百货", "企业单位", "江汉区", "100-499人", "重新上传图片", "027-83000001", "<b>老牌</b>百货商场。"),
				Arrays.asList(text(a, R.id.name), text(a, R.id.type), text(a, R.id.region), text(a, R.id.scale),
						text(a, R.id.img), text(a, R.id.tel), text(a, R.id.introduce)));
		type(a, R.id.tel, "027-83999999");
		// a picked picture can be taken back through the picture field's dialog
		pickFromAlbum(a, photo(300, 200));
		// Tapping the field after a pick opens a CustomDialog whose positive button drops the pick
		// and empties the field, so this save keeps the stored picture.
		a.findViewById(R.id.img).performClick();
		CustomDialog undo = (CustomDialog) ShadowDialog.getLatestDialog();
		undo.findViewById(R.id.positiveButton).performClick();
		assertEquals("", text(a, R.id.img));
		a.findViewById(R.id.btn_save).performClick();
		settle();
		assertTrue(a.isFinishing());
		// Record index 11 has id 12, this account's entry; e is read again after the second save,
		// and the test expects the later values there.
		JsonObject e = server.data().getAsJsonArray("members").get(11).getAsJsonObject();
		assertEquals("12", e.get("id").getAsString());
		assertEquals("027-83999999", e.get("telephone").getAsString());
		assertTrue(e.get("eterpriseImg").getAsString().endsWith("/img/m12.png"));

		MerchantsaAddActivity b = openAdd(m);
		assertEquals("027-83999999", text(b, R.id.tel));
		choose(b, R.id.region, 4);
		pickFromAlbum(b, photo(300, 200));
		b.findViewById(R.id.btn_save).performClick();
		settle();
		assertTrue(b.isFinishing());
		// Region position 4 gives area id 5.
		assertEquals("5", e.get("areaId").getAsString());
		byte[] served = fetch(e.get("eterpriseImg").getAsString());
		assertEquals(0xffd8, ((served[0] & 0xff) << 8) | (served[1] & 0xff));
		// Both saves used the modify call, so the edit screen never adds a second entry.
		assertEquals(2, server.calls("mall_modifyMyselfInfo"));
	}
}
