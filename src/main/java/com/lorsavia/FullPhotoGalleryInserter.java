/*
 * Moves a photo into the public gallery folder in the background, given the current file name and
 * the label to use as the new name. Once the move succeeds, it points PhotoList's scanner at the
 * new path and connects it, so the photo shows up in media apps.
 */
package com.lorsavia;

import android.os.AsyncTask;
import android.util.Log;

import com.lorsavia.activities.CameraView;
import com.lorsavia.activities.PhotoList;

import java.io.File;

public class FullPhotoGalleryInserter extends AsyncTask<String, Void, Void> {
    @Override
    protected Void doInBackground(String... params) {
        putFullPhotoInGallery(params[0], params[1]);
        return null;
    }

    /**
     * The camera's fixed full-size name is looked up in the private FILE_DIR; any other name is
     * taken as already in the gallery. If the target already exists, nothing is moved but the scan
     * still runs.
     */
    private void putFullPhotoInGallery(String renameFrom, String renameTo) {
        if (renameFrom != null && renameTo != null) {
            renameTo = BitmapUtil.checkFileExt(renameTo);
            File delFile;
            if(CameraView.FULL_SIZE.equals(renameFrom)){
                delFile = new File(BitmapUtil.FILE_DIR, renameFrom);
            }else {
                delFile = new File(BitmapUtil.GALLERY_FILE_DIR, renameFrom);
            }
            File newFile = new File(BitmapUtil.GALLERY_FILE_DIR, renameTo);
            boolean success = true;
            if (!newFile.exists()) {
                success = delFile.renameTo(newFile);
            }
            if (!success) {
                Log.e(getClass().getName(), "Rename of gallery file failed!");
            } else {
                // Tell the media scanner about the new file so that it is
                // immediately available to the user.
                try {
                    // Failures while starting the scan are ignored, so the moved file stays in
                    // place even if indexing does not happen.
                    PhotoList.FILE_TO_SCAN = newFile.getPath();
                    if (PhotoList.MEDIA_SCANNER_CONNECTION != null) {
                        PhotoList.MEDIA_SCANNER_CONNECTION.connect();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

}
