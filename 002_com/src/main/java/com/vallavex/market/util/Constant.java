/*
 * Shared constants: result codes, a page size, a request key, action name strings, a default
 * nickname, a parameter name for installed entries, the key and int codes for page jumps, and
 * debug and logging flags.
 */
package com.vallavex.market.util;

/**
 * 常量定义
 * 
 */
public class Constant {
	
	/** 处理是否成功*/
	public static final int SUCCEED = 1 ;
	/**
	 * The three result codes are distinct: FAIL 0, SUCCEED 1, ERR 2.
	 */
	public static final int FAIL = 0 ;
	public static final int ERR = 2 ;
	/**
	 * 每一页下载的数据量
	 */
	public static final int NUM = 20;
	/**
	 * 外网密钥
	 */
	public static final String PCODE = "PCODE_PLACEHOLDER";
	/**
	 * 用户执行的相关操作
	 */
	public static final String ACTION_GETCOMMENT = "getCommentDataForQues";
	/**
	 * Each action constant is a fixed string; its value must match exactly what the receiving side
	 * expects, so renaming one changes behaviour.
	 */
	public static final String ACTION_GETREPLY = "getCommentDataForReply";
	public static final String ACTION_GETCOMMENTBYID = "getCommentDataById";
	public static final String ACTION_GETREPLYBYCOMMENT = "getReplyData";
	public static final String ACTION_GETBAIKEINFO = "getBaikeInfos";
	public static final String ACTION_SENDCOMMENT_LOGIN = "saveCommentForLoginUser";
	public static final String DEFAULT_USERNICK = "Android手机用户";

	/**
	 * 已安装百科属性
	 */
	public static final String INSTALLED_BAIKE_PARAM = "baikeInfos";

	/**
	 * 页面跳转参数名
	 */
	public static final String JUMP_PAGE = "jumppage";
	/**
	 * 0表示直接跳到主页面
	 */
	public static final int JUMP_DEFAULT = 0;
	/**
	 * 1表示点击评论列表页面的评论展开按钮跳转到评论子列表
	 */
	public static final int JUMP_COMMENT_REPLY = 1;
	/**
	 * 2表示点击一级评论页面的子评论列表按钮跳转到一级评论子评论列表
	 */
	public static final int JUMP_REPLY = 2;

	/** 调试模式 */
	public static final boolean DEBUG = true;
	/** 是否允许输出LOG */
	public static final boolean IsLoggable = true;

}
