/*
 * Pairs a comment with its reply-list adapter and a time string, so that sorting a list of these
 * puts the newest time first. compareTo parses both times through AppTool and logs both raw
 * strings on every comparison.
 */
package com.vallavex.market.model;

import android.util.Log;
import android.widget.Adapter;

import com.vallavex.market.adapter.RecordAdapter;
import com.vallavex.market.util.AppTool;

/**
 * 描述:<br />
 *  用于按评论回复时间排序 <br />
 * 功能:<br />
 * 1.按评论回复时间排序，时间较新的排在前面<br/>
 *   2.保存评论对象及其回复时间，用于对比<br/>
 *   3.保存对应的RecordAdapter<br/>
 * 
 */
public class CommentReplyCategory implements Comparable<CommentReplyCategory>{
	
	private CommentReply comment;
	private RecordAdapter mAdapter;
	private String time;

	/**
	 * @param comment 用户评论对象
	 * @param adapter 评论用户记录适配器
	 * @param time 评论回复时间
	 */
	public CommentReplyCategory(CommentReply comment,RecordAdapter adapter,String time){
		this.comment = comment;
		this.mAdapter = adapter;
		this.time = time;
	}
	
	/**
	 * 获取回复时间
	 * @return
	 */
	public String getTime() {
		return time;
	}
	
	/**
	 * 设置回复时间
	 * @param time
	 */
	public void setTime(String time) {
		this.time = time;
	}
	
	public CommentReply getComment() {
		return comment;
	}
	public void setComment(CommentReply comment) {
		this.comment = comment;
	}
	
	/**
	 * 设置评论回复列表适配器
	 * @param adapter
	 */
	public void setAdapter(RecordAdapter adapter){
		this.mAdapter = adapter;
	}
	
	/**
	 * 返回适配器
	 * @return
	 */
	public Adapter getAdapter(){
		// Returns the stored RecordAdapter widened to the Adapter interface, so callers that need
		// RecordAdapter methods must cast.
		return  this.mAdapter;
	}
	
	@Override
	public int compareTo(CommentReplyCategory another) {
		Log.d("CommentReplyCategory", "this time:"+this.getTime());
		Log.d("CommentReplyCategory", "another time:"+another.getTime()); 
		
		long thistime = AppTool.getSimpleFormatDate(this.getTime()).getTime();
		long anothertime = AppTool.getSimpleFormatDate(another.getTime()).getTime();
		// Later instants sort first: if this time is later, the result is -1 and this entry goes
		// ahead. Only when both strings parse to the same millisecond does it fall back to plain
		// string comparison. That orders such ties by ascending text, for example two differently
		// written strings that name the same instant.
		return (thistime < anothertime) ? 1 : (thistime > anothertime) ? -1 :(this.getTime().compareTo(another.getTime()));  
	}

}
