/*
 * Serializable record holding a messageId, title, time text, picture count and URL list, an int
 * type, and a publisher name and id. It can be built empty and filled by setters, or filled at
 * once by the eight-argument constructor; nothing is validated.
 */
package com.almerex.obd.client.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class SecretaryItem implements Serializable{
    private String messageId;
    private String title;
    private String time;
    /**
     * picNum is stored apart from picUrls and never computed from it, so the count and the list
     * size can differ.
     */
    private int picNum;
    private ArrayList<String> picUrls;
    private int type;
    private String pubName;
    private String pubId;

    public SecretaryItem() {
    }

    /**
     * Stores the given picUrls list itself, not a copy, so later changes by the caller show up in
     * this item; the same holds for setPicUrls and getPicUrls.
     */
    public SecretaryItem(String messageId, String title, String time, int picNum, ArrayList<String> picUrls, int type, String pubName, String pubId) {
        this.messageId = messageId;
        this.title = title;
        this.time = time;
        this.picNum = picNum;
        this.picUrls = picUrls;
        this.type = type;
        this.pubName = pubName;
        this.pubId = pubId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public ArrayList<String> getPicUrls() {
        return picUrls;
    }

    public void setPicUrls(ArrayList<String> picUrls) {
        this.picUrls = picUrls;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPubName() {
        return pubName;
    }

    public void setPubName(String pubName) {
        this.pubName = pubName;
    }

    public String getPubId() {
        return pubId;
    }

    public void setPubId(String pubId) {
        this.pubId = pubId;
    }

    /**
     * picUrls prints through ArrayList's toString, e.g. picUrls=[a, b], or picUrls=null when
     * unset.
     */
    @Override
    public String toString() {
        return "SecretaryItem{" +
                "messageId='" + messageId + '\'' +
                ", title='" + title + '\'' +
                ", time='" + time + '\'' +
                ", picNum=" + picNum +
                ", picUrls=" + picUrls +
                ", type=" + type +
                ", pubName='" + pubName + '\'' +
                ", pubId='" + pubId + '\'' +
                '}';
    }
}
