package app.photos.ui;

import app.files.AppPaths;

/**
 * Implement this on the host Activity, and PhotoFragment picks it up in onAttach.
 */
public interface PhotoDeleteListener {

    /** Called by PhotoFragment when its delete button is tapped. */
    void onPhotoDelete(AppPaths photo);
}
