/*
 * Turns navigation entries into Android Intents and opens a few screens directly. intentEPortal
 * and intentConfig each switch on an entry's numeric tag, choose a target Activity by its fully
 * qualified class name, and add the extras that screen reads. Both then call setClass, which loads
 * the class by reflection and gives null when the class cannot be found; either method also gives
 * null for a tag it has no case for, so callers must check the result. link opens screens for the
 * string tag constants declared here, and sends users with no user info to the login screen
 * instead. getEmail shows a chooser dialog whose grid positions index PKGEMAIL.
 */
package com.evvovio.appplatform.common.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.Category;
import com.evvovio.appplatform.common.bean.EPortalHomeInfo;
import com.evvovio.appplatform.common.ui.adapter.EmailGridViewAdapter;
import com.evvovio.txds.R;

/**
 * Keeps no mutable state: each method works only from its arguments, resources and
 * BaseApplication.getInstance(), so the static methods can be called in any order.
 */
public class AppConfig {

    /**
     * Tag strings that callers pass to link as mTag. link compares them with equals, so the exact
     * text matters: a caller must pass one of these constants or an equal string.
     */
    public static final String COLLECT_ARTICLE = "collect_article";

    public static final String COLLECT_GOODS = "collect_goods";

    public static final String REVIEW_ARTICLE = "review_article";

    public static final String REVIEW_GOODS = "review_goods";

    public static final String ORDER_GOODS = "order_goods";

    public static final String ORDER_HOTEL = "order_hotel";

    public static final String COUPON_GOODS = "coupon_goods";

    /**
     * No constant from REVIEW_FOOD through REVIEW_HOTEL has a branch in link, so passing one of
     * them to link for a signed-in user ends in the placeholder toast.
     */
    public static final String REVIEW_FOOD = "review_food";

    public static final String ORDER_FOOD = "order_food";

    public static final String COLLECT_FOOD = "collect_food";

    public static final String COLLECT_CAR = "collect_car";

    public static final String COUPON_FOOD = "coupon_food";

    public static final String REVIEW_CAR = "review_car";

    public static final String ORDER_CAR = "order_car";

    public static final String COLLECT_HOTEL = "collect_hotel";

    public static final String REVIEW_HOTEL = "review_hotel";

    /**
     * Package names for the email chooser, looked up by the grid position the user taps. The
     * grid's item order and count must line up with this array: a position of 3 or more would
     * throw ArrayIndexOutOfBoundsException.
     */
    public static final String[] PKGEMAIL = {"com.tencent.androidqqmail",
            "com.sina.mail", "com.netease.mobimail"};

