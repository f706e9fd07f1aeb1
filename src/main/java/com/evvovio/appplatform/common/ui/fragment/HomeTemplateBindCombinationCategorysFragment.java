/*
 * Builds a home screen from two server requests made one after the other. The first fetches
 * categories and stores them in the application object; its success handler then sends the second,
 * whose result paddingData uses to fill a slide banner, a pager of activities grouped in fours,
 * and one inflated row per category chosen by its show type. initViews looks up the views and
 * resets both adapters, so addHeadView and addGridView build fresh adapters for each new view and
 * only refresh their data on later calls. Category taps go through setViewClick, which picks the
 * activity to open from the category's tag.
 */
package com.evvovio.appplatform.common.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.ActBannerList;
import com.evvovio.appplatform.common.bean.Banner;
import com.evvovio.appplatform.common.bean.Category;
import com.evvovio.appplatform.common.bean.CategoryBindCombinationList;
import com.evvovio.appplatform.common.bean.CategoryList;
import com.evvovio.appplatform.common.bean.ThemeStyle;
import com.evvovio.appplatform.common.ui.adapter.ActListBannerAdapter;
import com.evvovio.appplatform.common.ui.adapter.ImageAdapter;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.appplatform.common.view.CirclePageIndicator;
import com.evvovio.appplatform.common.view.MyViewPager;
import com.evvovio.appplatform.common.view.RedCirclePageIndicator;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.framework.volley.Response;
import com.evvovio.txds.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页模板：按分类的显示类型组合显示轮播图、活动和分类
 */
public class HomeTemplateBindCombinationCategorysFragment extends HomeFragment implements Response.CacheListener<Object>, Response.Listener<Object>, Response.ErrorListener, View.OnClickListener{
	
	/**
	 * Read from the application in initViews; paddingData auto-scrolls the banner only when this
	 * style's control-change-auto value is "1".
	 */
	private ThemeStyle themeStyle;
	
	private List<Category> categories;
	/**
	 * One list instance for the fragment's lifetime. paddingData clears and refills it instead of
	 * reassigning it, and the same instance is passed to the activity pager adapter both when it
	 * is created and when it is refreshed.
	 */
	private List<ActBannerList> actBannerList = new ArrayList<ActBannerList>();
	/**
	 * Reassigned from the response slides on each paddingData call and may be null; the banner's
	 * page listener reads this field, not a copy.
	 */
	private List<Banner> bannerList;
	private Intent intent;
	private MyViewPager cateBannerViewpager;
	private RedCirclePageIndicator cateBannerViewpagerIndicator;
	private FrameLayout bannerLayout, cateBannerFl;
	private ImageAdapter imageAdapter;
	private ActListBannerAdapter cateBannerAdapter;
	private LinearLayout homeRootLayout, listView;
	private TextView imageTitle;
	private MyViewPager viewPager;
	private CirclePageIndicator indicator;
	private EditText searchEt;
	private ImageView searchBtn;
	private LayoutInflater Layoutinflater;
	private ImageLoader imageLoader; 
    /**
     * EIGHT_CATE and THREE_CATE are the cell counts of the grid layouts. The CATE_ITEM_ values are
     * matched against each category's show type after it is parsed as an integer in paddingData.
     */
    private static final int
            COLNUM_ONE = 0, COLNUM_TWO = 1, COLNUM_THREE = 2, COLNUM_FOUR = 3, EIGHT_CATE = 8,
            THREE_CATE = 3, FOUR_CATE = 4,
            CATE_ITEM_EIGHT_GRID = 1, CATE_ITEM_ONE_LINE = 2,
            CATE_ITEM_THREE_CATE_LEFT = 3, CATE_ITEM_THREE_CATE_RIGHT = 4;

