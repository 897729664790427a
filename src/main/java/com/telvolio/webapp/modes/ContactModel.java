/*
 * A picked contact, with a name and a phone number, serialized to JSON for the page.
 */
package com.telvolio.webapp.modes;

/**
 * 从通讯录选择的联系人,以json返回给JS
 */
public class ContactModel {
    private String name;//联系人姓名
    private String phone;//联系人电话

    public ContactModel() {
    }

    /**
     * Used when both values are known. The no-argument form is for parsers.
     */
    public ContactModel(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
