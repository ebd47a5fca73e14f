/*
 * Holds one photo row of a RecyclerView. The constructor attaches the two listeners supplied by
 * the adapter and tags the row, image and delete button with this holder, so a shared listener can
 * call getTag() on the tapped view and read the photo field. bind must run before any tap is
 * handled, since it sets that field and refreshes marker, image, debug info and delete button for
 * the current photo.
 */
package app.photos.ui;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.AppConfig;
import app.files.AppPaths;

import com.mirabex.mirabex.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    private ImageView photoView;
    private ImageView markerView;
    private ImageView deleteButton;
    private View.OnClickListener deleteListener;
    private View.OnClickListener photoClickListener;

    /**
     * Null until bind first runs; listeners reach it through the view tag.
     */
    public AppPaths photo;

    public PhotoViewHolder(View v, View.OnClickListener deleteListener, View.OnClickListener photoClickListener) {
        super(v);
        // The same holder is the tag of the row, the image and the delete button, so any of them
        // leads back here.
        v.setTag(this);

        this.deleteListener = deleteListener;
        this.photoClickListener = photoClickListener;

        photoView = v.findViewById(R.id.iv_photo);
        photoView.setTag(this);
        photoView.setOnClickListener(this.photoClickListener);
        markerView = v.findViewById(R.id.marker);
        deleteButton = v.findViewById(R.id.buttonDelete);
        deleteButton.setOnClickListener(this.deleteListener);
        deleteButton.setTag(this);
    }

    public void bind(AppPaths photo) {
        this.photo = photo;

        // Every branch sets both icon and visibility, so a recycled row never keeps the previous
        // photo's marker; the rule matches PhotoFragment.
        if (this.photo.storageType == 1) {
            if (this.photo.imageSent && this.photo.sent) {
                markerView.setImageResource(R.drawable.ic_outline_cloud_done_24);
                markerView.setVisibility(View.VISIBLE);
            } else {
                markerView.setImageResource(R.drawable.ic_outline_cloud_queue_24);
                markerView.setVisibility(View.VISIBLE);
            }
        } else {
            markerView.setImageResource(R.drawable.ic_outline_link_24);
            markerView.setVisibility(View.VISIBLE);
        }

        Uri imageUrl = this.photo.getUri(itemView.getContext());

        RequestBuilder options = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(itemView.getContext())
                .load(imageUrl).fitCenter()).placeholder(R.drawable.ic_stub)).fallback(R.drawable.no_images);

        ((RequestBuilder) options.error(R.drawable.ic_image_loading_error)).into(photoView);

        // The info view is optional in the layout; when it is absent, the debug details are
        // skipped.
        TextView info = itemView.findViewById(R.id.info);

        if (info != null) {
            if (AppConfig.isDebugBuild()) {
                info.setVisibility(TextView.VISIBLE);
                String status = String.format(
                        "%s\nStorage type:%d\nCan delete:%s\nSent to azure:%s\nSent to service:%s",
                        this.photo.path,
                        this.photo.storageType,
                        String.valueOf(this.photo.canDelete),
                        String.valueOf(this.photo.imageSent),
                        String.valueOf(this.photo.sent)
                );

                info.setText(status);
            } else {
                info.setVisibility(TextView.GONE);
            }
        }

        // Both branches set visibility, since a reused holder may still show the button from an
        // earlier photo.
        if (this.photo.canDelete) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }
}
