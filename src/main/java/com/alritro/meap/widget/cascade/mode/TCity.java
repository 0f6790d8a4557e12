/*
 * Plain holder for three string properties, name, post and parent, with getters and setters and no
 * checks.
 */
package com.alritro.meap.widget.cascade.mode;

/**
 * 城市或区县(表 TCITY)：名称、编码与上级编码
 */
public class TCity {

	private String name;
	private String post;
	private String parent;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
