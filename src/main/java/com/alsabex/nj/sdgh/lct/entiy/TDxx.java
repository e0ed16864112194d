/*
 * Row type for the T_DXX table through afinal's annotations. Each field maps to the column named
 * in its @Property, with ID as the key column, and plain getters and setters carry values in and
 * out. Every value other than the key is a String, including times and amounts, so ordering or
 * arithmetic needs parsing by the caller. LctCommon.DXX_INFO_T holds one shared instance.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * Changing the table name points the class at a different table, and rows stored under T_DXX would
 * no longer be read through it.
 */
@Table(name = "T_DXX")
public class TDxx implements Serializable {

    /**
     * A fixed serial version keeps instances serialized before a compatible field change readable;
     * altering the number makes them fail to deserialize.
     */
    @Transient
    private static final long serialVersionUID = 1176531527964863178L;
    /**
     * id
     */
    @Id(column = "ID")
    private Integer id;
    /**
     * 信息类型
     */
    @Property(column = "XXLX")
    private String xxlx;
    /**
     * 信息内容
     */
    @Property(column = "XXNR")
    private String xxnr;
    /**
     * 信息id
     */
    @Property(column = "XXID")
    private String xxId;
    /**
     * 信息标题
     */
    @Property(column = "XXBT")
    private String xxbt;
    /**
     * code
     */
    @Property(column = "CODE")
    private String code;
    /**
     * 流水号
     */
    @Property(column = "LSH")
    private String lsh;
    /**
     * 有效截至时间
     */
    @Property(column = "YXJZSJ")
    private String yxjzsj;
    /**
     * 发送时间
     */
    @Property(column = "FSSJ")
    private String fssj;
    /**
     * Column names are given explicitly, so a Java field can be renamed without touching the
     * stored column. Editing a column string changes which stored column is used.
     */
    @Property(column = "SFDX")
    private String sfDx;
    /**
     * 状态
     */
    @Property(column = "STATE")
    private String state;
    /**
     * 是否置顶
     */
    @Property(column = "SFZD")
    private String sfZd;
    /**
     * 缴费金额
     */
    @Property(column = "JFJE")
    private String jfje;
    /**
     * 是否web生成的
     */
    @Property(column = "SFWEB")
    private String sfWeb;
    /**
     * 是否已查看
     */
    @Property(column = "SFYCK")
    private String sfyck;
    /**
     * 查看时间
     */
    @Property(column = "CKSJ")
    private String cksj;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Boxed Integer, so id is null on a fresh object until it is set or filled from a row.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLsh() {
        return lsh;
    }

    public void setLsh(String lsh) {
        this.lsh = lsh;
    }

    public String getYxjzsj() {
        return yxjzsj;
    }

    public void setYxjzsj(String yxjzsj) {
        this.yxjzsj = yxjzsj;
    }

    public String getXxId() {
        return xxId;
    }

    public void setXxId(String xxId) {
        this.xxId = xxId;
    }

    public String getSfWeb() {
        return sfWeb;
    }

    public void setSfWeb(String sfWeb) {
        this.sfWeb = sfWeb;
    }

    public String getJfje() {
        return jfje;
    }

    public void setJfje(String jfje) {
        this.jfje = jfje;
    }

    public String getSfZd() {
        return sfZd;
    }

    public void setSfZd(String sfZd) {
        this.sfZd = sfZd;
    }

    public String getXxbt() {
        return xxbt;
    }

    public void setXxbt(String xxbt) {
        this.xxbt = xxbt;
    }

    public String getSfyck() {
        return sfyck;
    }

    public void setSfyck(String sfyck) {
        this.sfyck = sfyck;
    }

    public String getCksj() {
        return cksj;
    }

    public void setCksj(String cksj) {
        this.cksj = cksj;
    }

    public String getSfDx() {
        return sfDx;
    }

    public void setSfDx(String sfDx) {
        this.sfDx = sfDx;
    }

    public String getFssj() {
        return fssj;
    }

    public void setFssj(String fssj) {
        this.fssj = fssj;
    }

    public String getXxlx() {
        return xxlx;
    }

    public void setXxlx(String xxlx) {
        this.xxlx = xxlx;
    }

    public String getXxnr() {
        return xxnr;
    }

    public void setXxnr(String xxnr) {
        this.xxnr = xxnr;
    }

    /**
     * state is a free String; no set of allowed values is enforced here.
     */
    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
