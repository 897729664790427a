/*
 * Holds the page-level settings of one configItem element as raw strings: navigation and tab bar
 * colour and visibility, a title and its colour, a refresh value, left and right functions and
 * images, and a pattern. The fields are public and can also be reached through getters and
 * setters; PartConfigParser fills them with the setters. As a Parcelable, writeToParcel and the
 * Parcel constructor move the twelve strings in the same fixed order, and CREATOR connects that
 * constructor to the framework.
 */
package com.telvolio.webapp.uiconfig;

import android.os.Parcel;
import android.os.Parcelable;

public class PartItem implements Parcelable {

    /**
     * 当前页面功能部件的标签属性，布局插件需要按照如下标签解析
     * <configItem>
     * <navBg></navBg>
     * <navHide></navHide>
     * <tabBg></tabBg>
     * <tabHide></tabHide>
     * <title></title>
     * <titleColor></titleColor>
     * <isRefresh></isRefresh>
     * <leftFunction></leftFunction>
     * <leftImg></leftImg>
     * <rightFunction></rightFunction>
     * <rightImg></rightImg>
     * <pattern></pattern>
     * </configItem>
     */
        public String navBg;
        /**
         * navHide, tabHide and isRefresh hold the element text as it is; nothing in this class
         * turns them into booleans.
         */
        public String navHide;
        public String tabBg;
        public String tabHide;
        public String title;
        public String titleColor;
        public String isRefresh;
        public String leftFunction;
        public String leftImg;
        public String rightFunction;
        public String rightImg;
        public String pattern;

        public String getNavBg() {
            return navBg;
        }

        public void setNavBg(String navBg) {
            this.navBg = navBg;
        }

        public String getNavHide() {
            return navHide;
        }

        public void setNavHide(String navHide) {
            this.navHide = navHide;
        }

        public String getTabBg() {
            return tabBg;
        }

        public void setTabBg(String tabBg) {
            this.tabBg = tabBg;
        }

        public String getTabHide() {
            return tabHide;
        }

        public void setTabHide(String tabHide) {
            this.tabHide = tabHide;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleColor() {
            return titleColor;
        }

        public void setTitleColor(String titleColor) {
            this.titleColor = titleColor;
        }

        public String getIsRefresh() {
            return isRefresh;
        }

        public void setIsRefresh(String isRefresh) {
            this.isRefresh = isRefresh;
        }

        public String getLeftFunction() {
            return leftFunction;
        }

        public void setLeftFunction(String leftFunction) {
            this.leftFunction = leftFunction;
        }

        public String getLeftImg() {
            return leftImg;
        }

        public void setLeftImg(String leftImg) {
            this.leftImg = leftImg;
        }

        public String getRightFunction() {
            return rightFunction;
        }

        public void setRightFunction(String rightFunction) {
            this.rightFunction = rightFunction;
        }

        public String getRightImg() {
            return rightImg;
        }

        public void setRightImg(String rightImg) {
            this.rightImg = rightImg;
        }

        public String getPattern() {
            return pattern;
        }

        public void setPattern(String pattern) {
            this.pattern = pattern;
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Required by Parcelable; createFromParcel and newArray hand off to the two helper methods
         * below.
         */
        public static final Creator<PartItem> CREATOR = new Creator() {
            @Override
            public PartItem createFromParcel(Parcel source) {
                return createPartItem(source);
            }

            @Override
            public PartItem[] newArray(int size) {
                return createPartItemArray(size);
            }

            public PartItem createPartItem(Parcel source) {
                return new PartItem(source);
            }

            public PartItem[] createPartItemArray(int size) {
                return new PartItem[size];
            }
        };

        /**
         * Used by PartConfigParser before the setters fill the item in.
         */
        public PartItem() {
        }

        /**
         * The order here is the contract with the Parcel constructor: each string must be read
         * back at the same position.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.navBg);
            dest.writeString(this.navHide);
            dest.writeString(this.tabBg);
            dest.writeString(this.tabHide);
            dest.writeString(this.title);
            dest.writeString(this.titleColor);
            dest.writeString(this.isRefresh);
            dest.writeString(this.leftFunction);
            dest.writeString(this.leftImg);
            dest.writeString(this.rightFunction);
            dest.writeString(this.rightImg);
            dest.writeString(this.pattern);
        }

        /**
         * Reads the twelve strings in the order writeToParcel wrote them; a null string comes back
         * as null.
         */
        protected PartItem(Parcel in) {
            this.navBg = in.readString();
            this.navHide = in.readString();
            this.tabBg = in.readString();
            this.tabHide = in.readString();
            this.title = in.readString();
            this.titleColor = in.readString();
            this.isRefresh = in.readString();
            this.leftFunction = in.readString();
            this.leftImg = in.readString();
            this.rightFunction = in.readString();
            this.rightImg = in.readString();
            this.pattern = in.readString();
        }

}
