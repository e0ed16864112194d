/*
 * Entity that afinal's annotations map to table T_XTZD: each field is bound to the column named in
 * its annotation, and XTZDID is the String primary key. The class holds only private fields with
 * plain getters and setters, so the library reads and writes rows through these accessors, and no
 * other logic runs on the way.
 */
package com.alsabex.nj.toolutils.datastore;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Property;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "T_XTZD")
public class TXtzd {
	/**
	 * The key is a String, so the code that creates a row must supply its value.
	 */
	@Id(column = "XTZDID")
	private String xtzdId;
	@Property(column = "XTZDMC")
	private String xtzdMc;
	@Property(column = "XTZDKEY")
	private String xtzdKey;
	@Property(column = "PARENTID")
	private String parentId;
	@Property(column = "PARENTMC")
	private String parentMc;
	/**
	 * Declared as Integer rather than int, so a null value in this column can be held.
	 */
	@Property(column = "PX")
	private Integer px;
	@Property(column = "IMGPATH")
	private String imgPath;
	@Property(column = "CONTENT")
	private String content;
	
	public String getXtzdId() {
		return xtzdId;
	}
	public void setXtzdId(String xtzdId) {
		this.xtzdId = xtzdId;
	}
	public String getXtzdMc() {
		return xtzdMc;
	}
	public void setXtzdMc(String xtzdMc) {
		this.xtzdMc = xtzdMc;
	}
	public String getXtzdKey() {
		return xtzdKey;
	}
	public void setXtzdKey(String xtzdKey) {
		this.xtzdKey = xtzdKey;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getParentMc() {
		return parentMc;
	}
	public void setParentMc(String parentMc) {
		this.parentMc = parentMc;
	}
	public Integer getPx() {
		return px;
	}
	public void setPx(Integer px) {
		this.px = px;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
