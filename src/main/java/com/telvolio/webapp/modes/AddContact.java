/*
 * A contact to add to the address book, with a name and a phone number parsed from JSON sent by
 * the page.
 */
package com.telvolio.webapp.modes;

/**
 * 要添加到通讯录的联系人(由JS传入的json解析而来)
 */
public class AddContact {
    private String name;//联系人姓名
    private String phone;//联系人电话

    /**
     * Lets the JSON parser create an empty object, which the setters then fill.
     */
    public AddContact() {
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
