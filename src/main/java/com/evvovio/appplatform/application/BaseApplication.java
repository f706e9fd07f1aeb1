/*
 * Holds process-wide services and in-memory session state for the screens. onCreate stores this
 * object in the static instance and opens the "wxlog" preferences. It initializes the shared
 * ImageLoader only if nothing has initialized it yet, and builds one VolleyHttpClient, so anything
 * reached through getInstance() works only after onCreate has run. The other fields are plain
 * slots that screens fill through setters and read back. resolveCategory flattens a category tree
 * into the cateId index.
 */
package com.evvovio.appplatform.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.evvovio.appplatform.car.bean.CarStory;
import com.evvovio.appplatform.common.bean.Banner;
import com.evvovio.appplatform.common.bean.Category;
import com.evvovio.appplatform.common.bean.CategoryList;
import com.evvovio.appplatform.common.bean.ThemeStyle;
import com.evvovio.appplatform.common.bean.UserInfo;
import com.evvovio.appplatform.common.bean.Version;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.txds.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The application: shared client, image loader and the session state of the screens. */
public class BaseApplication extends Application {
	/**
	 * Null until onCreate assigns it, so getInstance called before that returns null.
	 */
	private static BaseApplication instance;
	/** "wxlog" preferences (WeChat openid "wxId"). */
	public static SharedPreferences sp;

	private ImageLoader imageLoader;
	private VolleyHttpClient volleyHttpClient;
	private ThemeStyle themeStyle;
	private CarStory carStory;
	/**
	 * The volatile fields below may be written on one thread and read on another. volatile makes
	 * each write visible to later reads, but a read followed by a write on the same field is not
	 * atomic.
	 */
	private volatile UserInfo user;
	private volatile String wechatid;
	private volatile boolean mWXLoginIdentification;
	private volatile String logId;
	private volatile boolean notifyMenuChange;
	private boolean refreshIntegral;
	private Context mContext;
	private Context orderContext;
	private CategoryList categoryList;
	/** every category (children included) by cateId */
	private final Map<String, Category> categories = new HashMap<>();
	private List<Banner> banner;
	private Version version;

	public static BaseApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Application.onCreate runs before any activity starts, so screens that read the static sp
		// see the opened preferences.
		sp = getSharedPreferences("wxlog", MODE_PRIVATE);
		imageLoader = ImageLoader.getInstance();
		// The ImageLoader singleton may already be initialized in this process. In that case init
		// is skipped and the existing configuration is kept.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		volleyHttpClient = new VolleyHttpClient(this);
	}

	public ImageLoader getImageLoader() { return imageLoader; }
	public VolleyHttpClient getVolleyHttpClient() { return volleyHttpClient; }
	/**
	 * The token comes from the app's string resources, so it is the same for every user.
	 */
	public String getmToken() { return getString(R.string.Token); }
	/**
	 * Width in pixels from the current display metrics, so the value changes when the orientation
	 * changes.
	 */
	public int getScreenWidth() { return getResources().getDisplayMetrics().widthPixels; }

	public ThemeStyle getThemeStyle() { return themeStyle; }
	public void setThemeStyle(ThemeStyle themeStyle) { this.themeStyle = themeStyle; }
	public CarStory getCarStory() { return carStory; }
	public void setCarStory(CarStory carStory) { this.carStory = carStory; }
	/** null when logged out */
	public UserInfo getUserInfo() { return user; }
	public void setUser(UserInfo user) { this.user = user; }
	public String getWechatid() { return wechatid; }
	public void setWechatid(String wechatid) { this.wechatid = wechatid; }
	public boolean ismWXLoginIdentification() { return mWXLoginIdentification; }
	public void setmWXLoginIdentification(boolean sent) { this.mWXLoginIdentification = sent; }
	public String getLogId() { return logId; }
	public void setLogId(String logId) { this.logId = logId; }
	public void setmContext(Context mContext) { this.mContext = mContext; }
	public void setOrderContext(Context orderContext) { this.orderContext = orderContext; }
	public void setNotifyMenuChange(boolean notifyMenuChange) { this.notifyMenuChange = notifyMenuChange; }
	public void setRefreshIntegral(boolean refreshIntegral) { this.refreshIntegral = refreshIntegral; }
	public void setCategoryList(CategoryList categoryList) { this.categoryList = categoryList; }
	public void setBanner(List<Banner> banner) { this.banner = banner; }
	public void setVersion(Version version) { this.version = version; }

	/** Indexes the category tree by cateId. */
	public void resolveCategory(List<Category> list) {
		// Recursion stops at a null list. An empty childList, which is Category's default, just
		// loops zero times.
		if (list == null)
			return;
		for (Category c : list) {
			// Parents are put before their children, and a later category with the same cateId
			// replaces the earlier entry. For example, [A{B,C}, D] is put in the order A, B, C, D.
			// Entries are never removed, so repeated calls only add or replace.
			categories.put(c.getCateId(), c);
			resolveCategory(c.getChildList());
		}
	}
}
