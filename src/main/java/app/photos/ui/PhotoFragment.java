/*
 * Shows a single photo as a pager page. newInstance stores the AppPaths under "EXTRA_PHOTO", and
 * onCreateView reads it back, loads the image with Glide, picks a status marker and shows the
 * delete button only when the photo allows deletion. Tapping the image opens it in an external
 * viewer. Tapping delete is passed to the host activity when it implements PhotoDeleteListener.
 */
package app.photos.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import app.files.AppPaths;

import com.mirabex.mirabex.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class PhotoFragment extends Fragment {
    private AppPaths photo;
    private PhotoDeleteListener listener;
    private ImageView photoView;

    /**
     * Use this factory rather than the bare constructor: onCreateView reads the photo from these
     * arguments, and getArguments() would be null otherwise.
     */
    public static PhotoFragment newInstance(AppPaths photo) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putParcelable("EXTRA_PHOTO", photo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves listener null, and delete taps then
        // do nothing.
        if (context instanceof PhotoDeleteListener) {
            listener = (PhotoDeleteListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.photo_fragment, container, false);
        photo = getArguments().getParcelable("EXTRA_PHOTO");

        photoView = root.findViewById(R.id.imageView);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(photo.getUri(getContext()), "image/*");
                // Grants the receiving app temporary read access to the photo's URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        });

        Uri imageUrl = photo.getUri(getContext());

        // Shows ic_stub while loading, no_images when the URI is null, and the error drawable when
        // loading fails.
        RequestBuilder options = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(this)
                .load(imageUrl).fitCenter()).placeholder(R.drawable.ic_stub)).fallback(R.drawable.no_images);

        ((RequestBuilder) options.error(R.drawable.ic_image_loading_error)).into(photoView);

        ImageView marker = root.findViewById(R.id.marker);

        // Storage type 1 gets a cloud icon, done only when both imageSent and sent are true and
        // queued otherwise; any other type gets a link icon.
        if (photo.storageType == 1) {
            if (photo.imageSent && photo.sent) {
                marker.setImageResource(R.drawable.ic_outline_cloud_done_24);
                marker.setVisibility(View.VISIBLE);
            } else {
                marker.setImageResource(R.drawable.ic_outline_cloud_queue_24);
                marker.setVisibility(View.VISIBLE);
            }
        } else {
            marker.setImageResource(R.drawable.ic_outline_link_24);
            marker.setVisibility(View.VISIBLE);
        }

        ImageView btnDelete = root.findViewById(R.id.buttonDelete);

        if (photo.canDelete) {
            btnDelete.setVisibility(View.VISIBLE);

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPhotoDelete(photo);
                    }
                }
            });
        } else {
            btnDelete.setVisibility(View.GONE);
        }

        return root;
    }
}
