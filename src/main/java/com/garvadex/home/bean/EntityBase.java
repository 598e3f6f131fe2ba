/*
 * Base for stored entities, giving each an int id that defaults to 0.
 */
package com.garvadex.home.bean;

/**
 * 数据库实体基类，id为主键
 */
public class EntityBase {

	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
