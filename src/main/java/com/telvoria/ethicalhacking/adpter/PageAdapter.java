/*
 * Each page gets a fresh WebView that loads the asset at title/file; for example, title
 * Footprinting and file 1_intro.html load Footprinting/1_intro.html. The WebView itself is the key
 * object that instantiateItem returns, so isViewFromObject compares identity and destroyItem
 * removes that same view. No view is reused, so a page that comes back is created and loaded
 * again.
 */
package com.telvoria.ethicalhacking.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayList;

/**
 * One WebView page per file of the asset folder named by title.
 */
public class PageAdapter extends PagerAdapter {
    private Context context;
    private String title;
    private ArrayList<String> files;

    public PageAdapter(Context context, String title, ArrayList<String> files) {
        this.context = context;
        this.title = title;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        WebView webView = new WebView(context);
        webView.loadUrl("file:///android_asset/" + title + "/" + files.get(position));
        container.addView(webView);
        return webView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
