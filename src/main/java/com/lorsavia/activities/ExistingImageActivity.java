/*
 * Imports an image that another app shares via ACTION_SEND, or that arrives with the custom
 * add-existing action. It copies the EXTRA_STREAM content into the shared temp file, inserts an
 * item row for it, and opens LabelView with the new id. When LabelView returns OK the activity
 * finishes. Any other result shows a toast and the activity stays open.
 */
package com.lorsavia.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.lorsavia.BitmapUtil;
import com.lorsavia.DBAdapter;
import com.lorsavia.entities.Item;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class ExistingImageActivity extends Activity {

    public static String ACTION_ADD_EXISTING = "com.lorsavia.action_add_existing";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getAction().equals(Intent.ACTION_SEND) || getIntent().getAction().equals(ACTION_ADD_EXISTING)) {
            BitmapUtil.prepareDirectories(this);
            Uri streamUri = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);

            if (streamUri != null) {
                try {
                    storeFileLocally(streamUri);
                } catch (FileNotFoundException e) {
                    Toast.makeText(this, "Image not found!", Toast.LENGTH_SHORT).show();
                    // Stops before any row is inserted, so no item is created for a stream that
                    // cannot be opened.
                    return; //the image does not exist
                }

                Item newItem = insertNewItemIntoDB();

                // A null item means the insert failed and the toast was already shown, so no label
                // screen is opened.
                if (newItem != null) {
                    Intent labelIntent = new Intent(this, LabelView.class);
                    labelIntent.putExtra(CameraView.EXTRA_LABEL, newItem.getId());
                    startActivityForResult(labelIntent, CameraView.LABEL_CAPTURE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DBAdapter.openDB(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes the connection that onResume and insertNewItemIntoDB opened, whatever the result.
        DBAdapter.closeDB();
        if (Activity.RESULT_OK == resultCode && CameraView.LABEL_CAPTURE == requestCode) {
            finish();
        } else {
            Toast.makeText(this, "Photo List store failed!", Toast.LENGTH_SHORT).show();
        }
    }

    private Item insertNewItemIntoDB() {
        DBAdapter.openDB(this);
        // Same shared temp file name as CameraView. Imported images are never marked small.
        Item newItem = DBAdapter.DATABASE.insertItem(new Item(CameraView.FULL_SIZE, null, false));
        if (DBAdapter.DB_ERROR == newItem.getId().longValue()) {
            Toast.makeText(this, "New Item insert failed!", Toast.LENGTH_SHORT).show();
            newItem = null;
        }
        return newItem;
    }

    private void storeFileLocally(Uri streamUri) throws FileNotFoundException {
        File tempFile = BitmapUtil.getPhotoFile(CameraView.FULL_SIZE);
        // Clears the old temp file first, so the saved file holds only this stream's bytes.
        if (tempFile.exists()) {
            tempFile.delete();
        }
        // Throws FileNotFoundException when the URI cannot be opened, which onCreate turns into a
        // toast.
        InputStream is = getContentResolver().openInputStream(streamUri);
        BitmapUtil.trySave(tempFile, is);
    }
}
