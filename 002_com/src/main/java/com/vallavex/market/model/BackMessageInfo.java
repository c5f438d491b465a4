/*
 * Plain holder for a reply message: the status and message text plus the replying user's name, id,
 * identity flag and nickname. All six fields are private strings that are reached only through
 * paired getters and setters with no checks, so each stays null until it is set.
 */
package com.vallavex.market.model;

public class BackMessageInfo {
	//状态
	private String status;
	//消息
	private String msg;
	//回复人
	private String hduser;
	//回复人id
	private String userid;
	//回复人认证标识
	private String userIden;
	//回复人昵称
	private String userNick;
	
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getHduser() {
		return hduser;
	}
	public void setHduser(String hduser) {
		this.hduser = hduser;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getUserIden() {
		return userIden;
	}
	public void setUserIden(String userIden) {
		this.userIden = userIden;
	}
	public String getUserNick() {
		return userNick;
	}
	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}
	
}
