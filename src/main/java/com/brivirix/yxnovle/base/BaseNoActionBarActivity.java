/*
 * Activity base that requests a window without a title bar in onCreate. Subclasses must call
 * super.onCreate before setContentView, because window features must be requested before any
 * content is added.
 */
package com.brivirix.yxnovle.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

/**
 * 去掉标题栏
 */
public abstract class BaseNoActionBarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
