/*
 * Shows one task detail item as a row of field views built at run time and forwards row clicks.
 * Views are created lazily: the first bind that needs a field makes a TextView or ImageView,
 * appends it to the row layout and caches it by field name. Later binds on a recycled holder reuse
 * that view. bind walks the visible MetaFields in order. The Task_Value field shows the task
 * result, as an image in compact mode, and every other field shows the item's value for that name
 * as text. Image values that name files are resolved to a local content URI or a remote URL and
 * loaded with Glide.
 */
package task.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirabex.al_classes.md.MetaField;
import com.mirabex.mirabex.ImageStorage;
import com.mirabex.mirabex.R;
import com.mirabex.mirabex.tasks.executing.data.DetailItemWithTaskResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.common.AppConfig;
import app.common.AppUtils;
import app.files.AppPaths;
import task.result.TaskResultListener;

class TaskDetailViewHolder extends RecyclerView.ViewHolder {

    private final TaskResultListener thumbListener;
    private ResultClickListener clickListener;
    /**
     * Pixel margins read once from dimension resources and applied on all four sides of each added
     * field view.
     */
    private final int verticalMargin, horizontalMargin;
    /**
     * Holds one view per field name for the holder's lifetime, so a field's view is added to the
     * row only once.
     */
    private Map<String, View> viewsByName;

    TaskDetailViewHolder(View view, ResultClickListener clickListener, TaskResultListener thumbListener,
                         View.OnLongClickListener longClickListener) {
        super(view);
        this.viewsByName = new HashMap<>();
        Log.d("TaskDetailViewHolder", "New TaskDetailViewHolder");
        verticalMargin = (int) view.getResources().getDimension(R.dimen.dynamic_field_vertical_margin);
        horizontalMargin = (int) view.getResources().getDimension(R.dimen.dynamic_field_horizontal_margin);
        this.clickListener = clickListener;
        view.setOnLongClickListener(longClickListener);
        this.thumbListener = thumbListener;
    }

    private ImageView getImageView(MetaField field) {
        ImageView imageView;
        imageView = (ImageView) viewsByName.get(field.name);
        if (imageView == null) {
            imageView = new ImageView(itemView.getContext());
            addField(field, imageView);
        }
        return imageView;
    }

    private TextView getTextView(MetaField field) {
        TextView textView = (TextView) viewsByName.get(field.name);
        if (textView == null) {
            textView = new TextView(itemView.getContext());
            textView.setMaxLines(3);
            addField(field, textView);
        }
        return textView;
    }

    private void addField(MetaField field, View view) {
        // Field width is given in dp. Image views fill the row's height, while text views wrap
        // their content.
        int width = AppUtils.dpToPx(field.width);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(width,
                (view instanceof ImageView) ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        view.setLayoutParams(iconParams);
        ((ViewGroup) itemView).addView(view);
        // Caching after adding lets the next bind find this view instead of appending a duplicate.
        viewsByName.put(field.name, view);
    }

    // Uses the local image file if present, otherwise the remote image
    private Uri buildImageUri(String fileName) {
        String imagesPath = PreferenceManager.getDefaultSharedPreferences(itemView.getContext()).getString("IMAGES_PATH", AppPaths.DEFAULT_IMAGES_PATH);
        // A local file is exposed through the FileProvider authority formed from the app package
        // plus .provider, so Glide can read it. Otherwise ImageStorage turns the name into a
        // remote URL.
        File file = new File(imagesPath + File.separator + fileName);
        Uri remoteUri = null;
        if (file.exists())
            remoteUri = FileProvider.getUriForFile(itemView.getContext(), AppConfig.getAppPackage() + ".provider", file);
        else
            remoteUri = Uri.parse(ImageStorage.getImageUrl(fileName));
        return remoteUri;
    }


    private void bindValue(Object value, View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (value == null)
                textView.setText("");
            else if (value instanceof Double) {
                // Doubles always show two decimals in the device locale. For example, 3.14159
                // appears as 3.14, or as 3,14 in a comma locale.
                String formattedValue = String.format(Locale.getDefault(), "%.2f", value);
                textView.setText(formattedValue);
            } else
                textView.setText(String.valueOf(value));
        } else if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (value == null) {
                // Clearing the Glide request keeps a load started for a previous item from landing
                // in this recycled view.
                Glide.with(imageView.getContext()).clear(imageView);
                imageView.setImageBitmap(null);
            } else if (value instanceof String) {
                // Only the first of a semicolon-separated list of names is shown. For example,
                // a.jpg;b.jpg loads only a.jpg.
                String[] files = ((String) value).split(";");
                if (files != null && files.length > 0) {
                    Uri remoteUri = buildImageUri(files[0]);
                    RequestBuilder<Drawable> builder = Glide.with(imageView.getContext())
                            .load(remoteUri).fitCenter();
                    // The stub shows while loading, no_images shows when the model is null, and
                    // the error image shows when loading fails.
                    builder.placeholder(R.drawable.ic_stub)
                            .fallback(R.drawable.no_images)
                            .error(R.drawable.ic_image_loading_error)
                            .into(imageView);
                    imageView.postInvalidate();
                }
            } else if (value instanceof Bitmap)
                imageView.setImageBitmap((Bitmap) value);
            else if (value instanceof Drawable)
                imageView.setImageDrawable((Drawable) value);
            else if (value instanceof Integer)
                imageView.setImageResource((Integer) value);
        }
    }

    void bind(int position, DetailItemWithTaskResult taskResult, List<MetaField> fields,
              boolean compact) {
        Log.d("TaskDetailViewHolder", String.format("TaskDetailViewHolder.bind: position=%d, ProdID=%d, fileName=%s",
                position, taskResult.getData().Product_Id, taskResult.getTaskResult()));

        // Storing the item as the row's tag lets handlers that receive only the view, such as the
        // long-click listener, reach the bound item.
        itemView.setTag(taskResult);
        for (MetaField field : fields) {
            // Hidden fields get no view. A view created for a field in an earlier bind stays in
            // the row.
            if (!field.isVisible())
                continue;

            String name = field.name;
            boolean isTaskValueField = name.equals("Task_Value");
            if (isTaskValueField) {
                // In compact mode the task result, such as a file name string, is drawn as an
                // image. Otherwise it is shown as text.
                View view = compact ? getImageView(field) : getTextView(field);
                bindValue(taskResult.getTaskResult(), view);
            } else {
                TextView view = getTextView(field);
                bindValue(taskResult.getFieldValue(name), view);
            }
        }

        // The click listener is replaced on each bind so a recycled row reports its current item
        // rather than the one it showed before.
        if (clickListener != null)
            itemView.setOnClickListener(v -> onItemClick(taskResult, v));
    }

    private void onItemClick(DetailItemWithTaskResult itemWithTaskResult, View view) {
        // The product id is passed as the position, not the adapter position, and
        // TaskDetailAdapter.updateResult matches on that same id.
        clickListener.onResultClick(itemWithTaskResult.getData().getId(), itemWithTaskResult);
    }
}
