/*
 * Serializable value object for one comment or reply row: the app id and name, the commenter's
 * nickname and identity, the text, the time and two counts. Every field is a string, so counts and
 * times stay raw text. Which fields are filled depends on the parser in CommentReplyService that
 * builds the object, and the rest stay null.
 */
package com.vallavex.market.model;

import java.io.Serializable;

/**
 * 描述:<br />
 * 用户评论、回复信息 <br />
 * 功能:<br />
 * 封装了用户评论、回复详细信息、百科应用id、百科应用名称、评论人昵称、评论人标识、
 * 评论内容、时间、评论回复数、用户对百科的评论数<br/>
 * 
 */
public class CommentReply implements Serializable{

	private static final long serialVersionUID = 1L;
	/*百科应用id*/
	private String baikeId;
	/*百科应用名称*/
	private String baikeName;
	/*评论人昵称*/
	private String userNick;
	/*评论人标识*/
	private String uuid;
	/*评论内容*/
	private String content;
	/*时间*/
	private String time;
	/*评论回复数*/
	private String replyNum;
	//用户对收藏百科的评论数
	private String commentNum;
	
	public CommentReply(){
		super();
	}
	
	/**
	 * Sets only the app name, so reading the id, time, text or counts from such an object gives
	 * null.
	 */
	public CommentReply(String baikeName){
		this.baikeName = baikeName;
	}
	
	/**
	 * @param baikeId 代表百科应用的id号
	 * @param baikeName 代表百科应用的名称
	 * @param userNick 代表用户的昵称
	 * @param uuid 代表用户的唯一标识
	 * @param content 代表评论回复信息内容
	 * @param time 代表用户回复的时间
	 * @param replyNum 代表评论的回复数
	 */
	public CommentReply(String baikeId,String baikeName,String userNick,String uuid,String content,String time,String replyNum){
		// Fills every field except commentNum, which only setCommentNum sets. An object built here
		// therefore reports null for the per-app comment count.
		this.baikeId = baikeId;
		this.baikeName = baikeName;
		this.userNick = userNick;
		this.uuid = uuid;
		this.content = content;
		this.time = time;
		this.replyNum = replyNum;
	}

	public String getBaikeId() {
		return baikeId;
	}

	public void setBaikeId(String baikeId) {
		this.baikeId = baikeId;
	}

	public String getBaikeName() {
		return baikeName;
	}

	public void setBaikeName(String baikeName) {
		this.baikeName = baikeName;
	}

	public String getUserNick() {
		return userNick;
	}

	public void setUserNick(String userNick) {
		this.userNick = userNick;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReplyNum() {
		return replyNum;
	}

	public void setReplyNum(String replyNum) {
		this.replyNum = replyNum;
	}

	public String getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(String commentNum) {
		this.commentNum = commentNum;
	}
	
}
