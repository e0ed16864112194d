/*
 * Entity for emergency help points, mapped by afinal's SQLite annotations to table T_YJQQD. Each
 * field is bound to a named column, and the mapper fills and writes instances through the getters
 * and setters. The integer id is the table key. The rest are strings, including the sort key and
 * the deleted flag. toString prints every field, which is useful for logging rows read back.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 应急求助点设置实体类对应数据库
 */
@Table(name="T_YJQQD")
public class TYjqqd implements Serializable {

    @Transient
    private static final long serialVersionUID = -130043863143030246L;
    /**
     * The primary key is the only Integer field. Every other column is stored as text.
     */
    @Id(column="ID")
    private Integer id;//主键id
    /**
     * The sort key is a String, so any ordering the mapper or a query applies to it compares text
     * rather than numbers.
     */
    @Property(column="ZDPX")
    private String zdpx;//字典排序
    @Property(column="QQDID")
    private String qqdId;//求助点ID
    @Property(column="QQDMC")
    private String qqdmc;//求助点描述
    @Property(column="QQDLX")
    private String qqdlx;//求助点类型ID
    @Property(column="JP")
    private String jp;
    @Property(column="QP")
    private String qp;
    @Property(column="MSXX")
    private String msxx;//描述信息
    /**
     * The flag is kept as a string, so comparisons must use "0" and "1" as text, not booleans.
     */
    @Property(column="DELETEDFLAG")
    private String deletedFlag;//是否删除 0:否;1:是
    @Property(column="CODE")
    private String code;//所属河段编码

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getZdpx() {
        return zdpx;
    }

    public void setZdpx(String zdpx) {
        this.zdpx = zdpx;
    }

    public String getQqdId() {
        return qqdId;
    }

    public void setQqdId(String qqdId) {
        this.qqdId = qqdId;
    }

    public String getQqdmc() {
        return qqdmc;
    }

    public void setQqdmc(String qqdmc) {
        this.qqdmc = qqdmc;
    }

    public String getQqdlx() {
        return qqdlx;
    }

    public void setQqdlx(String qqdlx) {
        this.qqdlx = qqdlx;
    }

    public String getJp() {
        return jp;
    }

    public void setJp(String jp) {
        this.jp = jp;
    }

    public String getQp() {
        return qp;
    }

    public void setQp(String qp) {
        this.qp = qp;
    }

    public String getMsxx() {
        return msxx;
    }

    public void setMsxx(String msxx) {
        this.msxx = msxx;
    }

    public String getDeletedFlag() {
        return deletedFlag;
    }

    public void setDeletedFlag(String deletedFlag) {
        this.deletedFlag = deletedFlag;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Quotes each string field so that null prints as 'null' and an empty value prints as '',
     * which keeps the two apart in logs.
     */
    @Override
    public String toString() {
        return "TYjqqd{" +
                "id=" + id +
                ", zdpx='" + zdpx + '\'' +
                ", qqdId='" + qqdId + '\'' +
                ", qqdmc='" + qqdmc + '\'' +
                ", qqdlx='" + qqdlx + '\'' +
                ", jp='" + jp + '\'' +
                ", qp='" + qp + '\'' +
                ", msxx='" + msxx + '\'' +
                ", deletedFlag='" + deletedFlag + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
