package task.result;

import com.mirabex.mirabex.tasks.executing.data.DetailItemWithTaskResult;

/**
 * Taps on the image of a task result (a photo or a signature) in the list of task products.
 */
public interface TaskResultListener {
    void onThumbnailClick(int position, DetailItemWithTaskResult item);
}
