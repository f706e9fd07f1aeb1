/*
 * Shows the investment regions and, for the selected region, a paged list of member companies.
 * onCreate builds the views and calls requestDataSource, which fetches the regions, fills a short
 * grid (first eight) and a full grid, selects the first region and calls requestMemberList. Each
 * member response goes through response, then filledData, which updates the paging fields through
 * setPageInfo and merges rows through setCommonAdapter. The fields currentPage, pageTotal,
 * isRefresh and areaId are shared across these calls: page-1 requests set isRefresh so the next
 * result replaces the list, and footer pulls raise currentPage so the result is appended.
 */
package com.evvovio.appplatform.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.AreaList;
import com.evvovio.appplatform.common.bean.AreaResult;
import com.evvovio.appplatform.common.bean.MemberList;
import com.evvovio.appplatform.common.bean.MemberResult;
import com.evvovio.appplatform.common.bean.PageInfo;
import com.evvovio.appplatform.common.bean.ThemeStyle;
import com.evvovio.appplatform.common.bean.UserInfo;
import com.evvovio.appplatform.common.ui.adapter.BaseListAdapter;
import com.evvovio.appplatform.common.ui.adapter.RegionGridViewAdapter;
import com.evvovio.appplatform.common.utils.ResourceUtil;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.appplatform.common.view.CustomDialog;
import com.evvovio.appplatform.common.view.MyGridView;
import com.evvovio.appplatform.common.view.MyListView;
import com.evvovio.appplatform.common.view.PullToRefreshView;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.framework.volley.Response;
import com.evvovio.framework.volley.VolleyError;
import com.evvovio.txds.R;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 招商引资页面
 */
