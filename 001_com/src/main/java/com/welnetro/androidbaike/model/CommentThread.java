package com.welnetro.androidbaike.model;

import java.io.Serializable;

/** One question (thread) of the Q&A list; travels inside AppParcelable. */
public class CommentThread implements Serializable {
	private static final long serialVersionUID = 1L;

	public String uuid;
	public String userNick;
	public String content;
	public String lastUpdateTime;
	public int replyCount;

	public String getUserNick() {
		return userNick;
	}

	public String getContent() {
		return content;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
}
