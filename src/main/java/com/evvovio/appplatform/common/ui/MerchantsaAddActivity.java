/*
 * Implements the form screen for adding a company profile, or editing one when the launching
 * intent carries a "selfinfoid" extra. In edit mode, initViews first loads the existing record and
 * fills the form. Region, type and size are picked from popup windows that set both the visible
 * labels and the separate values that get submitted. A picture from the album or camera comes back
 * through onActivityResult, which subsamples, JPEG-compresses and rescales it into the pictrue
 * field. On save, onClick checks every required field in a fixed order, writes the picture to
 * external storage through compressImage and sends the form as a multipart upload, or as a plain
 * post when editing without a new picture.
 */
package com.evvovio.appplatform.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.common.bean.AreaList;
import com.evvovio.appplatform.common.bean.MemberDetail;
import com.evvovio.appplatform.common.bean.MemberInfo;
import com.evvovio.appplatform.common.bean.UserInfo;
import com.evvovio.appplatform.common.ui.adapter.RegionGridViewAdapter;
import com.evvovio.appplatform.common.utils.CammerDialogTwo;
import com.evvovio.appplatform.common.utils.ResourceUtil;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.appplatform.common.view.CustomDialog;
import com.evvovio.framework.vo.BaseResponse;
import com.evvovio.framework.volley.Response;
import com.evvovio.framework.volley.VolleyError;
import com.evvovio.txds.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An activity with two modes chosen by the "selfinfoid" intent extra: with it the form updates an
 * existing record and the picture is optional; without it the form creates a record and a picture
 * is required.
 */
public class MerchantsaAddActivity extends BaseActivity {

    /**
     * Target size that scaleBtmap computes for each bitmap it resizes; it is written on every
     * call, so its value only matters inside that method.
     */
    private int picWidth, picHeight;

    private final static int SELECT_IMG_ALBUM = 0;   //选择相册方式得到照片 
    private final static int SELECT_IMG_CAMMER = 1;  //选择照相方式得到照片
    private final static String IMG_TEMP = "temp"; //临时文件名
    private final static int SCALE = 1;
    /**
     * Base file name that selectPic copies into saveImage; compressImage then writes the JPEG
     * under this name in the external storage root.
     */
    private final static String IMG_SAVE_NAME_HEAD = "usercenterhead";
    private final static String IMG_ENDWITH_JPG = ".jpg";
    private Button btnSave, btnCancel;
    private EditText name, msg, date, tel, introduce;
    private TextView type, region, scale, img;
    private Button btnview;
    private ScrollView scrollview;
    private int xScale;
    private int yScale;
    /**
     * The picked and resized company picture; non-null means a picture is waiting to be uploaded.
     * The discard dialog and onDestroy recycle it and set it back to null.
     */
    private Bitmap pictrue;
    private RelativeLayout homeLayout;
    /**
     * These hold the values sent to the server, apart from the text shown in the labels. The
     * popups set them by list position, and edit mode fills them from the loaded record, so
     * validation passes without reopening the popups.
     */
    private String scaleNum, typeName, regionName;
    /**
     * Set only in selectPic, so it stays null until a picture has been chosen through that path,
     * and compressImage builds the output file name from it.
     */
    private String saveImage;
    /**
     * Written by compressImage and read by onClick right after compressImage(pictrue), so the
     * upload always points at the file that the most recent compression wrote.
     */
    private String filename;
    private FrameLayout unexpectedLayout;

    /**
     * Pixel sizes from dimension resources, read in selectPic and passed to the picture dialog
     * together with the 1:1 aspect values.
     */
    private int imgWidth;

    private int imgHeight;