    /**
     * 选择第三方邮箱客户端
     *
     * @param context
     */
    public static void getEmail(final Context context) {
        // The dialog is final so that the anonymous listeners below can cancel it or pass it on,
        // and CustomDialogStyle is applied through the two-argument constructor.
        final Dialog dialog = new Dialog(context, R.style.CustomDialogStyle);
        // The view is inflated with a null parent, so no root layout parameters come from a
        // container. The layout holds a title, a message, a divider line, an email grid and two
        // buttons, and this chooser hides the parts it does not use.
        View dialogView = LayoutInflater.from(context).inflate(
                R.layout.alert_dialog, null);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView message = (TextView) dialogView.findViewById(R.id.message);
        GridView emailGrid = (GridView) dialogView.findViewById(R.id.email);
        Button negativeBtn = (Button) dialogView
                .findViewById(R.id.negativeButton);
        Button positiveBtn = (Button) dialogView
                .findViewById(R.id.positiveButton);

        View line = dialogView.findViewById(R.id.line);
        title.setText(R.string.select_email);
        // Hiding the message, the line and the positive button leaves only the title, the email
        // grid and the cancel button. GONE also removes the space these views would take.
        message.setVisibility(View.GONE);
        emailGrid.setVisibility(View.VISIBLE);
        line.setVisibility(View.GONE);
        positiveBtn.setVisibility(View.GONE);
        // The adapter decides what each cell shows. Its item order must match PKGEMAIL because a
        // click is resolved by position alone.
        emailGrid.setAdapter(new EmailGridViewAdapter(context));

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel closes the dialog without starting any app. No cancel listener is set
                // here, so closing has no other effect.
                dialog.cancel();
            }
        });

        emailGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position goes straight into PKGEMAIL with no bounds check. The dialog is
                // passed with the chosen package name so that Utils.openApp gets both.
                Utils.openApp(context, PKGEMAIL[position], dialog);
            }
        });
        // The content view is set before show so that the dialog appears with this layout and not
        // empty.
        dialog.setContentView(dialogView);
        dialog.show();
    }


    /**
     * Maps an EPortalHomeInfo entry to an Intent for its screen by the numeric value of its tag.
     * Most list cases add the current token from BaseApplication. Content ids come from bindId,
     * and the navigation id comes from cateId, sent as a String in navId. Returns null for tags
     * with no case here, such as 3, 99 or 120, and also when the target class cannot be loaded.
     */
    public static Intent intentEPortal(EPortalHomeInfo mCategory, Context context) {
        Intent _intent = new Intent();
        // The tag is turned into an Integer and unboxed for the switch. If getTag gives a String
        // that is not a whole number, NumberFormatException propagates before any Intent is built.
        switch (Integer.valueOf(mCategory.getTag())) {
            case 1:// 新闻系列列表
                // Cases 1, 2, 4, 6 and 8 all target NewsCommonListActivity and differ only in
                // common_listview_type (1, 1, 2, 3, 4) and in their id extras. Here parentId
                // carries the entry's own cateId, while case 2 uses bindId.
                _intent.putExtra("token", BaseApplication.getInstance().getmToken());
                _intent.putExtra("parentId", mCategory.getCateId());
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("common_listview_type", 1);
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.NewsCommonListActivity", context);
                break;

            case 2:// 新闻列表
                _intent.putExtra("token", BaseApplication.getInstance().getmToken());
                _intent.putExtra("parentId", mCategory.getBindId());
                _intent.putExtra("parentname", mCategory.getCateName());
                // navId is a String made from cateId, while parentId keeps bindId's own type. The
                // receiving screen must read each with the getter for its type, or the value will
                // not be found.
                _intent.putExtra("navId", String.valueOf(mCategory.getCateId()));
                _intent.putExtra("common_listview_type", 1);
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.NewsCommonListActivity", context);
                break;

            case 4:// 分类列表
                _intent.putExtra("token", BaseApplication.getInstance().getmToken());
                // The category list sends bindId as typeId instead of parentId, with list type 2.
                _intent.putExtra("typeId", mCategory.getBindId());
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("navId", String.valueOf(mCategory.getCateId()));
                _intent.putExtra("common_listview_type", 2);
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.NewsCommonListActivity", context);
                break;

            case 5:// 文章详情
                // articleId is converted with String.valueOf, so a bindId of 42 arrives as "42".
                // Reading it as an int extra would find nothing.
                _intent.putExtra("articleId", String.valueOf(mCategory.getBindId()));
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.ArticleDetailActivity", context);
                break;

            case 6:// 专题列表
                _intent.putExtra("token", BaseApplication.getInstance().getmToken());
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("navId", String.valueOf(mCategory.getCateId()));
                _intent.putExtra("common_listview_type", 3);
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.NewsCommonListActivity", context);
                break;

            case 7: //全景页面
                // panoramicId keeps bindId's own type, unlike articleId above.
                _intent.putExtra("panoramicId", mCategory.getBindId());
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.FullViewActivity", context);
                break;

            case 8:
                // Case 8 sends no id at all: only the token, the name and list type 4.
                _intent.putExtra("token", BaseApplication.getInstance().getmToken());
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("common_listview_type", 4);
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.NewsCommonListActivity", context);
                break;

            case 9:// 相册详情
                // The album screen takes the name under albumname instead of the parentname key
                // used by the other cases.
                _intent.putExtra("albumname", mCategory.getCateName());
                _intent.putExtra("albumId", mCategory.getBindId());
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.AlbumDetailTemplateOneActivity", context);
                break;

            case 10://消息系列列表
                // The message list gets the token and navId but no common_listview_type, because
                // it has its own screen.
                _intent.putExtra("token", BaseApplication.getInstance().getmToken());
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("navId", String.valueOf(mCategory.getCateId()));
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.MessageActivity", context);
                break;

            case 11://用户设置
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.MoreActivity", context);
                break;

            case 80://酒店详情
                _intent.putExtra("parentname", mCategory.getCateName());
                // The hotel detail screen reads the hotel's bindId under the plain key id.
                _intent.putExtra("id", mCategory.getBindId());
                _intent = setClass(_intent, "com.evvovio.appplatform.hotel.ui.HotelSimpleRoomListActivity", context);
                break;
            case 81:// 酒店预订
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.hotel.ui.HotelSearchActivity", context);
                break;
            case 82:// 酒店订单
                _intent.putExtra("parentname", mCategory.getCateName());
                // currindex carries the resource id R.id.need_pay_order as an int, paired with
                // tradeStatus "bepaid". Case 109 and link's two order branches send the same pair.
                _intent.putExtra("currindex", R.id.need_pay_order);
                _intent.putExtra("tradeStatus", "bepaid");
                _intent = setClass(_intent, "com.evvovio.appplatform.hotel.ui.HotelOrderActivity", context);
                break;

            case 85://电子邮件客户端
                // Shows the email chooser at once as a side effect. The Intent returned for this
                // tag stays blank, with no class and no extras.
                getEmail(context);
                break;
            case 86:// 砸金蛋
                // Cases 86 to 89 send the same two extras, the name and bindId as activityId, and
                // differ only in the target class.
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activityId", mCategory.getBindId());
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.SmashGoldEggActivity", context);
                break;

            case 87:// 摇一摇
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activityId", mCategory.getBindId());
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.ShakeActivity", context);
                break;

            case 88:
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activityId", mCategory.getBindId());
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.Circle", context);
                break;

            case 89:// 刮刮卡
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activityId", mCategory.getBindId());
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.ScratchActivity", context);
                break;

            case 96://申请预约
                // Cases 96, 97, 100, 121 and 122 send no extras, only a target class.
                _intent = setClass(_intent, "com.evvovio.appplatform.car.ui.ServiceOrderActivity", context);
                break;
            case 97://助手
                _intent = setClass(_intent, "com.evvovio.appplatform.car.ui.AssistantActivity", context);
                break;
            case 98://百度地图网页
                _intent.putExtra("parentname", mCategory.getCateName());
                // This case ignores the entry's data apart from its name: the web screen always
                // gets the same fixed address.
                _intent.putExtra("webUrl", "http://map.baidu.com/mobile/webapp/index/index/foo=bar/tab=place/?bd_page_type=1&entry=&from=0&layout=2&pu=sz%401514_1514&ssid=0&third_party=wap_redirect&through=n&uid=0&fromhash=1&qq-pf-to=pcqq.c2c");
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.WebActivity", context);
                break;

            case 100: // 店铺首页
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.ShopHomeActivity", context);
                break;

            case 101: // 店铺分类
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.GoodsClassifyActivity", context);
                break;

            case 102: // 商品列表
                // searchbean is bindId as a String. For example, a bindId of 15 gives "15", which
                // goes with list type 18 to the shared sell list screen.
                _intent.putExtra("common_listview_type", 18);
                _intent.putExtra("searchbean", String.valueOf(mCategory.getBindId()));
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SellCommonListActivity", context);
                break;

            case 103: // 精选首页
                _intent.putExtra("parentname", mCategory.getCateName());
                // The value 103 here is a list type, not the tag. Case 104 sends the same list
                // type to SellCommonListActivity with a brandId, so the list type alone does not
                // identify the screen.
                _intent.putExtra("common_listview_type", 103);
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SelectedListActivity", context);
                break;

            case 104: // 品牌商品列表
                _intent.putExtra("common_listview_type", 103);
                _intent.putExtra("brandId", String.valueOf(mCategory.getBindId()));
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SellCommonListActivity", context);
                break;

            case 105: // 团购
                _intent.putExtra("parentname", mCategory.getCateName());
                // activity_type tells apart cases 106 and 107, which share SeckillActivity. Case
                // 105 sends it as well, to TuanActivity.
                _intent.putExtra("activity_type", "groupPurchase");// 标识团购
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.TuanActivity", context);
                break;
            case 106: // 限时抢购
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activity_type", "flashSale");// 标识限时抢购
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SeckillActivity", context);
                break;
            case 107: // 秒杀
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activity_type", "seckill");// 标识秒杀
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SeckillActivity", context);
                break;
            case 108:
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("common_listview_type", 16);
                // Unlike case 108 in intentConfig, this case also sends common_ispersonal and
                // common_isbuy, both false.
                _intent.putExtra("common_ispersonal", false);
                _intent.putExtra("common_isbuy", false);
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SellCommonListActivity", context);
                break;

            case 109: // 商品订单
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("currindex", R.id.need_pay_order);
                _intent.putExtra("tradeStatus", "bepaid");
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.OrderActivity", context);
                break;

            case 110: // 购物车
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.ShoppingCartActivity", context);
                break;
            case 111: // 积分商城
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.ScoreProductActivity", context);
                break;
            case 112:
                _intent.putExtra("parentname", mCategory.getCateName());
                // Case 112 sends list type 12 to the same sell list screen used by cases 102, 104
                // and 108.
                _intent.putExtra("common_listview_type", 12);
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SellCommonListActivity", context);
                break;
            case 121: // 门店地址
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.CompanyMapActivity", context);
                break;
            case 122: // 商户
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.MerchantsActivity", context);
                break;
            default:
                // Unknown tags give null. For example, tag 3 gives null here, although
                // intentConfig has a case for it.
                _intent = null;
                break;
        }
        // The result is null from the default case or from a failed setClass. Otherwise it is the
        // Intent that was filled in above.
        return _intent;
    }

    /**
     * Same tag-to-screen mapping as intentEPortal, but for a Category, and without the token
     * extra. It adds tag 3 (a web page from the entry's webUrl), 99 and 120, sends tag 4 to a
     * separate screen for one show type, and passes a type extra for tags 1 and 4. The annotation
     * only silences lint warnings about API levels.
     */
    @SuppressLint("NewApi")
    public static Intent intentConfig(Category mCategory, Context context) {
        Intent _intent = new Intent();
        switch (Integer.valueOf(mCategory.getTag())) {
            case 1:// 新闻系列列表
                _intent.putExtra("parentId", mCategory.getCateId());
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("common_listview_type", 1);
                // type comes from extendone if that is non-empty, else from showType if non-empty,
                // else it is left out. For example, extendone "" and showType "grid" give type
                // "grid". The null checks come first, so isEmpty is never called on null.
                if (mCategory.getExtendone() != null
                        && !mCategory.getExtendone().isEmpty()) {
                    _intent.putExtra("type", mCategory.getExtendone());
                } else if (mCategory.getShowType() != null
                        && !mCategory.getShowType().isEmpty()) {
                    _intent.putExtra("type", mCategory.getShowType());
                }
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.NewsCommonListActivity", context);
                break;

            case 2:// 新闻列表
                // This class reads the content id with getBindid, while cateId still feeds navId
                // as a String.
                _intent.putExtra("parentId", mCategory.getBindid());
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("navId", String.valueOf(mCategory.getCateId()));
                _intent.putExtra("common_listview_type", 1);
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.NewsCommonListActivity", context);
                break;

            case 3:// 网页
                // The entry's webUrl is passed as it is, including null, so WebActivity gets
                // whatever the entry holds.
                _intent.putExtra("webUrl", mCategory.getWebUrl());
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.WebActivity", context);
                break;

            case 4:// 分类列表
                _intent.putExtra("typeId", mCategory.getBindid());
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("navId", String.valueOf(mCategory.getCateId()));
                _intent.putExtra("common_listview_type", 2);
                if (mCategory.getExtendone() != null
                        && !mCategory.getExtendone().isEmpty()) {
                    _intent.putExtra("type", mCategory.getExtendone());
                } else if (mCategory.getShowType() != null
                        && !mCategory.getShowType().isEmpty()) {
                    _intent.putExtra("type", mCategory.getShowType());
                }
                // showType alone picks the screen. "sinanews_listview" sends the same extras to
                // SinaNewsListActivity, and the break inside the if skips the default target. For
                // example, extendone "x" with that showType gives type "x", yet the screen is
                // still SinaNewsListActivity.
                if (mCategory.getShowType() != null
                        && mCategory.getShowType().equals("sinanews_listview")) {
                    _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.SinaNewsListActivity", context);
                    break;
                }
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.NewsCommonListActivity", context);
                break;

            case 5:// 文章详情
                _intent.putExtra("articleId", String.valueOf(mCategory.getBindid()));
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.ArticleDetailActivity", context);
                break;

            case 6:// 专题列表
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("navId", String.valueOf(mCategory.getCateId()));
                _intent.putExtra("common_listview_type", 3);
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.NewsCommonListActivity", context);
                break;

            case 7: //全景页面
                _intent.putExtra("panoramicId", mCategory.getBindid());
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.FullViewActivity", context);
                break;

            case 8:
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("common_listview_type", 4);
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.NewsCommonListActivity", context);
                break;

            case 9:// 相册详情
                _intent.putExtra("albumname", mCategory.getCateName());
                _intent.putExtra("albumId", mCategory.getBindid());
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.AlbumDetailTemplateOneActivity", context);
                break;

            case 10://消息系列列表
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("navId", String.valueOf(mCategory.getCateId()));
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.MessageActivity", context);
                break;

            case 11://用户设置
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.MoreActivity", context);
                break;

            case 80://酒店详情
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("id", mCategory.getBindid());
                _intent = setClass(_intent, "com.evvovio.appplatform.hotel.ui.HotelSimpleRoomListActivity", context);
                break;
            case 81:// 酒店预订
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.hotel.ui.HotelSearchActivity", context);
                break;
            case 82:// 酒店订单
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("currindex", R.id.need_pay_order);
                _intent.putExtra("tradeStatus", "bepaid");
                _intent = setClass(_intent, "com.evvovio.appplatform.hotel.ui.HotelOrderActivity", context);
                break;

            case 85://电子邮件客户端
                // As in intentEPortal, the dialog is shown at once and the returned Intent has no
                // class.
                getEmail(context);
                break;
            case 86:// 砸金蛋
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activityId", mCategory.getBindid());
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.SmashGoldEggActivity", context);
                break;

            case 87:// 摇一摇
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activityId", mCategory.getBindid());
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.ShakeActivity", context);
                break;

            case 88:
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activityId", mCategory.getBindid());
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.Circle", context);
                break;

            case 89:// 刮刮卡
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activityId", mCategory.getBindid());
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.ScratchActivity", context);
                break;

            case 96://申请预约
                _intent = setClass(_intent, "com.evvovio.appplatform.car.ui.ServiceOrderActivity", context);
                break;
            case 97://助手
                _intent = setClass(_intent, "com.evvovio.appplatform.car.ui.AssistantActivity", context);
                break;
            case 98://百度地图网页
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("webUrl", "http://map.baidu.com/mobile/webapp/index/index/foo=bar/tab=place/?bd_page_type=1&entry=&from=0&layout=2&pu=sz%401514_1514&ssid=0&third_party=wap_redirect&through=n&uid=0&fromhash=1&qq-pf-to=pcqq.c2c");
                _intent = setClass(_intent, "com.evvovio.appplatform.news.ui.WebActivity", context);
                break;

            case 99:
                _intent.putExtra("parentname", mCategory.getCateName());
                // Case 99 exists only in this method: it sends list type 22 to the sell list
                // screen.
                _intent.putExtra("common_listview_type", 22);
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SellCommonListActivity", context);
                break;

            case 100: // 店铺首页
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.ShopHomeActivity", context);
                break;

            case 101: // 店铺分类
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.GoodsClassifyActivity", context);
                break;

            case 102: // 商品列表
                _intent.putExtra("common_listview_type", 18);
                _intent.putExtra("searchbean", String.valueOf(mCategory.getBindid()));
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SellCommonListActivity", context);
                break;

            case 103: // 精选首页
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("common_listview_type", 103);
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SelectedListActivity", context);
                break;

            case 104: // 品牌商品列表
                _intent.putExtra("common_listview_type", 103);
                _intent.putExtra("brandId", String.valueOf(mCategory.getBindid()));
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SellCommonListActivity", context);
                break;

            case 105: // 团购
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activity_type", "groupPurchase");// 标识团购
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.TuanActivity", context);
                break;
            case 106: // 限时抢购
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activity_type", "flashSale");// 标识限时抢购
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SeckillActivity", context);
                break;
            case 107: // 秒杀
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("activity_type", "seckill");// 标识秒杀
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SeckillActivity", context);
                break;
            case 108:
                _intent.putExtra("parentname", mCategory.getCateName());
                // This case sends only the name and list type 16, without the two boolean extras
                // that intentEPortal's case 108 adds.
                _intent.putExtra("common_listview_type", 16);
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SellCommonListActivity", context);
                break;

            case 109: // 商品订单
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("currindex", R.id.need_pay_order);
                _intent.putExtra("tradeStatus", "bepaid");
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.OrderActivity", context);
                break;

            case 110: // 购物车
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.ShoppingCartActivity", context);
                break;
            case 111: // 积分商城
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.ScoreProductActivity", context);
                break;
            case 112:
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("common_listview_type", 12);
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.SellCommonListActivity", context);
                break;
            case 120:
                // Case 120 sends the same typeId, name and navId as case 4, but with no list type,
                // and targets a grid screen instead.
                _intent.putExtra("typeId", mCategory.getBindid());
                _intent.putExtra("parentname", mCategory.getCateName());
                _intent.putExtra("navId", String.valueOf(mCategory.getCateId()));
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.ProductGridViewActivity", context);
                break;
            case 121: // 门店地址
                _intent = setClass(_intent, "com.evvovio.appplatform.sell.ui.CompanyMapActivity", context);
                break;
            case 122: // 商户
                _intent = setClass(_intent, "com.evvovio.appplatform.common.ui.MerchantsActivity", context);
                break;
            default:
                // As in intentEPortal, an unknown tag gives null, so callers must check before
                // starting an activity.
                _intent = null;
                break;
        }
        return _intent;
    }

    /**
     * 根据传入的字符串，设置所要跳转的类
     *
     * @param _intent
     * @param name
     * @param context
     * @return 设置好的Intent，类不存在时为null
     */
    private static Intent setClass(Intent _intent, String name, Context context) {
        // Class.forName loads the target by its fully qualified name and runs its static
        // initializers. Renaming or moving an Activity therefore fails only at run time, and the
        // catch turns that into a null result. The Intent is changed in place, so the caller's
        // reference already holds the class on success.
        try {
            _intent.setClass(context, Class.forName(name));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            // Returning null instead of an Intent with no class means a single null check covers
            // both an unknown tag and a missing class.
            _intent = null;
        }
        return _intent;
    }

    /**
     * 全局跳转处理
     *
     * @param context
     * @param mTag
     */
    public static void link(Context context, String mTag) {
        // No user info means nobody is signed in, so every tag leads to the login screen instead.
        // mTag is not passed on to that screen.
        if (BaseApplication
                .getInstance().getUserInfo() == null) {
            Intent _intent = Utils.intentEPortal(context,
                    "com.evvovio.appplatform.common.ui.UserLogin");
            // This branch checks the component as well as null, so a login screen that cannot be
            // resolved is skipped without a toast.
            if (_intent != null && _intent.getComponent() != null) {
                context.startActivity(_intent);
            }
        } else {
            // The Intent starts as null, so a tag that matches no branch, null included, reaches
            // the toast below. equals is called on the constant, so a null mTag does not throw.
            Intent _intent = null;
            if (AppConfig.COLLECT_ARTICLE.equals(mTag)) { // 文章收藏
                _intent = Utils.intentEPortal(context,
                        "com.evvovio.appplatform.news.ui.NewsCommonListActivity");
                // Utils.intentEPortal never returns null, so these putExtra calls are safe; for a
                // class that cannot be loaded the guard further down finds no component.
                _intent.putExtra("common_listview_type", 6);

            } else if (AppConfig.COLLECT_GOODS.equals(mTag)) { // 商品收藏
                _intent = Utils.intentEPortal(context,
                        "com.evvovio.appplatform.sell.ui.SellCommonListActivity");
                // List types used by link: 6 and 7 go to the news list for article collections and
                // reviews, and 17, 19 and 14 go to the sell list for goods collections, goods
                // reviews and coupons.
                _intent.putExtra("common_listview_type", 17);

            } else if (AppConfig.REVIEW_ARTICLE.equals(mTag)) { // 文章评论
                _intent = Utils.intentEPortal(context,
                        "com.evvovio.appplatform.news.ui.NewsCommonListActivity");
                _intent.putExtra("common_listview_type", 7);

            } else if (AppConfig.REVIEW_GOODS.equals(mTag)) { // 商品评论
                _intent = Utils.intentEPortal(context,
                        "com.evvovio.appplatform.sell.ui.SellCommonListActivity");
                _intent.putExtra("common_listview_type", 19);

            } else if (AppConfig.ORDER_GOODS.equals(mTag)) { // 商品交易订单
                _intent = Utils.intentEPortal(context,
                        "com.evvovio.appplatform.sell.ui.OrderActivity");
                _intent.putExtra("currindex",
                        R.id.need_pay_order);
                _intent.putExtra("tradeStatus", "bepaid");
                // The page title comes from a string resource, because link has no entry name to
                // pass the way the intent methods do.
                _intent.putExtra("parentname", context.getString(R.string.center_order));

            } else if (AppConfig.ORDER_HOTEL.equals(mTag)) { // 酒店订单
                _intent = Utils.intentEPortal(context,
                        "com.evvovio.appplatform.hotel.ui.HotelOrderActivity");
                // The hotel order branch sends the same three extras as the goods order branch, in
                // a different order; the order of putExtra calls does not matter.
                _intent.putExtra("parentname", context.getString(R.string.center_hotel_order));
                _intent.putExtra("currindex", R.id.need_pay_order);
                _intent.putExtra("tradeStatus", "bepaid");

            } else if (AppConfig.COUPON_GOODS.equals(mTag)) { // 卡券包
                _intent = Utils.intentEPortal(context,
                        "com.evvovio.appplatform.sell.ui.SellCommonListActivity");
                _intent.putExtra("common_listview_type", 14);

            }


            // Both failures end here: an unmatched tag leaves the Intent null, and a class that
            // cannot be resolved leaves it without a component.
            if (_intent != null && _intent.getComponent() != null) {
                context.startActivity(_intent);
            } else {
                // The user gets the waiting_for_develop message instead of a new screen; no
                // exception reaches the caller.
                Toast.makeText(
                        context,
                        context.getString(R.string.waiting_for_develop),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
}
