/*
 * Serializable row type for the T_FP table, mapped through afinal annotations. It has an Integer
 * key and five String columns, each with a matching getter and setter.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "T_FP")
public class TFp implements Serializable {

    /**
     * Kept fixed so serialized forms stay readable across compatible field edits.
     */
    @Transient
    private static final long serialVersionUID = 3863273870155667971L;
    /**
     * id
     */
    @Id(column = "ID")
    private Integer id;
    /**
     * 业务id
     */
    @Property(column = "FPID")
    private String zjId;
    /**
     * 业务名称
     */
    @Property(column = "TITLE")
    private String fpmc;
    /**
     * 单位名称
     */
    @Property(column = "DWMC")
    private String dwmc;
    /**
     * 纳税人识别号
     */
    @Property(column = "NSRSBH")
    private String nsrsbh;
    /**
     * code
     */
    @Property(column = "CODE")
    private String code;

    /**
     * null on a new object until set or loaded, since the key is a boxed Integer.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The field zjId reads and writes column FPID, and fpmc maps to TITLE, so queries must use
     * those column names rather than the field names.
     */
    public String getZjId() {
        return zjId;
    }

    public void setZjId(String zjId) {
        this.zjId = zjId;
    }

    public String getFpmc() {
        return fpmc;
    }

    public void setFpmc(String fpmc) {
        this.fpmc = fpmc;
    }

    public String getDwmc() {
        return dwmc;
    }

    public void setDwmc(String dwmc) {
        this.dwmc = dwmc;
    }

    public String getNsrsbh() {
        return nsrsbh;
    }

    public void setNsrsbh(String nsrsbh) {
        this.nsrsbh = nsrsbh;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
