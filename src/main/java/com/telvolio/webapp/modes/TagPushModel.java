/*
 * Carries the tag list and callback name of a page's push-tag request. getTag returns the stored
 * ArrayList itself, typed as List, so changes made through it change this model.
 */
package com.telvolio.webapp.modes;

import java.util.ArrayList;
import java.util.List;

/**
 * JS设置推送标签的数据
 */
public class TagPushModel {
    private ArrayList<String> tag;//标签
    private String callbackMethod;//设置完成后的回调

    public TagPushModel(ArrayList<String> tag, String callbackMethod) {
        this.tag = tag;
        this.callbackMethod = callbackMethod;
    }

    public List<String> getTag() {
        return tag;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
