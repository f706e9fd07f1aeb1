/*
 * Loads one member company's details, using the companyid passed in the intent, and shows its
 * fields plus an HTML introduction in a WebView. onCreate gets the image loader, binds the views
 * with initViews and calls requestDataSource. On success the scroll view is shown and filled. On
 * failure it is replaced by an empty view whose button repeats the request.
 */
package com.evvovio.appplatform.common.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.MemberDetail;
import com.evvovio.appplatform.common.bean.MemberInfo;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.framework.cachefoundation.http.VolleyHttpClient;
import com.evvovio.framework.volley.Response;
import com.evvovio.framework.volley.VolleyError;
import com.evvovio.txds.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 招商引资详细页面展示
 */
public class MerchantsDetailActivity extends BaseActivity {

	/**
	 * Taken from the application in onCreate before the first request, because onResponse uses it.
	 */
	private ImageLoader imageLoader;

	private Button btnview;

	private ScrollView scrollview;

	private FrameLayout unexpectedLayout;

	private ImageView img;

	private TextView name, countNum, regionName, businessDetail, phoneNum,
			typeName, yearNum;

	private WebView webview;

	private void requestDataSource() {
		String url = Utils
				.createServerUrl("/index.php?g=Api&m=Shops&a=mall_getMemberinfo");
		Map<String, String> params = new HashMap<String, String>();
		// Company id from the launching intent's extras.
		params.put("companyid", getIntent().getStringExtra("companyid"));
		params.put("token", getString(R.string.Token));

		VolleyHttpClient httpClient = BaseApplication.getInstance()
				.getVolleyHttpClient();

		showProgress(true);
		httpClient.post(url, MemberInfo.class, null, params,
				new Response.Listener<Object>() {

					@Override
					public void onResponse(Object object) {

						cancelProgress();
						scrollview.setVisibility(View.VISIBLE);
						unexpectedLayout.setVisibility(View.GONE);
						// Every field shown below comes from the detail object in the response.
						MemberInfo memberInfo = (MemberInfo) object;
						MemberDetail memberDetail = memberInfo.getDetail();
						// The logo is loaded through Universal Image Loader into img.
						imageLoader.displayImage(
								memberDetail.getEterpriseImg(), img);
						name.setText(memberDetail.getEterpriseName());
						countNum.setText(memberDetail.getCompanySize());
						regionName.setText(memberDetail.getArea());
						businessDetail.setText(memberDetail.getScope());
						phoneNum.setText(memberDetail.getTelephone());
						typeName.setText(memberDetail.getType());

						// 成立年份
						yearNum.setText(memberDetail.getEstablishmentYear());
						String introduction = memberDetail.getExplain();

						// 对webview的设置
						WebSettings setting = webview.getSettings();

						// 对编码方式进行设置，避免中文乱码
						setting.setDefaultTextEncodingName("UTF-8");

						// 单列布局，使内容适应屏幕宽度
						setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

						// The introduction is inserted unchanged into a single paragraph;
						// break-all wraps long unbroken text, and the meta tag plus the UTF-8
						// settings keep Chinese text readable.
						StringBuffer sb = new StringBuffer();
						sb.append("<html><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />");
						sb.append("<body><p style=\"word-break:break-all; padding:12px;\">");
						sb.append(introduction);
						sb.append("</p></body></html>");

						// Loaded with no base URL, as text/html in UTF-8.
						webview.loadDataWithBaseURL(null, sb.toString(),
								"text/html", "UTF-8", null);

					}
				}, null, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the details are hidden and btnview becomes a retry that calls
						// requestDataSource again.
						cancelProgress();
						setUnexpectedView(R.drawable.empty_content,
								Utils.error(error.mStatus,
										MerchantsDetailActivity.this,
										error.message));
						btnview.setVisibility(View.VISIBLE);
						btnview.setText(R.string.again_net);
					}
				}, false);
	}

	/**
	 * 设置数据为空，无网络时的图片和提示文字
	 * 
	 * @param drawableResId
	 * @param text
	 */
	private void setUnexpectedView(int drawableResId, String text) {
		scrollview.setVisibility(View.GONE);
		initUnexpectedLayout(unexpectedLayout, drawableResId, text);
	}

	public void initViews() {
		setLeftButton();
		// The title comes from the parentname extra.
		setTitleText(getIntent().getStringExtra("parentname"));

		unexpectedLayout = (FrameLayout) findViewById(R.id.home_unexpected_layout);

		scrollview = (ScrollView) findViewById(R.id.scrollview);

		btnview = (Button) findViewById(R.id.empty_btn);

		btnview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestDataSource();
			}
		});

		img = (ImageView) findViewById(R.id.img);

		// 企业名称
		name = (TextView) findViewById(R.id.name);

		// 企业人员规模
		countNum = (TextView) findViewById(R.id.count_num);

		// 企业地区
		regionName = (TextView) findViewById(R.id.region_name);

		// 企业类型
		typeName = (TextView) findViewById(R.id.type_name);

		// 企业成立年份
		yearNum = (TextView) findViewById(R.id.year_num);

		// 企业提供商品或服务
		businessDetail = (TextView) findViewById(R.id.business_detail);

		// 企业联系方式
		phoneNum = (TextView) findViewById(R.id.phone_num);

		// 企业其它信息
		webview = (WebView) findViewById(R.id.webview);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_merchants_detail);
		super.onCreate(savedInstanceState);

		imageLoader = BaseApplication.getInstance().getImageLoader();

		initViews();

		requestDataSource();
	}

}
