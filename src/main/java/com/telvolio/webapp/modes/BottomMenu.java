/*
 * A submenu entry under a bottom-menu button, with a title and a link. It can be passed between
 * components as a Parcelable.
 */
package com.telvolio.webapp.modes;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 底部菜单按钮(功能"10")弹出的子菜单项,随LayoutItem一起Parcel传递
 */
public class BottomMenu implements Parcelable {
    private String title;//子菜单标题
    private String url;//子菜单链接

    public BottomMenu() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // Holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (title, then url) must match the read order in the Parcel constructor,
        // or the two fields come back swapped.
        dest.writeString(this.title);
        dest.writeString(this.url);
    }

    protected BottomMenu(Parcel in) {
        this.title = in.readString();
        this.url = in.readString();
    }

    /**
     * Android looks up this CREATOR field by name to rebuild objects from a Parcel.
     */
    public static final Parcelable.Creator<BottomMenu> CREATOR = new Parcelable.Creator<BottomMenu>() {
        @Override
        public BottomMenu createFromParcel(Parcel source) {
            return new BottomMenu(source);
        }

        @Override
        public BottomMenu[] newArray(int size) {
            return new BottomMenu[size];
        }
    };
}
