/*
 * Serializable bean of one record's display fields, each with a plain getter and setter that store
 * the value unchecked, so strings stay null and ints zero until set. No serialVersionUID is
 * declared, so Java derives one from the class shape, and adding, removing or retyping a field
 * makes earlier serialized copies unreadable.
 */
package com.almerex.obd.client.domain;

import java.io.Serializable;

public class MaintenRepair implements Serializable {
    private String logo4s;
    private String dealerName;
    private String maintainNo;
    private int orderType;

    private String maintainType;
    private String maintainFee;
    private String createTime;
    private String orderbtn;

    /**
     * maintainStatus and maintainStatusName are independent fields; setting the code leaves the
     * name unchanged.
     */
    private int maintainStatus;
    /**
     * The fee is kept twice, maintainFee as text and maintainFeeAmount as an int; no code here
     * derives one from the other, so each must be set separately.
     */
    private int maintainFeeAmount;
    private String maintainStatusName;

    public String getLogo4s() {
        return logo4s;
    }

    public void setLogo4s(String logo4s) {
        this.logo4s = logo4s;
    }

    public String getDealerName() {
        return dealerName;
    }

    public void setDealerName(String dealerName) {
        this.dealerName = dealerName;
    }

    public String getMaintainNo() {
        return maintainNo;
    }

    public void setMaintainNo(String maintainNo) {
        this.maintainNo = maintainNo;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public String getMaintainType() {
        return maintainType;
    }

    public void setMaintainType(String maintainType) {
        this.maintainType = maintainType;
    }

    public String getMaintainFee() {
        return maintainFee;
    }

    public void setMaintainFee(String maintainFee) {
        this.maintainFee = maintainFee;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getOrderbtn() {
        return orderbtn;
    }

    public void setOrderbtn(String orderbtn) {
        this.orderbtn = orderbtn;
    }

    public int getMaintainFeeAmount() {
        return maintainFeeAmount;
    }

    public void setMaintainFeeAmount(int maintainFeeAmount) {
        this.maintainFeeAmount = maintainFeeAmount;
    }

    public String getMaintainStatusName() {
        return maintainStatusName;
    }

    public void setMaintainStatusName(String maintainStatusName) {
        this.maintainStatusName = maintainStatusName;
    }

    public int getMaintainStatus() {
        return maintainStatus;
    }

    public void setMaintainStatus(int maintainStatus) {
        this.maintainStatus = maintainStatus;
    }

    /**
     * Wraps the int maintainStatus in single quotes but prints maintainStatusName without them, so
     * a status of 2 shows as maintainStatus='2' and a null name as maintainStatusName=null.
     */
    @Override
    public String toString() {
        return "MaintenRepair{" +
                "logo4s='" + logo4s + '\'' +
                ", dealerName='" + dealerName + '\'' +
                ", maintainStatus='" + maintainStatus + '\'' +
                ", maintainNo='" + maintainNo + '\'' +
                ", orderType=" + orderType +
                ", maintainStatusName=" + maintainStatusName +
                ", maintainType='" + maintainType + '\'' +
                ", maintainFee='" + maintainFee + '\'' +
                ", createTime='" + createTime + '\'' +
                ", orderbtn='" + orderbtn + '\'' +
                ", maintainFeeAmount=" + maintainFeeAmount +
                '}';
    }
}
