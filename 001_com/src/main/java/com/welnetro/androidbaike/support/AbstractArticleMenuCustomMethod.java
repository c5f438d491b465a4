package com.welnetro.androidbaike.support;

/**
 * Page hooks of an AbstractArticleMenuResource. AbstractArticleMenu looks its methods up by name
 * (onStart(Activity), onKeyDown(Activity, int, KeyEvent)), so it declares none itself.
 */
public abstract class AbstractArticleMenuCustomMethod {
}
