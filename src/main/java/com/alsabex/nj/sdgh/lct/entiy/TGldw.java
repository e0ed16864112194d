/*
 * A database row type for a management unit, mapped by the afinal SQLite annotations to table
 * T_GLDW. ID is the primary key, with one column for each remaining field. It has the same columns
 * as the lock station table except PARENT, so it holds no link to a parent unit.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 管理单位实体类对应数据库
 */
@Table(name = "T_GLDW")
public class TGldw implements Serializable {

    @Transient
    private static final long serialVersionUID = 5320117487653209841L;
    /**
     * id
     */
    @Id(column = "ID")
    private Integer id;
    /**
     * 单位id
     */
    @Property(column = "ORGID")
    private String orgId;
    /**
     * 名称
     */
    @Property(column = "ORGNAME")
    private String orgName;
    /**
     * 简称
     */
    @Property(column = "ORGSIMPLENAME")
    private String orgSimpleName;
    /**
     * code
     */
    @Property(column = "CODE")
    private String code;

    /**
     * This is a boxed Integer, so it may return null.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrgSimpleName() {
        return orgSimpleName;
    }

    public void setOrgSimpleName(String orgSimpleName) {
        this.orgSimpleName = orgSimpleName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
