/*
 * Reads the compiled part_config XML resource into a PartConfig in one pull-parser pass. Each
 * configItem start tag appends a new PartItem, and text found before the matching end tag is
 * written onto that newest item under the name of the last start tag. Text outside any configItem
 * is dropped.
 */
package com.telvolio.webapp.uiconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.telvolio.kbppwfw.R;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PartConfigParser {

    /**
     * Child tag names of configItem, matched in applyPartField against the last start tag name.
     */
    public static final String NAV_BG = "navBg";
    public static final String NAV_HIDE = "navHide";
    public static final String TAB_BG = "tabBg";
    public static final String TAB_HIDE = "tabHide";
    public static final String TITLE = "title";
    public static final String TITLE_COLOR = "titleColor";
    public static final String IS_REFRESH = "isRefresh";
    public static final String LEFT_FUNCTION = "leftFunction";
    public static final String LEFT_IMG = "leftImg";
    public static final String RIGHT_FUNCTION = "rightFunction";
    public static final String RIGHT_IMG = "rightImg";
    public static final String PATTERN = "pattern";

    /**
     * Returns null if the resource cannot be parsed or read; otherwise one PartItem per
     * configItem, with unknown child tags ignored.
     */
    public static PartConfig parse(Context context) {
        PartConfig partConfig = new PartConfig();
        try {
            XmlResourceParser parser = context.getResources().getXml(R.xml.part_config);
            boolean isCurrentItem = false;
            String name = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // Appending at the start tag lets the text events that follow write to the
                        // last element of the list.
                        if ("configItem".equals(name)) {
                            isCurrentItem = true;
                            partConfig.getItems().add(new PartItem());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // the last start tag name stays current for following text
                        if ("configItem".equals(parser.getName())) {
                            isCurrentItem = false;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        String value = parser.getText();
                        if (isCurrentItem) {
                            // Example: <configItem><title>Home</title></configItem> appends one
                            // item, and the text Home then arrives with name title and sets that
                            // item's title.
                            applyPartField(isCurrentItem, name, value, partConfig.getItems().get(partConfig.getItems().size() - 1));
                        }
                        break;
                    default:
                        break;
                }
                event = parser.next();
            }
            parser.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Any parse or read error makes the whole result null, so callers must handle a
            // missing config.
            partConfig = null;
        } catch (IOException e) {
            e.printStackTrace();
            partConfig = null;
        }
        return partConfig;
    }

    /**
     * Sends one text value to the PartItem setter named by the tag. Empty text is dropped, so it
     * never clears a value set earlier, and an unknown tag leaves the item unchanged.
     */
    private static void applyPartField(boolean isConfigItem, String name, String value, PartItem partItem) {
        if (!isConfigItem) return;
        if (TextUtils.isEmpty(value)) return;
        if (NAV_BG.equals(name)) {
            partItem.setNavBg(value);
        } else if (NAV_HIDE.equals(name)) {
            partItem.setNavHide(value);
        } else if (TAB_BG.equals(name)) {
            partItem.setTabBg(value);
        } else if (TAB_HIDE.equals(name)) {
            partItem.setTabHide(value);
        } else if (TITLE.equals(name)) {
            partItem.setTitle(value);
        } else if (TITLE_COLOR.equals(name)) {
            partItem.setTitleColor(value);
        } else if (IS_REFRESH.equals(name)) {
            partItem.setIsRefresh(value);
        } else if (LEFT_FUNCTION.equals(name)) {
            partItem.setLeftFunction(value);
        } else if (LEFT_IMG.equals(name)) {
            partItem.setLeftImg(value);
        } else if (RIGHT_FUNCTION.equals(name)) {
            partItem.setRightFunction(value);
        } else if (RIGHT_IMG.equals(name)) {
            partItem.setRightImg(value);
        } else if (PATTERN.equals(name)) {
            partItem.setPattern(value);
        }
    }
}
