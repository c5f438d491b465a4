/*
 * Callback that reports a state change as a ready flag and an int update value.
 */
package cn.domob.android.ads.callback;

interface ChangeListener {
	
	void onStateChanged(boolean ready, int update);
}
