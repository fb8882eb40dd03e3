package com.baidu.mobad.feeds;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu ad service, not the real SDK: one ad, with the views that its impressions
 * and clicks were recorded on.
 */
public class NativeResponse {
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imageUrl;
    public final List<View> impressions = new ArrayList<View>();
    public final List<View> clicks = new ArrayList<View>();

    public NativeResponse(String title, String desc, String iconUrl, String imageUrl) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void recordImpression(View view) {
        impressions.add(view);
    }

    public void handleClick(View view) {
        clicks.add(view);
    }
}
