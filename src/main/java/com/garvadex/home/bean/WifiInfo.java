package com.garvadex.home.bean;

import java.io.Serializable;

/**
 * 记住的Wi-Fi名称和密码
 */
public class WifiInfo implements Serializable {

	/**
	 * Fixed, because saved lists are read back with ObjectInputStream.
	 */
	private static final long serialVersionUID = 1L;
	public String name;
	public String pwd;

	public WifiInfo(String name, String pwd) {
		this.name = name;
		this.pwd = pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
