package com.evvovio.appplatform.sell.ui;

import android.app.Activity;

/** 订单列表（未实现的界面，只作为 Intent 的类名） */
public class OrderActivity extends Activity {
}
