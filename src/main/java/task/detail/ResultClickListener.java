/*
 * Receives a tapped detail item. The view holder passes the product id as the position.
 */
package task.detail;

import com.mirabex.mirabex.tasks.executing.data.DetailItemWithTaskResult;

@FunctionalInterface
public interface ResultClickListener {
    void onResultClick(int position, DetailItemWithTaskResult itemWithTaskResult);
}
