/*
 * Shows the current car story's logo above three rows, and each row dials a phone number taken
 * from the story. `onCreate` sets the layout and title bar, then `init` sizes the logo strip,
 * loads the logo and registers this activity as the click listener. `onClick` passes the click to
 * `BaseActivity` first, then dials the number for the tapped row.
 */
package com.evvovio.appplatform.car.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.car.bean.CarStory;
import com.evvovio.appplatform.common.ui.BaseActivity;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.txds.R;

/**
 * 服务成列表
 *
 */
public class ServiceOrderActivity extends BaseActivity{
    
    private LinearLayout shicheng;
    private LinearLayout baoyang;
    private LinearLayout chejian;
    private ImageLoader imageLoader;
    private LinearLayout logoView;
    private ImageView logo;
    /**
     * 初始化
     */
    public void init() {
        imageLoader = BaseApplication.getInstance().getImageLoader();
        logoView = (LinearLayout)findViewById(R.id.ll_logo);
        shicheng = (LinearLayout)findViewById(R.id.shicheng);
        baoyang = (LinearLayout)findViewById(R.id.baoyang);
        chejian = (LinearLayout) findViewById(R.id.chejian);
        // The logo strip spans the full display width and one fifth of the display height; for
        // example, 720x1280 gives 720x256.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight()/5;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        logoView.setLayoutParams(params);
        logo = (ImageView)findViewById(R.id.logo);
        // No car story means no logo request, so the image view keeps its layout default.
        if(BaseApplication.getInstance().getCarStory() != null){
            imageLoader.displayImage(BaseApplication.getInstance().getCarStory().getStoryLogo(), logo);
        }

        shicheng.setOnClickListener(this);
        baoyang.setOnClickListener(this);
        chejian.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The story is read again on each click; when it is null the method returns, so no row
        // dials anything.
        CarStory carStory = BaseApplication.getInstance().getCarStory();
        if (carStory == null) {
            return;
        }
        switch (view.getId()) {
            // Each row maps to one story field: `shicheng` uses `getDriveTel`, `baoyang` uses
            // `getMaintainTel`, and `chejian` uses `getStoryTel`.
            case R.id.shicheng:
                Utils.call(this, carStory.getDriveTel());
                break;
            case R.id.baoyang:
                Utils.call(this, carStory.getMaintainTel());
                break;
            case R.id.chejian:
                Utils.call(this, carStory.getStoryTel());
                break;
            default:
                break;
        }
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before `BaseActivity.onCreate`, and the title helpers and `init` run
        // after it, so they find this layout's views.
        super.setContentView(R.layout.activity_service);
        super.onCreate(savedInstanceState);
        super.setLeftButton();
        super.setTitleText(R.string.appointment);
        init();
    }

}
