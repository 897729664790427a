/*
 * Guide-page image names read from the guide_images element of app_config.xml.
 */
package com.telvolio.webapp.modes;

import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.List;

/**
 * app_config.xml 中的 guide_images: 每个 item 是一张引导页图片的资源名
 */
public class GuideImages {
    /**
     * Implicit: each image is a direct <item> child with no wrapping list element.
     */
    @XStreamImplicit(itemFieldName = "item")
    private List<String> item;

    public List<String> getItem() {
        return item;
    }
}
