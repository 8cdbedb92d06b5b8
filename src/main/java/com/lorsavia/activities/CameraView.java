/*
 * Captures a new photo with the device camera and turns it into a stored item. On create, if the
 * PhotoList flag is set, it clears any old temp file, asks the camera app to write into that file,
 * and clears the flag. When the camera returns OK, tempFileExists makes sure the temp file exists,
 * then insertNewItem adds a row and addLabel opens LabelView with the new id. Cancels, failures
 * and the LabelView result all end in backToPhotoList. The database is opened in onResume and
 * closed in onPause, so insertNewItem reopens it, because onActivityResult runs before onResume.
 */
package com.lorsavia.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lorsavia.BitmapUtil;
import com.lorsavia.DBAdapter;
import com.lorsavia.entities.Item;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CameraView extends Activity {

    /**
     * Every new item is inserted under this one shared file name, and ExistingImageActivity uses
     * it too.
     */
    public static String FULL_SIZE = "temp.jpg";
    /**
     * ExistingImageActivity also uses this request code when it starts LabelView.
     */
    public static int LABEL_CAPTURE = 97;
    private static int IMAGE_CAPTURE = 99;

    public static String EXTRA_LABEL = "com.lorsavia.ExtraLabel";

    private Intent imageCaptureIntent;
    /**
     * Set only when the photo came from the small bitmap in the "data" extra; it is then stored on
     * the new item.
     */
    private boolean isSmall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BitmapUtil.prepareDirectories(this);
        if (PhotoList.EVO_LANDSCAPE_BUG_FIX_CAMERA_SHOULD_RUN) {
            imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File tempFile = BitmapUtil.getPhotoFile(FULL_SIZE);
            // Removing a leftover file here means a file found after the camera returns can only
            // come from this capture.
            deleteTemp(tempFile);
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));

            // keeps the camera from being started again when this activity is recreated
            PhotoList.EVO_LANDSCAPE_BUG_FIX_CAMERA_SHOULD_RUN = false;

            startActivityForResult(imageCaptureIntent, IMAGE_CAPTURE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DBAdapter.openDB(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DBAdapter.closeDB();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (RESULT_OK == resultCode) {
            // Because of short-circuiting, tempFileExists is called only for the camera request.
            // If it returns false, the chain falls through to the toast branch.
            if (IMAGE_CAPTURE == requestCode && tempFileExists(data)) {
                Item newItem = insertNewItem(FULL_SIZE, isSmall);
                // When the insert fails, insertNewItem has already finished the activity, so no
                // label screen is opened.
                if (DBAdapter.DB_ERROR != newItem.getId().longValue()) {
                    addLabel(newItem);
                }
            } else if (LABEL_CAPTURE == requestCode) {
                backToPhotoList();
            } else {
                Toast.makeText(this, "Photo capture failed!", Toast.LENGTH_SHORT).show();
                backToPhotoList();
            }
        } else {
            // A cancelled camera or LabelView still reports RESULT_OK to the caller.
            backToPhotoList();
        }
    }

    /**
     * Returns true when the temp file exists, writing it from the result intent if it is missing.
     * The first fallback is a bitmap in the "data" extra, which marks the item isSmall. Without that
     * bitmap, the second is an image URI from getData() or EXTRA_STREAM. When neither gives a file,
     * the result is false.
     */
    private boolean tempFileExists(Intent data) {
        boolean saved = true;
        File fullFile = BitmapUtil.getPhotoFile(FULL_SIZE);

        if (!fullFile.exists()) {

            if (data != null && data.getExtras() != null && data.getExtras().get("data") != null) {
                Bitmap bm = (Bitmap) data.getExtras().get("data");

                if (bm != null) {
                    // If the bitmap could not be written, saved goes false and the method returns
                    // false.
                    BitmapUtil.trySave(fullFile, BitmapUtil.FILE_DIR, bm);
                    if (!fullFile.exists()) {
                        saved = false;
                    } else {
                        isSmall = true;
                        // The bitmap is recycled only after a successful write, since the file now
                        // holds its pixels.
                        bm.recycle();
                        System.gc();
                    }
                }
            } else if (data != null) {

                // Some camera apps return the image as a URI rather than writing EXTRA_OUTPUT.
                // getData() is tried first, then EXTRA_STREAM.
                Uri chosenImageUri = data.getData();

                if (chosenImageUri == null) {
                    chosenImageUri = (Uri) data.getParcelableExtra(Intent.EXTRA_STREAM);
                }

                Bitmap bm = null;
                try {
                    if (chosenImageUri != null) {
                        bm = MediaStore.Images.Media.getBitmap(getContentResolver(), chosenImageUri);
                    }
                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
                BitmapUtil.trySave(fullFile, BitmapUtil.FILE_DIR, bm);

                if (bm != null) {
                    bm.recycle();
                }
                System.gc();
            }
        }
        // A file written by either fallback makes the result true. If nothing was written, it
        // stays false.
        return saved && fullFile.exists();
    }

    private void deleteTemp(File temp) {
        if (temp.exists() && !temp.delete()) {
            Toast.makeText(this, "Temp file delete failed!", Toast.LENGTH_SHORT).show();
        }
    }

    private Item insertNewItem(String fileName, boolean isSmall) {
        DBAdapter.openDB(this);
        // The new row points at the temp file name. LabelView later renames it when a label is
        // saved.
        Item newItem = DBAdapter.DATABASE.insertItem(new Item(fileName, null, isSmall));
        // On DB_ERROR this toasts and finishes the activity, and the caller opens no label screen.
        if (DBAdapter.DB_ERROR == newItem.getId().longValue()) {
            Toast.makeText(this, "New Item insert failed!", Toast.LENGTH_SHORT).show();
            backToPhotoList();
        }
        return newItem;
    }

    private void addLabel(Item item) {
        Intent labelIntent = new Intent(this, LabelView.class);
        labelIntent.putExtra(EXTRA_LABEL, item.getId());
        startActivityForResult(labelIntent, LABEL_CAPTURE);
    }

    private void backToPhotoList() {
        setResult(RESULT_OK);
        finish();
    }
}
