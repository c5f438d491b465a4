/*
 * Serializable record of one locally installed app: its name, numeric id and activation state,
 * plus a summary. The summary has no getter or setter. Every field is public, so callers may skip
 * the accessors entirely.
 */
package com.vallavex.market.model;

import java.io.Serializable;

/**
 * 描述:<br />
 * 本地安装的app应用信息 <br />
 * 功能:<br />
 * 记录本地安装app应用的名称，id号和激活状态<br/>
 * 
 */
public class BaikeApp implements Serializable{
	
	public BaikeApp(){
		super();
	}
	
	private static final long serialVersionUID = 1L;
	public String mAppName = null;
	public int mAppID;
	public int mIsActived;
	/*本地应用详细介绍*/
	public String mAppSummary = null;

	public String getAppName() {
		return mAppName;
	}

	public void setAppName(String mAppName) {
		this.mAppName = mAppName;
	}

	public int getAppID() {
		return mAppID;
	}

	public void setAppID(int mAppID) {
		this.mAppID = mAppID;
	}

	public int getIsActived() {
		return mIsActived;
	}

	public void setIsActived(int isActived) {
		this.mIsActived = isActived;
	}

}
