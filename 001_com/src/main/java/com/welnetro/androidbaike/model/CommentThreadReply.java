package com.welnetro.androidbaike.model;

/** One reply to a Q&A thread. */
public class CommentThreadReply {
	public String userNick;
	public String content;
	public String replyTime;
}
