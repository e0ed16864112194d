/*
 * A database row type that stores a single start time in milliseconds, mapped by the afinal SQLite
 * annotations to table T_START_TIME, with ID as the primary key.
 */
package com.alsabex.nj.sdgh.lct.entiy;

import java.io.Serializable;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 通航公告查询起始时间实体类对应数据库，CODE 为 START_TIME 的一行
 */
@Table(name = "T_START_TIME")
public class TStartTime implements Serializable {

    @Transient
    private static final long serialVersionUID = -3391844620785140652L;
    /**
     * id
     */
    @Id(column = "ID")
    private Integer id;
    /**
     * 起始时间（毫秒）
     */
    @Property(column = "STARTTIME")
    private Long startTime;
    /**
     * code
     */
    @Property(column = "CODE")
    private String code;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Returns a boxed Long that is null until set; unboxing a null into a long throws
     * NullPointerException.
     */
    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
