/*
 * Opens a URL in a web page with a title bar. go puts the URL in the intent, and the overrides
 * give the base activity this layout's container, its view controller and that URL. The load
 * callbacks and setup hooks do nothing here.
 */
package com.welranex.nques.common.web;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.welranex.nques.common.R;
import com.welranex.widget.layout.ViewController;
import com.welranex.widget.titlebar.TitleBar;

public class CommonH5WebActivity extends WelranexH5WebActivity {

    @Override
    public int getLayoutId () {
        return R.layout.common_activity_h5_web;
    }

    @Override
    public ViewGroup getWebContainer () {
        return findView(R.id.container);
    }

    @Override
    public ViewController getViewController () {
        return findView(R.id.view_controller);
    }

    @Override
    public String getUrl () {
        // Null if the activity is started without a url extra; go always sets it.
        return getIntent().getStringExtra("url");
    }

    @Override
    public void init () {
        // The title bar starts with an empty title.
        TitleBar.init(this, R.id.title_bar, "");
    }

    @Override
    public void bindView () {

    }

    @Override
    public void setListener () {

    }

    @Override
    protected void onLoadH5Success () {

    }

    @Override
    protected void onLoadH5Failure () {

    }

    @Override
    protected void onStartLoadH5 () {

    }

    public static void go(Context context, String url) {
        Intent intent = new Intent(context, CommonH5WebActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