public class MerchantsActivity extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Tags a result as cached so setCommonAdapter appends it to generalListCache; within this
	 * class only TYPE_NET is ever passed.
	 */
	private static final int TYPE_CACHE = 1;

	/**
	 * Tags a result as coming from the network, so it is appended to generalListServer.
	 */
	private static final int TYPE_NET = 2;

	/**
	 * Request code for the login screen; onActivityResult reloads the regions for it whatever the
	 * resultCode.
	 */
	private final int GOTOLOGIN = 0x01;

	/**
	 * Page to ask the server for; reset to 1 on region change or header pull, raised by footer
	 * pulls, then overwritten from the server's pageinfo.
	 */
	private int currentPage = 1;

	private int pageTotal = 1;

	private int totalRecords = 0;

	private PullToRefreshView mPullToRefreshView;

	private MyGridView regionGridviewShort, regionGridviewLong;

	private TextView region;

	private MyListView regionListview;

	private FrameLayout unexpectedLayout, unexpectedLayoutTwo;

	private BaseListAdapter listAdapter;

	/**
	 * When true, the next setCommonAdapter call clears both accumulated lists before adding, then
	 * resets itself; every page-1 request sets it first.
	 */
	private boolean isRefresh = false;

	/**
	 * Rows accumulated across network pages; the adapter is built over this list and later
	 * refreshed with it.
	 */
	private final List<?> generalListServer = new ArrayList<Object>();

	private final List<?> generalListCache = new ArrayList<Object>();

	private ImageView showMore, showHide;

	private String areaId;

	private List<AreaList> areaList;

	private List<AreaList> areaListShort;

	private ThemeStyle themeStyle;

	private CustomDialog dialog;

	private LinearLayout regionBg;

	private Button btnview, btnviewCopy;

	/**
	 * Index of the last clicked region, shared by both grids, so a click in the full grid can
	 * leave it at 8 or more; used to re-highlight when a grid adapter is rebuilt.
	 */
	private int positionNum;

	private AdapterView.OnItemClickListener onItemClickListenerOne,
			onItemClickListenerTwo;

	/**
	 * Paging block of the last member response, read by setPageInfo inside filledData.
	 */
	private PageInfo pageinfo;

	/**
	 * Id of the user's own listing from the last response; when non-empty the title icon switches
	 * and the id is passed to the add screen.
	 */
	private String selfinfoid;

	/**
	 * Ends both pull animations, since the same request serves header and footer pulls; called on
	 * success and on error so the view never stays spinning.
	 */
	private void completeRefresh() {
		mPullToRefreshView.onHeaderRefreshComplete();
		mPullToRefreshView.onFooterRefreshComplete();
	}

	/**
	 * 
	 * @param data
	 *            数据列表
	 * @param clazz
	 *            适配器
	 * @param cacheType
	 *            Type.CACHE 表示来自缓存的响应结果，Type.NET 表示来自网络响应结果
	 * @param failure
	 *            数据为空时的提示文字
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void filledData(List<?> data, Class clazz, int cacheType,
			int failure) {

		// 设置分页信息
		setPageInfo(pageinfo);

		// 数据为空
		if (data.isEmpty()) {

			// Shown for any empty page; its click reloads the member list with the current page
			// and isRefresh unchanged.
			btnviewCopy.setVisibility(View.VISIBLE);

			// Only an empty network result with zero total records replaces the list with the
			// empty view, e.g. a region with no members; an empty result with totalRecords greater
			// than 0 leaves the shown rows as they are.
			if (cacheType == TYPE_NET && totalRecords == 0) {
				if (data.isEmpty()) {
					if (cacheType == TYPE_NET && totalRecords == 0) {
						setUnexpectedViewTwo(R.drawable.empty_content,
								getString(failure));
						btnviewCopy.setText(R.string.refresh);
					}
				} else {
					cancelProgress();
					setCommonAdapter(cacheType, data, clazz);
				}
			}
		} else {
			// 非空数据
			cancelProgress();
			// Hides a member-list empty view left over from an earlier empty or failed load before
			// rows are shown again.
			unexpectedLayoutTwo.setVisibility(View.GONE);
			regionListview.setVisibility(View.VISIBLE);
			setCommonAdapter(cacheType, data, clazz);
		}
	}

	/*
	 * 获取投资区域相关信息
	 */
	private void requestDataSource() {
		String url = Utils
				.createServerUrl("/index.php?g=Api&m=Shops&a=mall_getInvestmentAreas");
		Map<String, String> params = new HashMap<String, String>();
		// The area request takes its token from a string resource, while requestMemberList uses
		// the application's token.
		params.put("token", getString(R.string.Token));

		VolleyHttpClient httpClient = BaseApplication.getInstance()
				.getVolleyHttpClient();

		showProgress(true);
		httpClient.post(url, AreaResult.class, null, params,
				new Response.Listener<Object>() {

					@Override
					public void onResponse(Object object) {

						cancelProgress();
						unexpectedLayout.setVisibility(View.GONE);
						mPullToRefreshView.setVisibility(View.VISIBLE);
						AreaResult areaResult = (AreaResult) object;
						areaList = areaResult.getAreaList();
						if (areaList.isEmpty()) {
							setUnexpectedView(R.drawable.empty_content, getString(R.string.upon_region_member));
							return;
						}

						// E.g. 12 regions: the short grid gets the first 8 (a subList view backed
						// by areaList), the full grid all 12, and showMore is visible; with 5
						// regions only the short grid is filled and no toggle is offered.
						if (areaList.size() >= 8) {

							areaListShort = areaList.subList(0, 8);

							regionGridviewShort
									.setAdapter(new RegionGridViewAdapter(
											MerchantsActivity.this,
											areaListShort, 0));
							regionGridviewLong
									.setAdapter(new RegionGridViewAdapter(
											MerchantsActivity.this, areaList, 0));
							region.setText(areaList.get(0).getName());
							showMore.setVisibility(View.VISIBLE);
						} else {
							regionGridviewShort
									.setAdapter(new RegionGridViewAdapter(
											MerchantsActivity.this, areaList, 0));
							region.setText(areaList.get(0).getName());
							showMore.setVisibility(View.GONE);
						}

						// 区域每项的单击事件
						onItemClickListenerOne = new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// Highlights the clicked cell and whitens every other child, then
								// reloads page 1 of the clicked region with isRefresh set so its
								// members replace the previous region's.
								for (int i = 0; i < parent.getCount(); i++) {
									View v = parent.getChildAt(i);
									if (position == i) {
										positionNum = position;
										view.setBackgroundResource(R.color.big_blue_button_normal);
										AreaList areaList = (AreaList) parent
												.getItemAtPosition(position);
										region.setText(areaList.getName());
										areaId = areaList.getId();
										currentPage = 1;

										isRefresh = true;
										requestMemberList();
									} else {
										v.setBackgroundResource(R.color.white);
									}
								}

							}
						};

						// 区域每项的单击事件
						onItemClickListenerTwo = new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								for (int i = 0; i < parent.getCount(); i++) {
									View v = parent.getChildAt(i);
									if (position == i) {
										positionNum = position;
										view.setBackgroundResource(R.color.big_blue_button_normal);
										AreaList areaList = (AreaList) parent
												.getItemAtPosition(position);
										region.setText(areaList.getName());
										areaId = areaList.getId();
										currentPage = 1;

										isRefresh = true;
										requestMemberList();
									} else {
										v.setBackgroundResource(R.color.white);
									}
								}

							}
						};

						regionGridviewShort
								.setOnItemClickListener(onItemClickListenerOne);
						regionGridviewLong
								.setOnItemClickListener(onItemClickListenerTwo);

						// The first region is selected by default and its members are loaded
						// straight away.
						areaId = areaList.get(0).getId();

						isRefresh = true;
						requestMemberList();
					}
				}, null, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the whole page is swapped for the empty view, and btnview
						// becomes a retry that calls requestDataSource again.
						cancelProgress();
						showToast(Utils.error(error.mStatus,
								MerchantsActivity.this, error.message));
						setUnexpectedView(Utils.errorImg(error.mStatus),
								Utils.error(error.mStatus,
										MerchantsActivity.this, error.message));
						btnview.setVisibility(View.VISIBLE);
						btnview.setText(R.string.again_net);
					}
				}, false);
	}

	/**
	 * 
	 * @param object
	 *            响应结果
	 * @param cacheType
	 *            Type.CACHE 表示来自缓存的响应结果，Type.NET 表示来自网络响应结果
	 */
	@SuppressLint("NewApi")
	private void response(Object object, int cacheType) {

		MemberResult result = (MemberResult) object;
		List<MemberList> memberListServer = result.getMemberList();

		// 设置分页信息
		pageinfo = result.getPageinfo();
		// Non-empty selfinfoid means the user already has a listing, so the title icon becomes
		// "compile" instead of the "increased" icon set in onCreate.
		selfinfoid = result.getSelfinfoid();

		// 判断是否已有招商信息
		if (selfinfoid != null && !selfinfoid.isEmpty()) {
			setImg(ResourceUtil.getDrawableId(this, "compile"));
		}

		// 更新显示UI
		try {
			// The adapter class is looked up by name and is only instantiated when listAdapter is
			// still null; if the lookup fails the trace is printed and the list is left unchanged.
			Class cl = Class
					.forName("com.evvovio.appplatform.common.ui.adapter.RegionListViewAdapter");
			filledData(memberListServer, cl, cacheType,
					R.string.upon_region_member);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @param cacheType
	 *            Type.CACHE 表示来自缓存的响应结果，Type.NET 表示来自网络响应结果
	 * @param list
	 * @param clazz
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void setCommonAdapter(int cacheType, List list, Class clazz) {

		// 下拉刷新时清空原有数据
		if (isRefresh) {
			// Both lists are cleared so a new region or a header pull starts from an empty list.
			generalListServer.clear();
			generalListCache.clear();
			isRefresh = false;
		}

		List beans = null;

		// E.g. page 1 with 8 rows after a region click: lists cleared, 8 added; a footer pull for
		// page 2 appends 8 more, giving 16, and the existing adapter is refreshed with the same
		// list object.
		switch (cacheType) {
		case TYPE_CACHE:
			generalListCache.addAll(list);
			beans = generalListCache;
			break;
		case TYPE_NET:
			generalListServer.addAll(list);
			beans = generalListServer;
			break;

		default:
			break;
		}

		// 适配器为空新建,否者刷新适配器
		if (listAdapter == null) {
			// Builds the adapter through its (Context, List) constructor; on any listed exception
			// the trace is printed, null is set on the list view, and the next call tries again
			// because listAdapter is still null.
			try {
				listAdapter = (BaseListAdapter) clazz
						.getDeclaredConstructor(Context.class, List.class)
						.newInstance(this, beans);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (Fragment.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}

			regionListview.setAdapter(listAdapter);
		} else {
			listAdapter.refreshData(beans);
		}
	}

	/**
	 * 设置分页参数
	 */
	private void setPageInfo(PageInfo pageinfo) {
		// A null pageinfo keeps the previous paging values, while the footer switch below is still
		// recomputed.
		if (pageinfo != null) {
			currentPage = pageinfo.getCurrentPage();
			pageTotal = pageinfo.getTotalPages();
			totalRecords = pageinfo.getTotalRecords();
		}
		// Footer loading is disabled when the server reports a single page.
		if (pageTotal == 1) {
			mPullToRefreshView.setBottomRefresh(false);
		} else {
			mPullToRefreshView.setBottomRefresh(true);
		}
	}

	/**
	 * 设置数据为空，无网络时的图片和提示文字
	 * 
	 * @param drawableResId
	 * @param text
	 */
	private void setUnexpectedView(int drawableResId, String text) {
		// Hides the whole pull view, regions included, for failures of the region request.
		mPullToRefreshView.setVisibility(View.GONE);
		initUnexpectedLayout(unexpectedLayout, drawableResId, text);
	}

	/**
	 * 设置成员列表为空或加载失败时的图片和提示文字
	 * 
	 * @param drawableResId
	 * @param text
	 */
	private void setUnexpectedViewTwo(int drawableResId, String text) {
		// Hides only the member list, leaving the region grids usable.
		regionListview.setVisibility(View.GONE);
		initUnexpectedLayout(unexpectedLayoutTwo, drawableResId, text);
	}

	public void initViews() {

		setLeftButton();
		setTitleText("招商");

		// 初始化控件
		// 投资区域GridView
		regionGridviewShort = (MyGridView) findViewById(R.id.region_gridview_short);
		regionGridviewLong = (MyGridView) findViewById(R.id.region_gridview_long);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.fragment_list_pull_refresh_view);

		// 展示更多按钮
		showMore = (ImageView) findViewById(R.id.show_more);

		// 展示隐藏按钮
		showHide = (ImageView) findViewById(R.id.show_hide);

		regionBg = (LinearLayout) findViewById(R.id.region_bg);

		// Uses the field themeStyle, which onCreate sets before calling initViews.
		if (themeStyle != null && !TextUtils.isEmpty(themeStyle.getTitlebgcolor())) {
			regionBg.setBackgroundColor(Utils.getSimpleColor(themeStyle.getTitlebgcolor()));
		}

		// 投资区域用文字显示
		region = (TextView) findViewById(R.id.region);

		// 查询某个区域内的地方招商成员
		regionListview = (MyListView) findViewById(R.id.listview);

		// 初始化各个布局
		unexpectedLayout = (FrameLayout) findViewById(R.id.home_unexpected_layout);
		unexpectedLayoutTwo = (FrameLayout) findViewById(R.id.home_unexpected_layout_two);
		btnview = (Button) findViewById(R.id.empty_btn);
		btnviewCopy = (Button) findViewById(R.id.empty_btn_copy);

		// Retry for a failed region load.
		btnview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestDataSource();
			}
		});

		// 重新加载招商信息
		btnviewCopy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestMemberList();
			}
		});

		// Reread from the application for the list background.
		ThemeStyle themeStyle = BaseApplication.getInstance().getThemeStyle();

		// 初始化该Activity显示数据列表
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		if (themeStyle != null && !TextUtils.isEmpty(themeStyle.getListbgcolor())) {
			regionListview.setBackgroundColor(Utils.getSimpleColor(themeStyle.getListbgcolor()));
		}

		// Switches to the full grid and rebuilds its adapter with positionNum so the selected
		// region stays highlighted.
		showMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regionGridviewShort.setVisibility(View.GONE);
				regionGridviewLong.setVisibility(View.VISIBLE);

				showHide.setVisibility(View.VISIBLE);
				showMore.setVisibility(View.GONE);

				regionGridviewLong.setAdapter(new RegionGridViewAdapter(
						MerchantsActivity.this, areaList, positionNum));

			}
		});

		showHide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regionGridviewShort.setVisibility(View.VISIBLE);
				regionGridviewLong.setVisibility(View.GONE);

				showHide.setVisibility(View.GONE);
				showMore.setVisibility(View.VISIBLE);

				// The short grid holds only the first 8 regions, so a selection from the full grid
				// at index 8 or more passes -1 instead of positionNum; e.g. positionNum 10 gives
				// -1, positionNum 3 gives 3.
				if (positionNum < 8) {
					regionGridviewShort.setAdapter(new RegionGridViewAdapter(
							MerchantsActivity.this, areaListShort, positionNum));
				} else {
					regionGridviewShort.setAdapter(new RegionGridViewAdapter(
							MerchantsActivity.this, areaListShort, -1));
				}

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Any result of the login screen, including a cancel, reloads the regions.
		case GOTOLOGIN:
			requestDataSource();
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_title: {
			// Opens the add screen with the region list passed as a Serializable extra, plus
			// selfinfoid when the user already has a listing.
			intent = new Intent(this, MerchantsaAddActivity.class);
			intent.putExtra("areaList", (Serializable) areaList);
			if (selfinfoid != null && !selfinfoid.isEmpty()) {
				intent.putExtra("selfinfoid", selfinfoid);
			}
			break;
		}
		}
		// Only starts when a title click built an intent with a target component.
		if (intent != null && intent.getComponent() != null) {
			startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_merchants);
		super.onCreate(savedInstanceState);

		themeStyle = BaseApplication.getInstance().getThemeStyle();

		UserInfo userInfo = BaseApplication.getInstance().getUserInfo();

		// 如果没有登录就弹出登陆窗口
		if (!isFinishing() && userInfo == null) {

			// Not logged in: the dialog's only button opens the login screen for a result, and
			// GOTOLOGIN then reloads the regions in onActivityResult.
			dialog = new CustomDialog.Builder(this)
					.setTitle(R.string.app_tip)
					.setMessage(getString(R.string.no_login))
					.setNegativeButton(R.string.exit_activity,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialogInterface, int i) {
									Intent intent = Utils
											.intentEPortal(
													MerchantsActivity.this,
													"com.evvovio.appplatform.common.ui.UserLogin");
									if (intent != null
											&& intent.getComponent() != null) {
										startActivityForResult(intent,
												GOTOLOGIN);
									}

								}
							}).create();
			dialog.show();

			Utils.filishDialog(dialog, this);
		}

		// Views are built and regions requested even while the login dialog is showing.
		initViews();

		requestDataSource();

		// Default title icon; response switches it to "compile" when selfinfoid is present.
		setImg(ResourceUtil.getDrawableId(this, "increased"));

	}

	@Override
	public void onFooterRefresh(PullToRefreshView pullToRefreshView) {

		// E.g. pageTotal 3: at currentPage 3 this shows a toast and stops; at 2 it asks for page
		// 3, and with isRefresh false the rows are appended.
		if (pageTotal == 1 || currentPage == pageTotal) {
			mPullToRefreshView.onFooterRefreshComplete();
			showToast(R.string.no_more_page);
			return;
		}
		currentPage++;
		requestMemberList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
		// Header pull reloads page 1 and replaces the accumulated rows.
		currentPage = 1;
		isRefresh = true;
		requestMemberList();
	}

	/**
	 * 刷新订单
	 */
	public void refreshOrder() {
		// Same reload as a header pull.
		currentPage = 1;
		isRefresh = true;
		requestMemberList();
	}

	/**
	 * 获取当前区域的招商成员列表
	 */
	public void requestMemberList() {

		String url = Utils
				.createServerUrl("/index.php?g=Api&m=Shops&a=mall_getAreasMembership");

		Map<String, String> params = new HashMap<String, String>();

		// areaId is set by the area response or a grid click.
		params.put("areaId", areaId);
		params.put("token", BaseApplication.getInstance().getmToken());
		params.put("currentPage", String.valueOf(currentPage));

		UserInfo user = BaseApplication.getInstance().getUserInfo();
		if (user != null) {
			// userid is sent only when a user is logged in.
			params.put("userid", user.getUserid());
		}
		// Asks for 8 members per page.
		params.put("pageRecords", String.valueOf(8));

		VolleyHttpClient httpClient = BaseApplication.getInstance()
				.getVolleyHttpClient();

		showProgress(true);
		httpClient.post(url, MemberResult.class, null, params,
				new Response.Listener<Object>() {
					@Override
					public void onResponse(Object responseObject) {
						cancelProgress();
						completeRefresh();
						// Every network result is tagged TYPE_NET.
						response(responseObject, TYPE_NET);
					}
				}, null, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						cancelProgress();
						completeRefresh();
						// A failure shows the empty view over the member list only; the region
						// grids stay usable.
						setUnexpectedViewTwo(
								R.drawable.empty_content,
								Utils.error(error.mStatus,
										MerchantsActivity.this, error.message));

					}
				}, false);
	}
}
