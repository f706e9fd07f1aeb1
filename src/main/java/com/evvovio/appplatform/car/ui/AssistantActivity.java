/*
 * Shows a logo strip for the current car story and two text entries that launch other screens.
 * `onCreate` sets the layout and title bar, then `init` finds the views, sizes the strip and
 * registers this activity as the click listener. `onClick` lets `BaseActivity` see the click
 * first. One entry opens a web activity with the story's violation-query URL. The other opens
 * `MapNavigationActivity`. Both targets are built by class name through `Utils.intentEPortal`.
 */
package com.evvovio.appplatform.car.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.appplatform.car.bean.CarStory;
import com.evvovio.appplatform.common.ui.BaseActivity;
import com.evvovio.appplatform.common.utils.Utils;
import com.evvovio.txds.R;

public class AssistantActivity extends BaseActivity{
    
    private TextView weizhang;
    private TextView daohang;
    private ImageLoader imageLoader;
    private LinearLayout logoView;
    private ImageView logo;
    /**
     * 初始化
     */
    public void init() {
        imageLoader = BaseApplication.getInstance().getImageLoader();
        logoView = (LinearLayout)findViewById(R.id.ll_logo);
        weizhang =(TextView)findViewById(R.id.weizhang);
        daohang = (TextView)findViewById(R.id.daohang);
        logo = (ImageView)findViewById(R.id.logo);
        // The strip spans the full display width and one fifth of its height; on a 1080x1920
        // display that gives 1080x384 pixels.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight()/5;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        logoView.setLayoutParams(params);
        CarStory carStory = BaseApplication.getInstance().getCarStory();
        // Without a car story no image is requested, so the logo keeps whatever the layout gives
        // it.
        if(carStory != null){
           imageLoader.displayImage(carStory.getStoryLogo(), logo);
        }
        weizhang.setOnClickListener(this);
        daohang.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View view) {
        // `BaseActivity` handles the click before the id switch below.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.weizhang: {
                Intent intent = Utils.intentEPortal(this, "com.evvovio.appplatform.news.ui.WebActivity");
                // The activity is launched only when `intentEPortal` returned an intent with a
                // resolved component; otherwise the tap does nothing.
                if(null != intent && null != intent.getComponent()){
                    CarStory carStory = BaseApplication.getInstance().getCarStory();
                    if (null != carStory) {
                        // With no car story the `webUrl` extra is left out, but the `parentname`
                        // title extra is still added.
                        intent.putExtra("webUrl", carStory.getViolationQueries());
                    }
                    intent.putExtra("parentname", getString(R.string.regulations));
                    startActivity(intent);
                }
                break;
            }
            case R.id.daohang: {
                Intent intent = Utils.intentEPortal(this, "com.evvovio.appplatform.car.ui.MapNavigationActivity");
                if (null != intent && null != intent.getComponent()) {
                    startActivity(intent);
                }
                break;
            }
            default:
                break;
        }
        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before `BaseActivity.onCreate`, and the title helpers and `init`
        // run after it, so their view lookups find this layout.
        super.setContentView(R.layout.activity_assistant);
        super.onCreate(savedInstanceState);
        super.setLeftButton();
        super.setTitleText(R.string.assistant);
        init();
    }

}
