/*
 * A mutable holder of three strings for one payment option, filled through setters; only name is
 * read back through a getter here.
 */
package com.alsabex.nj.sdgh.lct.entiy;

/**
 * 支付方式：name 为渠道（WX、ZFB、YL、NH），value 为名称，key 为支付类型
 */
public class PaymentItem {
	private String name;
	private String value;
	private String key;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
