/*
 * Plain holder for one help-list entry with unchecked getters and setters; VoiceHelpAdapter reads
 * all three fields to fill one row.
 */
package com.cyrolor.stub.bean;

import android.graphics.drawable.Drawable;

/**
 * One row of the help list: icon, title and content.
 */
public class VoiceHelpBean {

    private String appTitle;
    private String appContent;
    /**
     * A Drawable, which VoiceHelpAdapter puts into the row's ImageView; null leaves that view
     * without an image.
     */
    private Drawable imageView;

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public String getAppContent() {
        return appContent;
    }

    public void setAppContent(String appContent) {
        this.appContent = appContent;
    }

    public Drawable getImageView() {
        return imageView;
    }

    public void setImageView(Drawable imageView) {
        this.imageView = imageView;
    }
}
