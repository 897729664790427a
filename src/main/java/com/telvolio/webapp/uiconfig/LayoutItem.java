/*
 * Describes one menu entry, whether a bottom tab, a left-menu row or a top menu button, as filled
 * in by LayoutConfigParser, and lets it pass between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor handle the same fields in the same order, ending with
 * the sub-menu list, and CREATOR ties that constructor to the framework's unmarshalling. A new
 * field must be written and read at the same position in both, or every later value is read from
 * the wrong slot.
 */
package com.telvolio.webapp.uiconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.telvolio.webapp.modes.BottomMenu;

import java.util.ArrayList;
import java.util.List;

public class LayoutItem implements Parcelable{

    /**
     * 按钮类型
     */
    private  int style;//类型 0 为按钮   1 为标题
    private String name;//按钮名称
    private String iconNormal;//按钮非选择状态图标路径
    private String iconPress;//按钮选中状态图标路径
    private String url;//按钮请求连接
    /**
     * The parser never sets this; only setMainUrl and the parcel round trip fill it.
     */
    private String mainUrl;
    private boolean selected;//按钮初始状态
    private String title;//按钮标题
    private String btnFunction; //按钮功能描述
    private String divider; //分割线颜色
    private String functionFlag;//响应方法
    private String rightIcon;//导航管理右侧小箭头
    private String textSize;//文字大小
    private String textNormalColor;//图标下面文字未点击颜色(非选中状态)
    private String textPressColor;//图标下面文字点击颜色(选中状态)
    private String textLocation; //位置 Top 或者 left
    /**
     * Starts empty so the parser can append a BottomMenu for each subMenu tag; getSubMenus returns
     * this live list.
     */
    private List<BottomMenu> subMenus = new ArrayList<BottomMenu>();
    private String bottomItemClickEvent;

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconNormal() {
        return iconNormal;
    }

    public void setIconNormal(String iconNormal) {
        this.iconNormal = iconNormal;
    }

    public String getIconPress() {
        return iconPress;
    }

    public void setIconPress(String iconPress) {
        this.iconPress = iconPress;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBtnFunction() {
        return btnFunction;
    }

    public void setBtnFunction(String btnFunction) {
        this.btnFunction = btnFunction;
    }

    public String getDivider() {
        return divider;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public String getFunctionFlag() {
        return functionFlag;
    }

    public void setFunctionFlag(String functionFlag) {
        this.functionFlag = functionFlag;
    }

    public String getRightIcon() {
        return rightIcon;
    }

    public void setRightIcon(String rightIcon) {
        this.rightIcon = rightIcon;
    }

    public List<BottomMenu> getSubMenus() {
        return this.subMenus;
    }

    public String getTextLocation() {
        return this.textLocation;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getTextSize() {
        return this.textSize;
    }

    public void setTextNormalColor(String textNormalColor) {
        this.textNormalColor = textNormalColor;
    }

    public void setTextSize(String textSize) {
        this.textSize = textSize;
    }

    public String getMainUrl() {
        return this.mainUrl;
    }

    public void setTextPressColor(String textPressColor) {
        this.textPressColor = textPressColor;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public void setTextLocation(String textLocation) {
        this.textLocation = textLocation;
    }

    public String getBottomItemClickEvent() {
        return bottomItemClickEvent;
    }

    public void setBottomItemClickEvent(String bottomItemClickEvent) {
        this.bottomItemClickEvent = bottomItemClickEvent;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor; note that textSize and
        // textLocation come before the two text colours, which differs from the declaration order.
        dest.writeInt(this.style);
        dest.writeString(this.name);
        dest.writeString(this.iconNormal);
        dest.writeString(this.iconPress);
        dest.writeString(this.url);
        dest.writeString(this.mainUrl);
        // selected is stored as one byte, 1 for true and 0 for false, and is read back as true for
        // any non-zero byte.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.btnFunction);
        dest.writeString(this.divider);
        dest.writeString(this.functionFlag);
        dest.writeString(this.rightIcon);
        dest.writeString(this.textSize);
        dest.writeString(this.textLocation);
        dest.writeString(this.textNormalColor);
        dest.writeString(this.textPressColor);
        dest.writeString(this.bottomItemClickEvent);
        // the list goes last, in the same order the constructor reads it
        dest.writeList(this.subMenus);
    }

    /**
     * Used by the parser, which fills the fields later through the setters.
     */
    public LayoutItem() {
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them; any mismatch would shift
     * every later field.
     */
    protected LayoutItem(Parcel in) {
        this.style = in.readInt();
        this.name = in.readString();
        this.iconNormal = in.readString();
        this.iconPress = in.readString();
        this.url = in.readString();
        this.mainUrl = in.readString();
        this.selected = in.readByte() != 0;
        this.title = in.readString();
        this.btnFunction = in.readString();
        this.divider = in.readString();
        this.functionFlag = in.readString();
        this.rightIcon = in.readString();
        this.textSize = in.readString();
        this.textLocation = in.readString();
        this.textNormalColor = in.readString();
        this.textPressColor = in.readString();
        this.bottomItemClickEvent = in.readString();

        // A fresh list is needed because readList appends into the list it is given.
        this.subMenus = new ArrayList<BottomMenu>();
        // BottomMenu's class loader lets the parcel rebuild the sub-menu elements.
        in.readList(this.subMenus, BottomMenu.class.getClassLoader());
    }

    /**
     * Required by Parcelable: the framework uses it to rebuild a LayoutItem from a parcel and to
     * create arrays of them.
     */
    public static final Parcelable.Creator<LayoutItem> CREATOR = new Parcelable.Creator<LayoutItem>() {
        @Override
        public LayoutItem createFromParcel(Parcel source) {
            return new LayoutItem(source);
        }

        @Override
        public LayoutItem[] newArray(int size) {
            return new LayoutItem[size];
        }
    };

}
