/*
 * Plain data holder for a single help-info title, accessed through a getter and setter.
 */
package com.cyrolor.stub.bean;

/**
 * 获取帮助信息
 *
 */
public class VoiceHelpInfoBean {

    private String info_title;

    public String getInfo_title() {
        return info_title;
    }

    public void setInfo_title(String info_title) {
        this.info_title = info_title;
    }
}
