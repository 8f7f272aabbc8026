/*
 * Base activity that sets the layout returned by onProvideContentView before binding Butter Knife
 * views, so subclasses can use bound views only after super.onCreate returns.
 */
package com.galvaria.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(onProvideContentView());
        ButterKnife.bind(this);
    }

    @LayoutRes
    protected abstract int onProvideContentView();

}
