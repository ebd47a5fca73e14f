/*
 * Works through the local photo queue and applies each entry to the remote image store. An "add"
 * entry uploads the file at the entry's path, and a "del" entry deletes the remote image by file
 * name and then the local copy. Each entry is marked sent after its operation, whether or not the
 * file was found. An exception stops the loop and asks WorkManager for a retry, while entries
 * handled before it stay marked.
 */
package com.mirabex.mirabex.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.mirabex.mirabex.ALApp;
import com.mirabex.mirabex.ImageStorage;

import app.common.AppLogger;

import app.queue2.PhotoQueue;
import app.files.AppPaths;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Level;

public class SendPhotosAzureWorker extends Worker {

    private static final String TAG = SendPhotosAzureWorker.class.getSimpleName();

    public SendPhotosAzureWorker(
            @NonNull Context appContext,
            @NonNull WorkerParameters params) {
        super(appContext, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        // Stays success when a file is missing or an operation is unknown. Only an exception turns
        // it into a retry.
        Result result = Result.success();

        
        try {
            PhotoQueue photoQueue = ALApp.getInstance().getComponentHolder().getPhotoDao(getApplicationContext());

            ArrayList<AppPaths> files2Delete = photoQueue.loadUnsentImages(true);

            AppLogger.log(TAG, Level.DEBUG, "Files to send: " + files2Delete.size());

            for (AppPaths rec: files2Delete) {
                String filePath = rec.getPath();
                File photo = new File(filePath);
                
                AppLogger.log(TAG, Level.DEBUG, "Send file: " + rec.filename + ", oper: " + rec.oper);

                // An oper other than "add" or "del" does nothing here but is still marked sent
                // below.
                switch (rec.oper) {
                    case "add":
                        if (photo.exists()) {
                            ImageStorage.UploadImage(filePath);
                        }
                        else
                            AppLogger.log(TAG, Level.DEBUG, "file: " + rec.filename + " not exists");
                        break;

                    case "del":
                        // The remote image is removed by name even when no local copy exists.
                        ImageStorage.DeleteImage(rec.filename);

                        if (photo.exists()) {
                            photo.delete();
                        }
                        else
                            AppLogger.log(TAG, Level.DEBUG, "file: " + rec.filename + " not exists");
                        break;
                }

                // The queue entry is removed whatever its operation was
                photoQueue.markImageSent(rec.dataAreaId, rec.compId, rec.posId);
            }
        } catch (Throwable e) {
            result = Result.retry();
            AppLogger.logError(TAG, e);
        }

        return result;
    }
}
