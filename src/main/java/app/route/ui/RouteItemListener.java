/*
 * Position-based callbacks for route row clicks, long clicks and selection.
 */
package app.route.ui;

public interface RouteItemListener {
	void onItemClick(int position);
	void onItemLongClick(int position);
	void onItemSelected(int position);
}
