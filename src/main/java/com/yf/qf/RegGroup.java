/*
 * A registration group's id and name, both strings, set through two setters.
 */
package com.yf.qf;

public class RegGroup {
	private String group_id;
	private String group_name;

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}
}
