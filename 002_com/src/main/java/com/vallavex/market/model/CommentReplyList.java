package com.vallavex.market.model;

import com.vallavex.market.util.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Q&A entries as the comment server answers it, with the total number of entries.
 */
public class CommentReplyList {

	private boolean flag;
	private int status;
	private int total;
	private final List<CommentReply> qrs = new ArrayList<CommentReply>();

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getTotal() {
		return total;
	}

	/** The entries of this page; never null, and callers add to it. */
	public List<CommentReply> getQrs() {
		return qrs;
	}

	/** Pages of Constant.NUM entries needed for the total. */
	public int getTotalPage() {
		return (total + Constant.NUM - 1) / Constant.NUM;
	}
}
