/*
 * A database row type for saved login details, mapped by the afinal SQLite annotations to table
 * T_LOGIN, with each field tied to the column named in its annotation. The account, password,
 * user-type code, server login flag and id are plain strings that are set and read through paired
 * accessors.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 登录信息实体类对应数据库，每种用户类型一行（CODE_LOGIN_CM / QY / MT / ZSH）
 */
@Table(name = "T_LOGIN")
public class TLogin implements Serializable {

    @Transient
    private static final long serialVersionUID = 2871906356214520739L;
    /**
     * id，未保存时为 null
     */
    @Id(column = "ID")
    private Integer id;
    /**
     * 帐号
     */
    @Property(column = "APPNAME")
    private String appName;
    /**
     * 密码
     */
    @Property(column = "APPPASSWORD")
    private String appPassword;
    /**
     * code 用户类型标示
     */
    @Property(column = "CODE")
    private String code;
    /**
     * 登录类型（服务端返回的 flag）
     */
    @Property(column = "LOGINTYPE")
    private String loginType;
    /**
     * 船舶id（码头、洙水河为用户id）
     */
    @Property(column = "CBID")
    private String cbId;

    /**
     * This is a boxed Integer, so callers must allow for null on a row that has not been stored.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppPassword() {
        return appPassword;
    }

    public void setAppPassword(String appPassword) {
        this.appPassword = appPassword;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getCbId() {
        return cbId;
    }

    public void setCbId(String cbId) {
        this.cbId = cbId;
    }

    /**
     * 不输出密码
     */
    @Override
    public String toString() {
        // Lists id, appName, code, loginType and cbId in declaration order, leaving out
        // appPassword. A null field prints as the text null.
        return "TLogin{" +
                "id=" + id +
                ", appName='" + appName + '\'' +
                ", code='" + code + '\'' +
                ", loginType='" + loginType + '\'' +
                ", cbId='" + cbId + '\'' +
                '}';
    }
}
