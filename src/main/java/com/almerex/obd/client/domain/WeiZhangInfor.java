/*
 * Serializable holder of seven String fields with plain getters and setters; values are kept
 * exactly as set, including null, with no parsing or conversion.
 */
package com.almerex.obd.client.domain;

import java.io.Serializable;

public class WeiZhangInfor implements Serializable {
    /**
     * A fixed serialVersionUID lets serialized copies still load after compatible changes such as
     * adding a field, which a derived one would reject.
     */
    private static final long serialVersionUID = -7060210544600464481L;

    private String data;
    private String area;
    private String act;
    private String code;
    /**
     * fen and money are text, not numbers; callers doing arithmetic must parse them.
     */
    private String fen;
    private String money;
    private String handled;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFen() {
        return fen;
    }

    public void setFen(String fen) {
        this.fen = fen;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getHandled() {
        return handled;
    }

    public void setHandled(String handled) {
        this.handled = handled;
    }

}
