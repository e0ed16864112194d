/*
 * Two constants, UP and DOWN, whose value() returns "1" or "2".
 */
package com.alsabex.nj.sdgh.lct.common;

public enum CourseEnum {

	UP("1"), DOWN("2");

	private String value = null;

	private CourseEnum(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

}
