/*
 * Serializable user record built on EntityBase, holding account, password, display name, icon and
 * two login flags behind getters and setters. The strings start as empty strings rather than null,
 * and both flags start false.
 */
package com.garvadex.home.bean;

import java.io.Serializable;

/**
 * 用户信息实体类
 */
public class UserInfo extends EntityBase implements Serializable {

	private String userAccount = "";
	private String passWord = "";
	private String showName = "";
	private String userIcon = "";
	private boolean isThirdLogin;// 是否第三方登录
	private boolean isAutomaticLogin;// 是否自动登录

	public UserInfo() {
		super();
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public String getShowName() {
		return showName;
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public boolean getIsThirdLogin() {
		return isThirdLogin;
	}

	public void setIsThirdLogin(boolean isRevogiLogin) {
		this.isThirdLogin = isRevogiLogin;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public boolean getIsAutomaticLogin() {
		return isAutomaticLogin;
	}

	/**
	 * The setter is named setAutomaticLogin while the getter is getIsAutomaticLogin, so tools that
	 * pair accessors by name will not match them.
	 */
	public void setAutomaticLogin(boolean isAutomaticLogin) {
		this.isAutomaticLogin = isAutomaticLogin;
	}

	@Override
	public String toString() {
		// The text includes passWord verbatim plus the id from EntityBase's getId(), so logging
		// this object writes the password out.
		return "UserInfo [userAccount=" + userAccount + ", passWord="
				+ passWord + ", showName=" + showName + ", userIcon="
				+ userIcon + ", isThirdLogin=" + isThirdLogin
				+ ", isAutomaticLogin=" + isAutomaticLogin + ", getId()="
				+ getId() + "]";
	}

}
