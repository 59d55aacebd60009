/*
 * Callback that reports a new seek value together with the id of its view.
 */
package app.core;

public interface OnValuesChangedListener {
	void onValuesChanged(int seekValue, int viewId);
}
