/*
 * Row type for the T_HWZL_NEW table through afinal annotations. It has an Integer key column ID
 * and five String columns, each reached by a getter and setter. toString lists most of the fields.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

@Table(name = "T_HWZL_NEW")
public class THwzl implements Serializable {

    /**
     * Fixed serial version so serialized instances survive compatible field edits.
     */
    @Transient
    private static final long serialVersionUID = 4415882016339712707L;
    /**
     * id
     */
    @Id(column = "ID")
    private Integer id;
    /**
     * 业务id
     */
    @Property(column = "XTZDID")
    private String xtzdId;

    /**
     * 主键
     */
    @Property(column = "XTZDKEY")
    private String xtzdKey;
    /**
     * 值
     */
    @Property(column = "ZDNR")
    private String zdnr;
    /**
     * 图集
     */
    @Property(column = "IMAGES")
    private String imageS;
    /**
     * code
     */
    @Property(column = "CODE")
    private String code;

    /**
     * Boxed, so null until set or loaded from a row.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * xtzdId (column XTZDID) and xtzdKey (column XTZDKEY) are separate columns; don't swap them,
     * as each maps to its own column.
     */
    public String getXtzdId() {
        return xtzdId;
    }

    public void setXtzdId(String xtzdId) {
        this.xtzdId = xtzdId;
    }

    public String getZdnr() {
        return zdnr;
    }

    public void setZdnr(String zdnr) {
        this.zdnr = zdnr;
    }

    public String getImageS() {
        return imageS;
    }

    public void setImageS(String imageS) {
        this.imageS = imageS;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getXtzdKey() {
        return xtzdKey;
    }

    public void setXtzdKey(String xtzdKey) {
        this.xtzdKey = xtzdKey;
    }

    /**
     * Prints id, xtzdId, zdnr, imageS and code but leaves out xtzdKey, so two entries differing
     * only by that key print alike.
     */
    @Override
    public String toString() {
        return "THwzl{" +
                "id=" + id +
                ", xtzdId='" + xtzdId + '\'' +
                ", zdnr='" + zdnr + '\'' +
                ", imageS='" + imageS + '\'' +
                ", code='" + code + '\'' +
                '}';
    }
}
