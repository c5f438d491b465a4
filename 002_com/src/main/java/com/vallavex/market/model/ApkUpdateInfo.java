package com.vallavex.market.model;

import android.content.Intent;

/**
 * 描述:<br />
 * 软件更新信息封装类 <br />
 * 功能:<br />
 * 软件更新信息封装类，封装了软件最新发布版本的版本号、版本名、版本更新内容、下载地址等静<br />
 * 态信息。<br/>
 */
public class ApkUpdateInfo {
	//本地解析出的版本号
	public static int  localVersionCode = 0;
	//服务器下载的版本号
	public static int  serverVersionCode = 0;
	//本地版本名称
	public static String  localVersionName = null;
	//服务器版本名称
	public static String  serverVersionName = null;
	//版本更新内容
	public static String  updateContent = null;
	//版本下载地址
	public static String  downloadURL = null;
	//版本下载路径
	public static String  downloadDir = null;
	//版本包名称
	public static String  packageName = null;
	//app应用名称
	public static String  appName = null;
	//正在运行的升级下载服务的Intent（001用它停止服务）
	public static Intent  updateIntent = null;
}