    private void initViews(View view) {
    	themeStyle = BaseApplication.getInstance().getThemeStyle();
    	// 新的视图：旧适配器绑在已销毁的 ViewPager 上
    	imageAdapter = null;
    	cateBannerAdapter = null;
    	unexpected = (FrameLayout) view.findViewById(R.id.home_unexpected_layout);
    	imageLoader = BaseApplication.getInstance().getImageLoader();
    	cateBannerFl = (FrameLayout) view.findViewById(R.id.cate_banner_fl);
    	cateBannerViewpager = (MyViewPager)view.findViewById(R.id.cate_banner_viewpager);
    	cateBannerViewpagerIndicator = (RedCirclePageIndicator) view.findViewById(R.id.cate_banner_viewpager_indicator) ;//指示器
    	bannerLayout = (FrameLayout) view.findViewById(R.id.fl);
	    homeRootLayout = (LinearLayout) view.findViewById(R.id.home_layout);
	    imageTitle = (TextView) view.findViewById(R.id.list_banner_title);
		viewPager = (MyViewPager) view.findViewById(R.id.list_banner_viewpager);
		indicator = (CirclePageIndicator) view.findViewById(R.id.list_banner_viewpager_indicator);
		searchBtn = (ImageView) view.findViewById(R.id.search_btn);
		searchEt = (EditText) view.findViewById(R.id.search_et);
		// Returns true for Enter key events, which consumes them so the editor's default action is
		// skipped; every other action returns false. The search itself is started only by
		// searchBtn.
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(event != null && event.getKeyCode() == event.KEYCODE_ENTER){
					return true;
				}
				return false;

			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		 	       	// The activity is started only when the returned intent is non-null and names
		 	       	// a component; otherwise the tap does nothing. The typed text goes as the
		 	       	// keyword with list type 12.
		 	       	Intent intent =Utils.intentEPortal(
								mActivity,
								"com.evvovio.appplatform.sell.ui.SellCommonListActivity");
					if (intent != null && intent.getComponent() != null) {
						intent.putExtra("goodsKeyWord", searchEt.getText().toString() );
						intent.putExtra("parentname", getString(R.string.search_result));
						intent.putExtra("common_listview_type", 12);//搜索商品
						startActivity(intent);
					}
			}});
		// listView is the container that paddingData appends category rows to. It and every other
		// view must be assigned before the request below is sent, because the response handlers
		// write into these fields.
		listView = (LinearLayout) view.findViewById(R.id.listview);
		//请求分类接口
		requestMallHome();
    }
    
    /**
     * 添加一列
     * @param imageUrl
     * @param row
     * @param dadCategory 父元素
     */
    private void setColumn(String imageUrl, ImageView row,final Category dadCategory){
    	// The image variant loads the picture into the cell and makes the image view itself the
    	// tap target.
    	imageLoader.displayImage(imageUrl, row);
    	setViewClick(row, dadCategory);
    }
    
    
    /**
     * The text variant sets only the title, and binds the tap to the enclosing layout so the whole
     * cell responds, not just the text.
     */
    private void setColumn(String imageUrl, String title, TextView row,final LinearLayout layout,final Category dadCategory){
		row.setText(title);
		setViewClick(layout, dadCategory);
    }
    
    //设置点击
    private void setViewClick(View l, final Category dadCategory){
    	// Each tap builds a new intent into the shared intent field before checking it.
    	l.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is parsed as an integer on every tap, so a non-numeric tag throws
				// NumberFormatException inside the click handler, and values outside 0 to 4 do
				// nothing. Example: tag "1" with bindid 7 opens the common list with type 23 and
				// tagid "7".
				switch (Integer.parseInt(dadCategory.getTag())) {
				case 0://全部分类
					intent =Utils.intentEPortal(
							mActivity,
							"com.evvovio.appplatform.sell.ui.SellCommonListActivity");
					if (intent != null && intent.getComponent() != null) {
						intent.putExtra("parentname", dadCategory.getCateName());
						intent.putExtra("common_listview_type", 16);//全部分类
						startActivity(intent);
					}
					break;
				case 1://分类 tagid
					intent =Utils.intentEPortal(
							mActivity,
							"com.evvovio.appplatform.sell.ui.SellCommonListActivity");
					if (intent != null && intent.getComponent() != null) {
						intent.putExtra("parentname", dadCategory.getCateName());
						intent.putExtra("common_listview_type", 23);//根据不同分类显示商品
						intent.putExtra("tagid", String.valueOf(dadCategory.getBindid()));
						startActivity(intent);
					}
					break;
				case 2://新品推荐列表
					intent =Utils.intentEPortal(
							mActivity,
							"com.evvovio.appplatform.sell.ui.SellCommonListActivity");
					if (intent != null && intent.getComponent() != null) {
						intent.putExtra("common_listview_type", 18); //新品推荐
						intent.putExtra("searchbean", String.valueOf(dadCategory.getBindid()));	//搜索标签			
						intent.putExtra("parentname", dadCategory.getCateName());
						startActivity(intent);
					}
					break;
				case 3://拼团
					
					intent =Utils.intentEPortal(
							getActivity(),
							"com.evvovio.appplatform.sell.ui.GrouponSummaryActivity");
					if (intent != null && intent.getComponent() != null) {
						intent.putExtra("activityId", String.valueOf(dadCategory.getBindid()));
						startActivity(intent);
					}
					break;
				case 4://品牌
					intent =Utils.intentEPortal(
							mActivity,
							"com.evvovio.appplatform.sell.ui.SellCommonListActivity");
					if (intent != null && intent.getComponent() != null) {
						intent.putExtra("common_listview_type", 103);//品牌浏览
						intent.putExtra("brandId", String.valueOf(dadCategory.getBindid()));
						intent.putExtra("parentname", dadCategory.getCateName());
						startActivity(intent);
					}
					break;
				default:
					break;
				}
			}
		});
    }

    @Override
    public void onResponse(Object response) {
    	// The response is cast to CategoryList because requestMallHome registers this fragment
    	// with that class. It is stored in the application and its category list resolved before
    	// the second request is queued.
    	CategoryList mallHome = (CategoryList) response;
    	BaseApplication.getInstance().setCategoryList(mallHome);
    	BaseApplication.getInstance().resolveCategory(mallHome.getCateList());

    	// The progress shown by requestMallHome is cancelled when the second request succeeds,
    	// or by onErrorResponse when either request fails.
    	requestMallRecomGoodHome();
    	// Runs right after the second request is queued, not after it completes.
    	super.notifyActivityChange();
    }

	/**
	 * Cached responses are ignored, so only network responses drive the screen.
	 */
	@Override
	public void onCacheResponse(Object response) {
		
	}

    /**
     * Precondition: bannerList is non-null and non-empty, which paddingData checks before calling,
     * because the title is taken from element 0. Setting the offscreen limit to the list size
     * keeps all pages alive; with 5 slides, up to 5 pages are kept on each side.
     */
    public void addHeadView(){
		// The adapter and page listener are created once per view. Later calls only hand the new
		// list to the existing adapter.
		if (imageAdapter == null) {
			imageTitle.setText(bannerList.get(0).getName());
			imageAdapter = new ImageAdapter(mActivity, bannerList, viewPager);
			viewPager.setAdapter(imageAdapter);
			viewPager.setOffscreenPageLimit(bannerList.size());
			indicator.setViewPager(viewPager);
			indicator.setCurrentItem(0);
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int arg0) {
					// Reads the field, so after a later paddingData reassigns bannerList, the
					// titles come from the new list.
					imageTitle.setText(bannerList.get(arg0).getName());
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		} else {
			imageAdapter.refreshDatas(bannerList);
		}
    }
    
    /**
     * 设置活动
     * @return void
     */
    public void addGridView(){
    	// Same create-once pattern as addHeadView. On later calls the adapter is refreshed with
    	// the same actBannerList instance.
    	if (cateBannerAdapter == null) {
    		cateBannerAdapter = new ActListBannerAdapter(mActivity, actBannerList, cateBannerViewpager);
    		cateBannerViewpager.setAdapter(cateBannerAdapter);
    		cateBannerViewpager.setOffscreenPageLimit(actBannerList.size());
    		cateBannerViewpagerIndicator.setViewPager(cateBannerViewpager);
    		cateBannerViewpagerIndicator.setCurrentItem(0);
    		cateBannerViewpagerIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				  
				  @Override 
				  public void onPageSelected(int arg0){
				  }
				  
				  @Override
				  public void onPageScrolled(int arg0, float arg1, int arg2) {
				  }
				  
				  @Override public void onPageScrollStateChanged(int arg0) {
				  }
			  
			  });
    	}else{
    		cateBannerAdapter.refreshDatas(actBannerList);
    	}
    }
	
	/**
	 * 主页传递的数据 根据模板数据显示
	 * @param result
	 */
	@SuppressWarnings("unchecked")
	public void paddingData(Object result) {
		// Stores the slides in the application before building any views.
		CategoryBindCombinationList mallRecomGoodHome = (CategoryBindCombinationList) result;
		BaseApplication.getInstance().setBanner(mallRecomGoodHome.getSlides());
		homeRootLayout.setVisibility(View.VISIBLE);//显示主页面
		bannerList = mallRecomGoodHome.getSlides();
		// With no slides the whole banner frame is hidden and addHeadView is not called.
		if(bannerList != null && !bannerList.isEmpty()){
			addHeadView();
			if (themeStyle != null
					&& themeStyle.getControlChangeAuto().equals("1")) {
				Utils.refresh(viewPager, bannerList.size());
			}
		}else{
			bannerLayout.setVisibility(View.GONE);
		}
		imageLoader.displayImage(mallRecomGoodHome.getMallLogo(), mActivity.getLogo());
		// Cleared before regrouping, so groups from an earlier call never mix with new ones.
		actBannerList.clear();
		// getActList must return a non-null list, since its size is read directly.
		if(mallRecomGoodHome.getActList().size() > 0){//活动
			int size = mallRecomGoodHome.getActList().size();
			List actList = mallRecomGoodHome.getActList();
			// Integer division keeps only full groups. Ten activities give count 2, with groups 0
			// to 3 and 4 to 7, and the last two are not shown. Fewer than four give no groups, and
			// the activity frame is hidden below.
			int count = size/4;//总数除以一组数的个数
			if(count > 0){
				for (int i = 0; i < count; i++) {
					int index = (i*4);
					List actLists = new ArrayList();
					actLists.add(0, actList.get(index));
					actLists.add(1, actList.get((index+1)));
					actLists.add(2, actList.get((index+2)));
					actLists.add(3, actList.get((index+3)));
					ActBannerList actbannerlist = new ActBannerList();
					actbannerlist.setActList(actLists);
					actBannerList.add(i, actbannerlist);
				}
			}
	    }
		// actBannerList is never null here, so in practice this is just the emptiness test.
		if(actBannerList != null && !actBannerList.isEmpty()){
			addGridView();
		}else{
			cateBannerFl.setVisibility(View.GONE);
		}

		// Rows are appended to listView in category order. Show type 1 gives an eight-cell grid, 2
		// a single image line, 3 and 4 three-image blocks with left or right layouts, and any
		// other number adds nothing. A non-numeric show type throws.
		categories = mallRecomGoodHome.getCateList();
		int size = categories.size();
		for (int i = 0; i < size; i++) {
			switch (Integer.parseInt(categories.get(i).getShowType())) {
			case CATE_ITEM_EIGHT_GRID:
				List<Category> list = categories.get(i).getChildList();
	    		final View convertView = LayoutInflater.from(mActivity).inflate(R.layout.cate_item_eight_grid,null);
	    		LinearLayout[] gridCategoryLayout = new LinearLayout[EIGHT_CATE];
	    		TextView[] textViews = new TextView[EIGHT_CATE];
				int[] gridCategory = new int[] { R.id.colnum_one, R.id.colnum_two, R.id.colnum_three, R.id.colnum_four, R.id.colnum_five, R.id.colnum_six, R.id.colnum_seven, R.id.colnum_eight};
				int[] gridCategoryIcon = new int[] { R.id.colnum_one_tv, R.id.colnum_two_tv, R.id.colnum_three_tv, R.id.colnum_four_tv, R.id.colnum_five_tv, R.id.colnum_six_tv, R.id.colnum_seven_tv, R.id.colnum_eight_tv};
				// Every cell first gets this fragment as its click listener. setColumn later
				// replaces it with a category click for the cells that are filled.
				for (int j = 0; j < EIGHT_CATE; j++) {
					gridCategoryLayout[j] = (LinearLayout) convertView.findViewById(gridCategory[j]);
					textViews[j] = (TextView) convertView.findViewById(gridCategoryIcon[j]);
					gridCategoryLayout[j].setOnClickListener(this);
				}
				// With eight or fewer children, only that many cells are filled and the rest
				// become INVISIBLE, which keeps their space so the grid shape holds. With 5
				// children, cells 5 to 7 are invisible. With more than eight, only the first eight
				// are shown.
				if(list.size() <= EIGHT_CATE){
					for (int j = 0; j < list.size(); j++) {
						setColumn(list.get(j).getImageUrl(),list.get(j).getCateName(),textViews[j],gridCategoryLayout[j], list.get(j));
					}
					for (int j = list.size(); j < EIGHT_CATE; j++) {
						gridCategoryLayout[j].setVisibility(View.INVISIBLE);
					}
				}else{
					for (int j = 0; j < EIGHT_CATE; j++) {
						setColumn(list.get(j).getImageUrl(),list.get(j).getCateName(),textViews[j],gridCategoryLayout[j], list.get(j));
					}
				}
				listView.addView(convertView);
				break;
			case CATE_ITEM_ONE_LINE:
				// The single-line row uses the category itself, not its children, and only its
				// image is tappable.
				Category category = categories.get(i);
	    		final View convertViewbandCate = LayoutInflater.from(mActivity).inflate(R.layout.cate_item_one_line,null);
	    		TextView brandTitle = (TextView) convertViewbandCate.findViewById(R.id.title);
				ImageView row1ImageView = (ImageView) convertViewbandCate.findViewById(R.id.img);
				imageLoader.displayImage(categories.get(i).getImageUrl(), row1ImageView);
				brandTitle.setText(categories.get(i).getCateName());
				setViewClick(row1ImageView, category);
				listView.addView(convertViewbandCate);
				break;
			case CATE_ITEM_THREE_CATE_LEFT://三功能左
				List<Category> listLedt = categories.get(i).getChildList();
	    		final View convertLeftView = LayoutInflater.from(mActivity).inflate(R.layout.cate_item_three_cate_left,null);
	    		ImageView[] gridCategoryImageViews = new ImageView[THREE_CATE];
	    		TextView gridTitle = (TextView) convertLeftView.findViewById(R.id.title);
				int[] gridCategoryLft = new int[] { R.id.img_one, R.id.img_two, R.id.img_three};
				for (int j = 0; j < THREE_CATE; j++) {
					gridCategoryImageViews[j] = (ImageView) convertLeftView.findViewById(gridCategoryLft[j]);
				}
				gridTitle.setText(categories.get(i).getCateName());
				// With fewer than three children, the remaining image views are left without an
				// image or a click. With two children, the third slot stays empty. Above three,
				// only the first three are used.
				if(listLedt.size() <= THREE_CATE){//3个
					for (int j = 0; j < listLedt.size(); j++) {
						setColumn(listLedt.get(j).getImageUrl(), gridCategoryImageViews[j], listLedt.get(j));
					}
				}else{
					for (int j = 0; j < THREE_CATE; j++) {
						setColumn(listLedt.get(j).getImageUrl(), gridCategoryImageViews[j], listLedt.get(j));
					}
				}
				listView.addView(convertLeftView);
				break;
			case CATE_ITEM_THREE_CATE_RIGHT: //三功能右
				List<Category> list2 = categories.get(i).getChildList();
	    		final View convertRightView = LayoutInflater.from(mActivity).inflate(R.layout.cate_item_three_cate_right,null);
	    		ImageView[] gridCategoryImage = new ImageView[THREE_CATE];
	    		TextView rightTitle = (TextView) convertRightView.findViewById(R.id.title);
				int[] gridCategoryRight = new int[] { R.id.img_one, R.id.img_two, R.id.img_three};
				for (int j = 0; j < THREE_CATE; j++) {
					gridCategoryImage[j] = (ImageView) convertRightView.findViewById(gridCategoryRight[j]);
				}
				rightTitle.setText(categories.get(i).getCateName());
				// Same filling rule as the left-hand layout: at most three children, and unfilled
				// slots are left untouched.
				if(list2.size() <= THREE_CATE){//3个
					for (int j = 0; j < list2.size(); j++) {
						setColumn(list2.get(j).getImageUrl(), gridCategoryImage[j], list2.get(j));
					}
				}else{
					for (int j = 0; j < THREE_CATE; j++) {
						setColumn(list2.get(j).getImageUrl(), gridCategoryImage[j], list2.get(j));
					}
				}
				listView.addView(convertRightView);
				break;
			default:
				break;
			}
			
		}
	}
	
	public void requestMallHome() {
		// Asks for top-level categories with parentId 0 and the token from string resources. This
		// fragment handles success, cache and error callbacks.
		String url = Utils.createServerUrl("/index.php?g=Api&m=WapIndex&a=getCategorysV2");
		Map<String, String> params = new HashMap<String, String>();
		params.put("parentId", String.valueOf(0));
		params.put("token", getString(R.string.Token));
		VolleyHttpClient volleyHttpClient = BaseApplication.getInstance().getVolleyHttpClient();
		// The progress shown here stays up until requestMallRecomGoodHome succeeds or a request fails.
		mActivity.showProgress(true);
		volleyHttpClient.get(url, CategoryList.class, this, this, this, params);
		
	}
	
	public void requestMallRecomGoodHome() {
		// Uses the same parentId and token. Success goes to the anonymous listener below, cached
		// results are ignored, and errors go to this fragment.
		String url = Utils.createServerUrl("/index.php?g=Api&m=WapIndex&a=getBindCombinationCategorys");
		Map<String, String> params = new HashMap<String, String>();
		params.put("parentId", String.valueOf(0));
		params.put("token", getString(R.string.Token));
		VolleyHttpClient volleyHttpClient = BaseApplication.getInstance().getVolleyHttpClient();
		volleyHttpClient.get(url, CategoryBindCombinationList.class, new Response.Listener<Object>() {

			@Override
			public void onResponse(Object result) {
				// The screen is filled before the progress indicator is cancelled.
				paddingData(result);
				mActivity.cancelProgress();
			}
		}, new Response.CacheListener<Object>() {
			@Override
			public void onCacheResponse(Object result) {

			}
		}, this, params);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates with the activity's inflater instead of the one passed in. With attach set to
		// false, the container only supplies layout parameters; initViews then wires the views and
		// sends the first request.
		Layoutinflater = LayoutInflater.from(mActivity);
		View view =  LayoutInflater.from(mActivity).inflate(R.layout.activity_common_home_bind_combination_categorys, container, false);
		initViews(view);
		return view;
	  }

	/**
	 * Grid cells that were not bound to a category keep this listener, so tapping them does
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		
	}
}