    /**
     * Loads an image file in two passes: first only its size, to pick a subsample factor near a
     * 480x800 frame, then the pixels at that factor. The result is passed through compressImage,
     * so this call also writes the JPEG file.
     */
    private Bitmap getImage(String filePath) {
        Bitmap b = null;
        // Decoding runs only for a non-empty filePath; a null or empty path skips it and the
        // method returns null, so onActivityResult then leaves pictrue and the label unchanged.
        if (!Utils.isEmpty(filePath)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills in only outWidth and outHeight and
            // allocates no pixels, so large photos can be measured cheaply.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, opts);
            int w = opts.outWidth;  //获取真实图片宽度
            int h = opts.outHeight; //获取真实图片高度

            float dw = 480f;
            float dh = 800f;
            int be = 1;
            if (w > h && w > dw) {
                // The (int) cast truncates, so a 3000x2000 photo gives 3000 / 480 = 6.25, which
                // becomes 6. The decoder may round this down further to a power of two.
                be = (int) (opts.outWidth / dw);
            } else if (w < h && h > dh) {
                // Portrait case: a 1080x1920 photo gives 1920 / 800 = 2.4, which truncates to 2. A
                // square image matches neither branch because w equals h, so it keeps a factor of
                // 1 whatever its size.
                be = (int) (opts.outHeight / dh);
            }

            // This guards against a zero or negative factor; the branches above never give one.
            if (be <= 0) {
                be = 1;
            }
            opts.inSampleSize = be;
            // Clearing the bounds-only flag makes the second decodeFile call return real pixels,
            // read at the subsample factor set just above.
            opts.inJustDecodeBounds = false;
            opts.inPurgeable = true;

            Bitmap btmp = BitmapFactory.decodeFile(filePath, opts);
            // compressImage returns the image decoded back from its compressed JPEG bytes, so the
            // bitmap passed on already shows the compression loss.
            b = compressImage(btmp);
        }
        return b;
    }

