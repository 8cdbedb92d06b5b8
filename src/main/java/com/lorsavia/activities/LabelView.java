/*
 * Shows one stored item by the id passed in EXTRA_LABEL and lets the user label, rotate or delete
 * it. The image is always shown through RotateImageTask. It rotates the bitmap off the UI thread
 * when an EXIF orientation or a rotate click asks for it, writes the result back over the item's
 * file, and refreshes the thumbnail for persisted items. okClick writes files and the row only
 * when the label text changed. Every exit goes through finishUp, which hides the keyboard and
 * returns RESULT_OK.
 */
package com.lorsavia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsavia.BitmapUtil;
import com.lorsavia.DBAdapter;
import com.lorsavia.PhotoAdapter;
import com.lorsavia.R;
import com.lorsavia.entities.Item;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LabelView extends Activity {

    private ImageView imageView;
    private Item item;
    /**
     * Must exist before setPhotoTakenImage starts its task, because onPostExecute calls update()
     * on it.
     */
    PhotoViewAttacher attacher;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labeler);

        imageView = (ImageView) findViewById(R.id.photoTaken);
        progressBar = (ProgressBar) findViewById(R.id.rotateProgressBar);

        // -1 marks a missing extra. The lookup below runs anyway, and the check after it covers
        // both cases.
        long photoId = getIntent().getLongExtra(CameraView.EXTRA_LABEL, -1);
        DBAdapter.openDB(this);
        item = DBAdapter.DATABASE.getItem(photoId);

        if (photoId == -1 || item == null) {
            Toast.makeText(this, "Photo capture failed!", Toast.LENGTH_SHORT).show();
            finishUp();
            return;
        }

        attacher = new PhotoViewAttacher(imageView);

        setPhotoTakenImage(item);
        setEditorText(item);

        Button delete = (Button) findViewById(R.id.delete);
        TextView timestamp = (TextView) findViewById(R.id.timestamp);

        // Only callers that set ADD_DELETE_BUTTON get the delete button and timestamp. The
        // keyboard then starts hidden and the window resizes around it.
        if (getIntent().getBooleanExtra(PhotoAdapter.ADD_DELETE_BUTTON, false)) {
            delete.setVisibility(View.VISIBLE);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            timestamp.setText(String.format("Added: %s", item.getFormattedTimestamp()));
            timestamp.setVisibility(View.VISIBLE);
        } else {
            delete.setVisibility(View.GONE);
            timestamp.setVisibility(View.GONE);
        }
    }

    public void okClick(View view) {
        EditText editor = (EditText) findViewById(R.id.editor);

        // Example: a stored label "cat" with the text still "cat" skips all writes and just
        // finishes.
        if (item.getLabel() == null || !editor.getText().toString().equals(item.getLabel())) {

            DBAdapter.openDB(view.getContext());

            String editorText = editor.getText().toString();
            String cleanedLabel = BitmapUtil.cleanLabelNameForFile(editorText);
            // The thumbnail and gallery copy are written while the item still has its old image
            // name. updateItemLabel changes that name only afterwards.
            BitmapUtil.saveUpdateThumbnailVersion(cleanedLabel, item);
            BitmapUtil.placeFullPhotoAndTextInGallery(view.getContext(), item.getImageName(), cleanedLabel, editorText);
            updateItemLabel(item, cleanedLabel);
        }
        finishUp();
    }

    public void deleteClick(View view) {
        new AlertDialog.Builder(view.getContext()).setTitle("Delete item")
                .setMessage("Are you sure you want to delete this item?")
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        deleteItem(item);
                        finishUp();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    public void rotateClick(View view) {
        // Each click rotates the current image a quarter turn. The task saves the result, so the
        // turns add up on disk.
        new RotateImageTask().execute(item.getImage(), ExifInterface.ORIENTATION_ROTATE_90);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DBAdapter.openDB(this);
    }

    private void deleteItem(Item item) {
        DBAdapter.openDB(this);
        // Because of short-circuiting, the photo and thumbnail files are deleted only after the
        // row is deleted.
        if (!DBAdapter.DATABASE.deleteItem(item) || !BitmapUtil.deletePhotoAndThumb(item)) {
            Toast.makeText(this, "Item delete failed!", Toast.LENGTH_SHORT).show();
        }

        // PhotoList is notified even when the delete failed.
        PhotoList.ITEM_DELETED.itemDeleted();
    }

    private void setEditorText(Item editItem) {
        EditText editor = (EditText) findViewById(R.id.editor);
        if (editItem != null) {
            editor.setText(editItem.getLabel());
            // Puts the cursor after the existing label so typing appends to it.
            editor.setSelection(editor.getText().length());
        }
    }

    private void setPhotoTakenImage(Item item) {
        // The EXIF orientation comes from the image file on disk. The task rotates only for values
        // other than normal or undefined.
        int imgOrientation = BitmapUtil.imgOrientation(item.getImageFile().getAbsolutePath());

        new RotateImageTask().execute(item.getImage(), imgOrientation);
    }

    private void updateItemLabel(Item item, String newImageName) {
        EditText editor = (EditText) findViewById(R.id.editor);
        // The image name comes from the cleaned label with an extension check, while the label
        // keeps the raw editor text.
        String checkedName = BitmapUtil.checkFileExt(newImageName);
        if (item != null) {
            item.setImageName(checkedName);
            item.setLabel(editor.getText().toString());

            DBAdapter.openDB(this);
            if (!DBAdapter.DATABASE.updateItem(item)) {
                Toast.makeText(this, "Item update failed!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void finishUp() {
        hideKeyboard();
        setResult(RESULT_OK);
        finish();
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public class RotateImageTask extends AsyncTask<Object, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            // The image is hidden and the spinner shown while the background work runs.
            // onPostExecute reverses this.
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Bitmap doInBackground(Object... args) {
            Bitmap bm = (Bitmap) args[0];
            int orientation = (Integer) args[1];
            Bitmap rotateBitmap;

            // Normal or undefined orientation returns the bitmap unchanged, and nothing is
            // written.
            if (ExifInterface.ORIENTATION_NORMAL != orientation && ExifInterface.ORIENTATION_UNDEFINED != orientation) {
                rotateBitmap = BitmapUtil.rotate(bm, orientation);

                // The rotated bitmap overwrites the item's image file, so the next load or
                // rotation starts from the new orientation.
                BitmapUtil.trySave(item.getImageFile(), item.getImageFileFolder(), rotateBitmap);

                // The thumbnail is refreshed only for items already stored.
                if (item.isPersisted()) {
                    BitmapUtil.updateThumbnailImage(item);
                }
            } else {
                rotateBitmap = bm;
            }
            return rotateBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap rotated) {
            // Runs on the UI thread, so the view and attacher are safe to touch here.
            imageView.setImageBitmap(rotated);
            attacher.update();
            progressBar.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
