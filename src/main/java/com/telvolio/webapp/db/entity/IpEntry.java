/*
 * Plain data holder for one ad-filter address row. It holds the address text, an operator flag and
 * a match mode, with getters and setters for each.
 */
package com.telvolio.webapp.db.entity;

/**
 * 广告过滤地址,表 IP_MODEL 的一行(由 IpModelDao 读写)
 */
public class IpEntry {
    /**
     * Boxed Long rather than long, so an entry built with the no-argument constructor holds null
     * here until an id is set.
     */
    private Long id;
    private String hots;//广告地址
    private int operator;//1 添加
    private int match;//0 包含匹配 1 完全匹配(忽略大小写)

    public IpEntry() {
    }

    public IpEntry(Long id, String hots, int operator, int match) {
        this.id = id;
        this.hots = hots;
        this.operator = operator;
        this.match = match;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getHots() {
        return hots;
    }

    public void setHots(String hots) {
        this.hots = hots;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public int getMatch() {
        return match;
    }

    public void setMatch(int match) {
        this.match = match;
    }

    @Override
    public String toString() {
        // Prints every field, which helps when logging rows read from or written to the table.
        return "IpEntry{id=" + id + ", hots='" + hots + "', operator=" + operator + ", match=" + match + "}";
    }
}