    /**
     * Encodes the bitmap as JPEG and lowers the quality until the encoded size drops to about 80
     * KB, writes those bytes to the file named by saveImage, then decodes the same bytes back into
     * a new bitmap. It has a side effect that callers depend on: it sets filename.
     */
    private Bitmap compressImage(Bitmap image) {
        int options = 100;
        // 图片尺寸不变，缩放图片占用的内存
        if (image != null && !image.isRecycled()) {
            // The path comes from the external storage root plus saveImage plus ".jpg". With
            // saveImage set by selectPic this is usercenterhead.jpg, and each call overwrites the
            // last file.
            filename = Environment.getExternalStorageDirectory() + File.separator + saveImage + IMG_ENDWITH_JPG;
            File imgFile = new File(filename);
            ByteArrayInputStream is = null;
            try {
                // createNewFile returns false when the file already exists; the FileOutputStream
                // below truncates it either way, so an older image is replaced.
                imgFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(imgFile);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                // The check uses integer kilobytes, so 82943 bytes gives 80 and stops the loop,
                // while 82944 gives 81 and goes on. The first pass encodes at quality 100 again,
                // and later passes try 90, 80 and so on down.
                while (baos.toByteArray().length / 1024 > 80) {
                    baos.reset();
                    image.compress(Bitmap.CompressFormat.JPEG, options, baos);
                    options -= 10;
                }
                is = new ByteArrayInputStream(baos.toByteArray());
                baos.writeTo(fos);
                baos.flush();
                fos.flush();
                fos.close();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Decoding from the in-memory stream gives a bitmap equal to what was saved. onClick
            // ignores this return value and uses only the file.
            return BitmapFactory.decodeStream(is, null, null);
        } else {
            return null;
        }

    }

    /**
     * Needs a non-null string, because matches is called on it directly. String.matches tests the
     * whole string, so "13812345678" passes (1, then 3, then nine digits), while "12812345678" or
     * a twelve-digit number fails.
     */
    public static boolean isMobileNO(String mobiles) {
        String telRegex = "[1][358]\\d{9}";//"[1]"代表第1位为数字1，"[358]"代表第二位可以为3、5、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。  
        return mobiles.matches(telRegex);
    }

    /**
     * Scales the bitmap down by a divisor chosen from its width alone: 4 above 4000 px, 3 above
     * 3000, 2 above 2000, 1.5 above 1500, otherwise no change. Both sides use the same divisor, so
     * the aspect ratio is kept apart from truncation.
     */
    private Bitmap scaleBtmap(Bitmap bitmap) {
        Bitmap newbmp = null;
        if (bitmap != null && !bitmap.isRecycled()) {

            // Example: a 4032x3024 bitmap takes the first branch and becomes 1008x756, a scale of
            // 0.25. An 1800x1200 one takes the 1.5 branch and becomes 1200x800.
            if (bitmap.getWidth() > 4000) {
                picWidth = bitmap.getWidth() / 4;
                picHeight = bitmap.getHeight() / 4;
            } else if (bitmap.getWidth() > 3000) {
                picWidth = bitmap.getWidth() / 3;
                picHeight = bitmap.getHeight() / 3;
            } else if (bitmap.getWidth() > 2000) {
                picWidth = bitmap.getWidth() / 2;
                picHeight = bitmap.getHeight() / 2;
            } else if (bitmap.getWidth() > 1500) {
                picWidth = (int) (bitmap.getWidth() / 1.5);
                picHeight = (int) (bitmap.getHeight() / 1.5);
            } else {
                picWidth = bitmap.getWidth();
                picHeight = bitmap.getHeight();
            }

            // The scale factors are worked out back from the rounded target size, so the matrix
            // produces close to picWidth by picHeight pixels.
            float scaleWidth = ((float) picWidth) / bitmap.getWidth();
            float scaleHeight = ((float) picHeight) / bitmap.getHeight();

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            // Even at a factor of 1 this builds a new bitmap through the matrix, and the filter
            // flag smooths the downscaled pixels.
            newbmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return newbmp;
    }

    /**
     * Hides the form and hands the error image and message to the base class's unexpected-layout
     * helper.
     */
    private void setUnexpectedView(int resId, String errorMsg) {
        scrollview.setVisibility(View.GONE);
        initUnexpectedLayout(unexpectedLayout, resId, errorMsg);
    }

    //所在区域
    public PopupWindow createRegionWindow() {
        // Each call inflates and shows a new popup; dismissing it happens only in the item
        // listener or through an outside touch, since it is focusable and outside-touchable.
        View coverView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "region_popwindow"), null);// popupwindow
        final PopupWindow popupWindow = new PopupWindow(coverView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        popupWindow.setWidth(getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "hotel_pop_window_width")));
        GridView gv = (GridView) coverView.findViewById(ResourceUtil.getId(this, "hotel_price"));
        TextView t1 = (TextView) coverView.findViewById(ResourceUtil.getId(this, "title"));
        t1.setText("所在区域：");
        // The area choices are not loaded here; they must come with the launching intent as a
        // serializable list under "areaList".
        List<AreaList> itemList = (List<AreaList>) getIntent().getSerializableExtra("areaList");
        RegionGridViewAdapter adapter = new RegionGridViewAdapter(this, itemList, 0);
        adapter.isFisrt = false;
        gv.setAdapter(adapter);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "hotel_border_bg")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // The popup is shown before its item listener is attached. Both happen in this same call
        // on the UI thread, so no tap can be handled in between.
        popupWindow.showAtLocation(homeLayout, Gravity.CENTER, 0, 0);
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen item sets both the label and regionName; only regionName is checked
                // and sent as "area" on save.
                AreaList cityItem = (AreaList) parent.getItemAtPosition(position);
                region.setText(cityItem.getName());
                regionName = cityItem.getName();
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    //公司规模
    public PopupWindow createScaleWindow() {

        // The labels come from the "company_scale" string array, but the submitted value comes
        // from the fixed switch below, matched by position. The two must stay in the same order.
        final String[] hotelPrice = getResources().getStringArray(ResourceUtil.getStringArrayId(this, "company_scale"));
        View coverView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "hotel_price_popup_window"), null);// popupwindow
        final PopupWindow popupWindow = new PopupWindow(coverView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "hotel_pop_window_width")));
        ListView lv1 = (ListView) coverView.findViewById(ResourceUtil.getId(this, "hotel_price"));
        TextView t1 = (TextView) coverView.findViewById(ResourceUtil.getId(this, "title"));
        t1.setText("公司规模：");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                ResourceUtil.getLayoutId(this, "popup_window_item"), hotelPrice);
        lv1.setAdapter(adapter);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "hotel_border_bg")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(homeLayout, Gravity.CENTER, 0, 0);
        lv1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                scale.setText(hotelPrice[position]);


                // Positions 0 to 7 map to the eight size ranges. A position past 7 changes the
                // label but leaves scaleNum as it was, which can be null before any pick.
                switch (position) {
                    case 0:
                        scaleNum = "1-49人";
                        break;
                    case 1:
                        scaleNum = "50-99人";
                        break;
                    case 2:
                        scaleNum = "100-499人";
                        break;
                    case 3:
                        scaleNum = "500-999人";
                        break;
                    case 4:
                        scaleNum = "1000-2999人";
                        break;
                    case 5:
                        scaleNum = "3000-4999人";
                        break;
                    case 6:
                        scaleNum = "5000-9999人";
                        break;
                    case 7:
                        scaleNum = "10000人以上";
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    //公司类型
    public PopupWindow createTypeWindow() {
        // Same popup pattern as the size picker, fed by the "company_type" array; the chosen
        // position decides typeName, and the array must keep the order of the switch below.
        final String[] hotelPrice = getResources().getStringArray(ResourceUtil.getStringArrayId(this, "company_type"));
        View coverView = LayoutInflater.from(this).inflate(ResourceUtil.getLayoutId(this, "hotel_price_popup_window"), null);// popupwindow
        final PopupWindow popupWindow = new PopupWindow(coverView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "hotel_pop_window_width")));
        ListView lv1 = (ListView) coverView.findViewById(ResourceUtil.getId(this, "hotel_price"));
        TextView t1 = (TextView) coverView.findViewById(ResourceUtil.getId(this, "title"));
        t1.setText("公司类型：");
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                ResourceUtil.getLayoutId(this, "popup_window_item"), hotelPrice);
        lv1.setAdapter(adapter);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this, "hotel_border_bg")));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(homeLayout, Gravity.CENTER, 0, 0);
        lv1.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                type.setText(hotelPrice[position]);
                // Only three positions are mapped. Any other position updates the label but keeps
                // the earlier typeName.
                switch (position) {
                    case 0:
                        typeName = "企业单位";
                        break;
                    case 1:
                        typeName = "事业单位或社会团体";
                        break;
                    case 2:
                        typeName = "个体经营";
                        break;
                    default:
                        break;
                }
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Binds the form views and the click handling, stops Enter in the text fields, and in edit
     * mode starts the request that fills the form. It has to run after setContentView, because
     * every lookup here reads the inflated layout.
     */
    public void initViews() {
        setLeftButton();
        setTitleText(R.string.send_memberinfo);
        homeLayout = (RelativeLayout) findViewById(R.id.homeLayout);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        name = (EditText) findViewById(R.id.name);
        msg = (EditText) findViewById(R.id.msg);
        type = (TextView) findViewById(R.id.type);
        region = (TextView) findViewById(R.id.region);
        scale = (TextView) findViewById(R.id.scale);
        img = (TextView) findViewById(R.id.img);
        date = (EditText) findViewById(R.id.date);
        tel = (EditText) findViewById(R.id.tel);
        introduce = (EditText) findViewById(R.id.introduce);
        btnSave = (Button) findViewById(R.id.btn_save);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnSave.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        region.setOnClickListener(this);
        type.setOnClickListener(this);
        scale.setOnClickListener(this);
        img.setOnClickListener(this);
        btnview = (Button) findViewById(R.id.empty_btn);
        unexpectedLayout = (FrameLayout) findViewById(R.id.home_unexpected_layout);
        // Each of these five fields gets its Enter key consumed, so the key adds no line break to
        // the text.
        noEnter(name);
        noEnter(msg);
        noEnter(date);
        noEnter(tel);
        noEnter(introduce);

        //自身公司信息id
        if (getIntent().getStringExtra("selfinfoid") != null) {
            // Edit mode: the record is fetched by "companyid" using the token held by the
            // application object, while the save request below reads its token from a string
            // resource.
            String url = Utils.createServerUrl("/index.php?g=Api&m=Shops&a=mall_getMemberinfo");
            Map<String, String> params = new HashMap<>();
            params.put("companyid", getIntent().getStringExtra("selfinfoid"));
            params.put("token", BaseApplication.getInstance().getmToken());
            showProgress(true);
            BaseApplication.getInstance().getVolleyHttpClient().post(url, MemberInfo.class, null, params, new Response.Listener<Object>() {
                @Override
                public void onResponse(Object object) {
                    cancelProgress();
                    // On success the whole layout is shown and each field is filled from the
                    // response detail. The picture label changes to the re-upload prompt, not the
                    // uploaded marker, so a tap opens the picker.
                    homeLayout.setVisibility(View.VISIBLE);
                    MemberInfo info = (MemberInfo) object;
                    MemberDetail memberDetail = info.getDetail();
                    name.setText(memberDetail.getEterpriseName());
                    msg.setText(memberDetail.getScope());
                    type.setText(memberDetail.getType());
                    region.setText(memberDetail.getArea());
                    scale.setText(memberDetail.getCompanySize());
                    img.setText("重新上传图片");
                    date.setText(memberDetail.getEstablishmentYear());
                    tel.setText(memberDetail.getTelephone());
                    introduce.setText(memberDetail.getExplain());
                    // The three selection values are copied from the record as well, so saving an
                    // unchanged form passes the checks for them.
                    scaleNum = memberDetail.getCompanySize();
                    typeName = memberDetail.getType();
                    regionName = memberDetail.getArea();
                }
            }, null, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError e) {
                    cancelProgress();
                    // The scroll view is made visible, and then setUnexpectedView hides it again
                    // and shows the error layout, with the button text set to the retry label.
                    scrollview.setVisibility(View.VISIBLE);
                    setUnexpectedView(R.drawable.empty_content, Utils.error(e.mStatus, MerchantsaAddActivity.this, e.message));
                    btnview.setText(R.string.again_net);
                }
            }, false);
        }
    }

    /**
     * Attaches an editor-action listener that swallows the hardware Enter key. Soft-keyboard
     * actions arrive with a null event and fall through to false, so the default action still
     * runs.
     */
    public void noEnter(EditText edit) {//edit是EditText组件
        edit
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v,
                                                  int actionId, KeyEvent event) {
                        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                            return true;//默认false,键盘会换行。
                        return false;
                    }
                });
    }

    /**
     * Handles the result of the picture dialog: request code 0 carries an album URI in the intent
     * data, and request code 1 means the camera wrote into temp.jpg in the external storage root.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // The temp file name is built from IMG_TEMP, the same name given to CammerDialogTwo in
        // selectPic, so both sides refer to one file.
        File tempFile = new File(Environment.getExternalStorageDirectory() + "/" + IMG_TEMP + IMG_ENDWITH_JPG);
        Uri uri = null;
        switch (requestCode) {
            case SELECT_IMG_ALBUM:
                if (intent != null) {
                    uri = intent.getData();  //得到用户点击的图片的url
                }
                break;
            case SELECT_IMG_CAMMER:
                // The camera result is read from tempFile only after a capture; a cancelled one
                // leaves uri null, so an earlier photo in tempFile is not loaded again.
                if (resultCode == RESULT_OK) {
                    uri = Uri.fromFile(tempFile);
                }
                break;
            default:
                break;
        }
        // With no URI (a cancelled camera, an album result without an intent, or an unknown
        // request code) nothing changes.
        if (uri != null) {
            try {
                // The content URI is turned into a file path because getImage decodes from a path.
                // An exception anywhere in this chain is printed and leaves pictrue and the label
                // unchanged.
                String path = Utils.getRealFilePath(getApplicationContext(), uri);
                Bitmap bitmap = getImage(path);
                if (bitmap != null) {
                    // This marker text is also the switch the image click handler checks, so only
                    // a picture that loaded sets it.
                    pictrue = scaleBtmap(bitmap);
                    img.setText("已上传");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends every click to a branch by comparing view ids with ids resolved by name through
     * ResourceUtil: save, the three pickers, the picture label, and cancel.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == ResourceUtil.getId(this, "btn_save")) {

            //修改
            if (getIntent().getStringExtra("selfinfoid") != null) {
                // Update path. The steps run in order: check the login, then check each required
                // field, stopping at the first gap with a toast, then build the parameters and
                // send.
                String url = Utils.createServerUrl("/index.php?g=Api&m=Shops&a=mall_modifyMyselfInfo");
                Map<String, String> params = new HashMap<String, String>();
                // This request takes its token from a string resource and sends the user id from
                // the logged-in user as well.
                String access_token = getString(R.string.Token);
                params.put("token", access_token);
                UserInfo user = BaseApplication.getInstance().getUserInfo();
                // With no logged-in user the screen sends nothing; it opens the login activity
                // when the intent resolves to a component, and otherwise just shows the toast.
                if (user == null) {
                    cancelProgress();
                    showToast(getString(ResourceUtil.getStringId(this, "fisrt_logon")));
                    Intent updateIntent = Utils.intentEPortal(MerchantsaAddActivity.this, "com.evvovio.appplatform.common.ui.UserLogin");
                    if (updateIntent != null && updateIntent.getComponent() != null) {
                        startActivity(updateIntent);
                    }
                    return;
                }

                // The checks trim whitespace, so a field of spaces counts as empty, but the values
                // put in params below are sent untrimmed.
                if (name == null || name.getText().toString().trim().isEmpty()) {
                    showToast("公司名称 不能为空");
                    return;
                }
                if (typeName == null || typeName.trim().isEmpty()) {
                    showToast("公司类型不能为空");
                    return;
                }
                if (tel == null || tel.getText().toString().trim().isEmpty()) {
                    showToast("公司电话不能为空");
                    return;
                }
                if (regionName == null || regionName.trim().isEmpty()) {
                    showToast("所在区域不能为空");
                    return;
                }

                if (msg == null || msg.getText().toString().trim().isEmpty()) {
                    showToast("经营范围不能为空");
                    return;
                }
                if (scaleNum == null || scaleNum.trim().isEmpty()) {
                    showToast("公司规模不能为空");
                    return;
                }
                if (date == null || date.getText().toString().trim().isEmpty()) {
                    showToast("成立日期不能为空");
                    return;
                }
                if (introduce == null || introduce.getText().toString().trim().isEmpty()) {
                    showToast("公司简介不能为空");
                    return;
                }

                params.put("userid", user.getUserid());
                params.put("eterpriseName", name.getText().toString());
                params.put("type", typeName);
                // The update request tells the server which record to change through "applyid",
                // taken from the same extra that chose edit mode.
                params.put("applyid", getIntent().getStringExtra("selfinfoid"));

                // 联系方式
                params.put("telephone", tel.getText().toString());


                // 所在区域
                params.put("area", regionName);

                // 经营范围
                params.put("scope", msg.getText().toString());

                // 公司规模
                params.put("companySize", scaleNum);

                // 成立时间
                params.put("establishmentYear", date.getText().toString());

                // 公司简介
                params.put("explain", introduce.getText().toString());

                showProgress(true);
                // In edit mode a new picture is optional: with one the form goes as a multipart
                // upload, and without one as a normal form post to the same URL.
                if (pictrue != null) {
                    // compressImage is called for its side effect of writing the JPEG and setting
                    // filename; the next line needs that value, so the two must stay in this
                    // order.
                    compressImage(pictrue);
                    Map<String, File> map = new HashMap<>();
                    File file = new File(filename);
                    map.put("eterpriseImg", file);

                    // The upload's success listener shows the status toast and closes the screen;
                    // on failure the screen stays open with the error message so the user can try
                    // again.
                    BaseApplication.getInstance().getVolleyHttpClient().uploadFile(url, params, map, new Response.Listener<BaseResponse>() {
                        @Override
                        public void onResponse(BaseResponse baseResponse) {

                            cancelProgress();
                            showToast(R.string.receive_status_success);
                            finish();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            cancelProgress();
                            showToast(Utils.error(error.mStatus, MerchantsaAddActivity.this, error.message));
                        }
                    });
                } else {
                    BaseApplication.getInstance().getVolleyHttpClient().post(url, BaseResponse.class, null, params, new Response.Listener<Object>() {
                        @Override
                        public void onResponse(Object object) {
                            cancelProgress();
                            showToast(R.string.receive_status_success);
                            finish();
                        }
                    }, null, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError e) {
                            cancelProgress();
                            showToast(Utils.error(e.mStatus, MerchantsaAddActivity.this, e.message));
                        }
                    }, false);
                }
            } else {
                //新增
                String url = Utils.createServerUrl("/index.php?g=Api&m=Shops&a=mall_sendMemberinfo");
                // Create path: the same login and field checks as the update, with one addition, a
                // picture is required.
                Map<String, String> params = new HashMap<String, String>();
                String access_token = getString(R.string.Token);
                params.put("token", access_token);
                UserInfo user = BaseApplication.getInstance().getUserInfo();
                if (user == null) {
                    cancelProgress();
                    showToast(getString(ResourceUtil.getStringId(this, "fisrt_logon")));
                    Intent updateIntent = Utils.intentEPortal(MerchantsaAddActivity.this, "com.evvovio.appplatform.common.ui.UserLogin");
                    if (updateIntent != null && updateIntent.getComponent() != null) {
                        startActivity(updateIntent);
                    }
                    return;
                }
                if (name == null || name.getText().toString().trim().isEmpty()) {
                    showToast("公司名称 不能为空");
                    return;
                }
                if (typeName == null || typeName.trim().isEmpty()) {
                    showToast("公司类型不能为空");
                    return;
                }
                if (tel == null || tel.getText().toString().trim().isEmpty()) {
                    showToast("公司电话不能为空");
                    return;
                }
                if (regionName == null || regionName.trim().isEmpty()) {
                    showToast("所在区域不能为空");
                    return;
                }
                if (msg == null || msg.getText().toString().trim().isEmpty()) {
                    showToast("经营范围不能为空");
                    return;
                }
                if (scaleNum == null || scaleNum.trim().isEmpty()) {
                    showToast("公司规模不能为空");
                    return;
                }
                if (date == null || date.getText().toString().trim().isEmpty()) {
                    showToast("成立日期不能为空");
                    return;
                }
                if (introduce == null || introduce.getText().toString().trim().isEmpty()) {
                    showToast("公司简介不能为空");
                    return;
                }
                // This check is the one rule that differs from the update path; without a picture
                // the request is never built.
                if (pictrue == null) {
                    showToast("公司图片不能为空");
                    return;
                }

                params.put("userid", user.getUserid());
                params.put("eterpriseName", name.getText().toString());
                params.put("type", typeName);

                // 联系方式
                params.put("telephone", tel.getText().toString());


                // 所在区域
                params.put("area", regionName);

                // 经营范围
                params.put("scope", msg.getText().toString());

                // 公司规模
                params.put("companySize", scaleNum);

                // 成立时间
                params.put("establishmentYear", date.getText().toString());

                // 公司简介
                params.put("explain", introduce.getText().toString());

                // As in the update path, this writes the picture file and sets filename before it
                // is read on the next lines.
                compressImage(pictrue);
                Map<String, File> map = new HashMap<>();
                File file = new File(filename);
                map.put("eterpriseImg", file);
                showProgress(true);

                // The request carries no "applyid", which is what makes the server treat it as a
                // new record rather than an update.
                BaseApplication.getInstance().getVolleyHttpClient().uploadFile(url, params, map, new Response.Listener<BaseResponse>() {
                    @Override
                    public void onResponse(BaseResponse baseResponse) {

                        cancelProgress();
                        showToast(R.string.receive_status_success);
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        cancelProgress();
                        showToast(Utils.error(error.mStatus, MerchantsaAddActivity.this, error.message));
                    }
                });
            }

        } else if (v.getId() == ResourceUtil.getId(this, "region")) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            // The soft keyboard is hidden first so the centred popup is not covered; the same is
            // done before the type and size pickers.
            createRegionWindow();
        } else if (v.getId() == ResourceUtil.getId(this, "type")) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            createTypeWindow();
        } else if (v.getId() == ResourceUtil.getId(this, "scale")) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
            createScaleWindow();
        } else if (v.getId() == ResourceUtil.getId(this, "img")) {
            // The label doubles as state: "已上传" means a picture is held, so a tap asks to discard
            // it; any other text, including the edit-mode prompt, opens the picker.
            if (img.getText().equals("已上传")) {  //已上传,点击可取消已选图片
                new CustomDialog.Builder(this).
                        setTitle(ResourceUtil.getStringId(this, "choose_pic")).
                        setMessage(getString(ResourceUtil.getStringId(this, "cancle_choose_pic"))).
                        setNegativeButton(ResourceUtil.getStringId(this, "version_update_cancel"), new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).setPositiveButton(ResourceUtil.getStringId(this, "version_update_confirm"),
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Discarding recycles the bitmap and clears the field, so the
                                // create path's picture check fails again until a new picture is
                                // chosen.
                                if (pictrue != null && !pictrue.isRecycled()) {
                                    pictrue.recycle();
                                    pictrue = null;
                                }
                                // Clearing the label means the next tap falls through to selectPic
                                // instead of showing this dialog.
                                img.setText("");


                            }
                        }).create().show();
            } else {
                // Opening the picker while a picture exists is possible only when the label is not
                // the marker; a new result then replaces pictrue.
                selectPic();
            }
        } else if (v.getId() == ResourceUtil.getId(this, "btn_cancel")) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate; initViews, called last, depends on it because
        // it looks up the views.
        setContentView(R.layout.activity_merchants_add);
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The held bitmap is freed when the screen closes; the isRecycled check avoids recycling
        // one the discard dialog already freed.
        if (pictrue != null && !pictrue.isRecycled()) {
            pictrue.recycle();
            pictrue = null;
        }
    }

    public void selectPic() {
        // Both the camera temp file and the compressed upload file live in external storage, so
        // without mounted media the picker is not opened.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showToast(ResourceUtil.getStringId(this, "no_sdcard"));
        } else {
            xScale = 1;
            yScale = 1;
            // Setting saveImage here is what gives compressImage its file name; a picture that
            // reaches compressImage without this step would be written under a null name.
            saveImage = IMG_SAVE_NAME_HEAD;
            CammerDialogTwo dialog = new CammerDialogTwo(IMG_TEMP);
            imgWidth = getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "message_pic_wight"));
            imgHeight = getResources().getDimensionPixelSize(ResourceUtil.getDimenId(this, "message_pic_height"));
            // The 1:1 aspect values and the pixel sizes from dimension resources are passed to the
            // dialog, and its result comes back through onActivityResult.
            dialog.showCammer(this, xScale, yScale, imgWidth, imgHeight);
        }
    }


}
