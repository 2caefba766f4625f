package com.bellevan.dionline.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bellevan.dionline.R;
import com.bellevan.dionline.base.BaseActivity;

/**
 * Shows the newer choose-car layout only, with no data loading, listeners or result handling.
 */
public class ChooseCarNewActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosecarnew);
    }
}
