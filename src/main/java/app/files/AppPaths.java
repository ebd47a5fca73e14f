package app.files;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.mirabex.mirabex.ALApp;

import java.io.File;

import app.common.AppConfig;

/**
 * The app's images folder, and one photo file as the photo queue (table PhotosQueue) and the photo
 * screens know it.
 */
public class AppPaths implements Parcelable {

    /**
     * Folder of the task and comp photos while the IMAGES_PATH preference is not set; the images
     * kept here before the move to Pictures are copied from it at login.
     */
    public static final String DEFAULT_IMAGES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + ALApp.EXTERNAL_APP_PATH + "Images/";

    public int dataAreaId;
    public int compId;
    /** position of the photo within its comp, from 1 */
    public int posId;
    public long created;
    /** file name within the images folder */
    public String filename;
    /** the file was uploaded to the image storage */
    public boolean imageSent;
    /** the service was told about the file */
    public boolean sent;
    public String oper;

    /** full path of the file, or its address for photos held elsewhere */
    public String path;
    /** 1: the file is kept in the app's image storage; otherwise it is a link */
    public int storageType;
    public boolean canDelete;

    public AppPaths() {
    }

    /**
     * The path when it is set, otherwise the file name within the images folder (the IMAGES_PATH
     * preference, or DEFAULT_IMAGES_PATH).
     */
    public String getPath() {
        if (path != null) {
            return path;
        }
        String folder = PreferenceManager.getDefaultSharedPreferences(ALApp.getInstance())
                .getString("IMAGES_PATH", DEFAULT_IMAGES_PATH);
        return new File(folder, filename).getAbsolutePath();
    }

    /**
     * A content URI for a file on the device (through the app's FileProvider), otherwise the path
     * read as an address.
     */
    public Uri getUri(Context context) {
        String location = getPath();
        File file = new File(location);
        if (file.exists()) {
            return FileProvider.getUriForFile(context, AppConfig.getAppPackage() + ".provider", file);
        }
        return Uri.parse(location);
    }

    protected AppPaths(Parcel in) {
        dataAreaId = in.readInt();
        compId = in.readInt();
        posId = in.readInt();
        created = in.readLong();
        filename = in.readString();
        imageSent = in.readByte() != 0;
        sent = in.readByte() != 0;
        oper = in.readString();
        path = in.readString();
        storageType = in.readInt();
        canDelete = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dataAreaId);
        dest.writeInt(compId);
        dest.writeInt(posId);
        dest.writeLong(created);
        dest.writeString(filename);
        dest.writeByte((byte) (imageSent ? 1 : 0));
        dest.writeByte((byte) (sent ? 1 : 0));
        dest.writeString(oper);
        dest.writeString(path);
        dest.writeInt(storageType);
        dest.writeByte((byte) (canDelete ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppPaths> CREATOR = new Creator<AppPaths>() {
        @Override
        public AppPaths createFromParcel(Parcel in) {
            return new AppPaths(in);
        }

        @Override
        public AppPaths[] newArray(int size) {
            return new AppPaths[size];
        }
    };
}
