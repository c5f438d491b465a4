package com.vallavex.market.model;

/**
 * The comment server's answer to a post; a post succeeded when the answer carries a message.
 */
public class Feedback {

	private int flag;
	private int status;
	private String msg;

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
