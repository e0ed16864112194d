/*
 * Serializable holder for one ship logistics posting: contact, phone, ship number, cargo, tonnage,
 * current position, destination and post time, all as strings. Being Serializable lets a posting
 * be passed whole, for example inside an Intent extra.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Transient;

/**
 *  船舶物流信息实体类
 */
public class TWlxx implements Serializable{

    /**
     * Marked transient for the afinal SQLite mapper so this constant is not treated as a column;
     * the value itself fixes the Java serialization form and must stay stable for saved instances
     * to read back.
     */
    @Transient
    private static final long serialVersionUID = 4463051072208112483L;
    private String id;//主键ID
    private String userName;  //联系人
    private String phone;  //联系电话
    private String cmch;//船号
    private String hw;    //货物
    private String dw;    //吨位
    /**
     * Coordinates are stored as one string, so any split into longitude and latitude happens in
     * the code that reads this.
     */
    private String szd;   //所在地经纬度
    private String mdd;   //目的地
    private String fbsj;   //发布时间

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCmch() {
        return cmch;
    }

    public void setCmch(String cmch) {
        this.cmch = cmch;
    }

    public String getHw() {
        return hw;
    }

    public void setHw(String hw) {
        this.hw = hw;
    }

    public String getDw() {
        return dw;
    }

    public void setDw(String dw) {
        this.dw = dw;
    }

    public String getSzd() {
        return szd;
    }

    public void setSzd(String szd) {
        this.szd = szd;
    }

    public String getMdd() {
        return mdd;
    }

    public void setMdd(String mdd) {
        this.mdd = mdd;
    }

    public String getFbsj() {
        return fbsj;
    }

    public void setFbsj(String fbsj) {
        this.fbsj = fbsj;
    }
}
