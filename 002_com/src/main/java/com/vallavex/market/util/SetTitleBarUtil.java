/*
 * Sets up the shared title bar of a TitleBarActivity. The left button gets the home drawable and
 * returns to MyBooksActivity. The right button gets the search drawable and opens SearchActivity.
 * Both buttons are used without a null check, so the activity must already return them.
 */
package com.vallavex.market.util;

import android.content.Intent;
import android.view.View;

import com.vallavex.market.MyBooksActivity;
import com.vallavex.market.SearchActivity;
import com.vallavex.market.TitleBarActivity;
import com.selvivan.market.R;

/**
 * 功能：统一页眉
 */
public class SetTitleBarUtil {

    /**
     * 功能：设置页眉统一布局
     *
     * @param titleBarActivity
     * @param isFinish 点击搜索按钮后是否关闭当前页面
     */
    public static void setTitleBar(final TitleBarActivity titleBarActivity, final boolean isFinish) {
        titleBarActivity.getLeftButton().setBackgroundResource(R.drawable.home_selector);
        titleBarActivity.getLeftButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(titleBarActivity, MyBooksActivity.class);
                titleBarActivity.startActivity(intent);
                // Closing the current screen after starting MyBooksActivity takes it off the back
                // stack, so repeated home taps don't pile up pages.
                titleBarActivity.finish();
            }
        });
        titleBarActivity.getRightButton().setBackgroundResource(R.drawable.search_selector);
        titleBarActivity.getRightButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(titleBarActivity, SearchActivity.class);
                titleBarActivity.startActivity(intent);
                // With isFinish false the current page stays beneath the search screen, so Back
                // returns to it.
                if (isFinish) {
                    titleBarActivity.finish();
                }
            }
        });
    }
}
