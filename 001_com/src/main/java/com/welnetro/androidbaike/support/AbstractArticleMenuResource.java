package com.welnetro.androidbaike.support;

import android.content.Context;

/**
 * What an AbstractArticleMenu page is framed with: the frame layout, the view that receives the
 * page's own layout, and the frame's views and events. DefaultMenuManage is the one in use.
 */
public abstract class AbstractArticleMenuResource {

	/** Its methods named onStart / onKeyDown are called by AbstractArticleMenu by reflection. */
	protected AbstractArticleMenuCustomMethod customMethod;

	public AbstractArticleMenuResource() {
	}

	/** Wires the frame's views; runs after findViews. */
	protected abstract void createEvent(Context context);

	/** Id of the ViewGroup in the frame layout that receives the page's layout. */
	protected abstract int getChildView();

	/** The frame layout. */
	protected abstract int getLayout();

	/** Looks up the frame's views on the activity. */
	protected abstract void findViews(Context context);

	public AbstractArticleMenuCustomMethod getCustomMethod() {
		return customMethod;
	}
}
