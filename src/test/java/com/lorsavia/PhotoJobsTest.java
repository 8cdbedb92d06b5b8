/*
 * Follows photos through the app's activities: taken with the camera, picked from the gallery,
 * shared in from another app, then opened, renamed, rotated, deleted and shared out. Each flow
 * starts the next activity with next and plays the system by feeding results back through
 * receiveResult or returnResult. It then checks what a stored note leaves behind: the gallery
 * photo, a text file holding the label, the thumbnail and the database row, all keyed by the
 * cleaned file name. NoteFixture's Picker provider serves content URIs for files in the cache
 * directory, so camera answers and picks can point at real JPEGs.
 */
package com.lorsavia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsavia.activities.CameraView;
import com.lorsavia.activities.ExistingImageActivity;
import com.lorsavia.activities.LabelView;
import com.lorsavia.activities.PhotoList;
import com.lorsavia.entities.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoJobsTest extends NoteFixture {

    private static File gallery(String name) {
        return new File(BitmapUtil.GALLERY_FILE_DIR, name);
    }

    private static File thumb(String name) {
        return new File(BitmapUtil.THUMBS_FILE_DIR, name);
    }

    /** Types the label into LabelView, presses OK and hands the result back to caller. */
    private static void label(LabelView labelView, String label, Activity caller) {
        ((EditText) labelView.findViewById(R.id.editor)).setText(label);
        // OK must finish LabelView at once. When a caller is given, its result is handed back; a
        // null caller is used when the list regains control through backToList instead.
        labelView.findViewById(R.id.ok_button).performClick();
        idle();
        assertTrue(labelView.isFinishing());
        if (caller != null) returnResult(labelView, caller);
    }

    /**
     * name is the cleaned file name and label is the typed text. The .txt file must hold exactly
     * the label's bytes, and the database row is looked up by the .jpg name.
     */
    private void assertStored(String name, String label) throws Exception {
        assertTrue(gallery(name + ".jpg").exists());
        assertEquals(label, new String(Files.readAllBytes(gallery(name + ".txt").toPath())));
        assertTrue(thumb(name + "thumb.jpg").exists());
        assertEquals(label, DBAdapter.DATABASE.getItem(name + ".jpg").getLabel());
    }

    /** Menu add, the camera answers with data, LabelView labels it, back in the list. */
    private void takePhoto(Intent cameraAnswer, File written, String label) throws Exception {
        // Each call launches its own PhotoList, so a second call in the same test starts a fresh
        // activity over the same database and files.
        PhotoList list = launch();
        shadowOf(list).clickMenuItem(R.id.add);
        CameraView camera = next(list, CameraView.class);
        Intent capture = shadowOf(camera).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // CameraView names the target file through EXTRA_OUTPUT. When written is non-null the test
        // writes a 64x48 JPEG there; otherwise the answer intent alone must carry the image.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (written != null) writeJpeg(new File(output.getPath()), 64, 48);
        // After this result CameraView starts LabelView. Once labelling finishes, CameraView's own
        // result is handed back to the list.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, cameraAnswer);
        idle();
        label(next(camera, LabelView.class), label, camera);
        returnResult(camera, list);
        assertTrue(labels(list).contains(label));
    }

    @Test
    public void takePhotoAndLabelIt() throws Exception {
        // "My trip: day #12" cleans to "Mytripday12". The same label a second time finds that name
        // taken, gets suffix 2 and becomes "Mytripday122".
        takePhoto(new Intent(), new File("written"), "My trip: day #12");
        assertStored("Mytripday12", "My trip: day #12");
        takePhoto(new Intent(), new File("written"), "My trip: day #12");
        assertStored("Mytripday122", "My trip: day #12");
        // A photo written to EXTRA_OUTPUT counts as full size, so the small-version flag stays
        // false.
        assertFalse(DBAdapter.DATABASE.getItem("Mytripday12.jpg").isSmallVersion());
    }

    @Test
    public void cameraAnswersWithSmallBitmapOrContentUri() throws Exception {
        // Here only a bitmap in the "data" extra arrives and no file is written. The note is still
        // stored, flagged as the small version.
        takePhoto(new Intent().putExtra("data", bitmap(32, 24)), null, "Small one");
        assertStored("Smallone", "Small one");
        assertTrue(DBAdapter.DATABASE.getItem("Smallone.jpg").isSmallVersion());

        File shot = new File(app.getCacheDir(), "shot.jpg");
        writeJpeg(shot, 64, 48);
        // A Picker URI in the data field or in EXTRA_STREAM is read through the provider. A photo
        // from a URI is not flagged small.
        takePhoto(new Intent().setData(Picker.uriOf(shot)), null, "From uri");
        assertStored("Fromuri", "From uri");
        assertFalse(DBAdapter.DATABASE.getItem("Fromuri.jpg").isSmallVersion());

        takePhoto(new Intent().putExtra(Intent.EXTRA_STREAM, Picker.uriOf(shot)), null, "From stream");
        assertStored("Fromstream", "From stream");
    }

    @Test
    public void addExistingPhotoFromPicker() throws Exception {
        // After adding, the gallery holds its own Oldphoto.jpg while this source file in the cache
        // directory still exists.
        File picked = new File(app.getCacheDir(), "picked.jpg");
        writeJpeg(picked, 64, 48);
        PhotoList list = launch();
        shadowOf(list).clickMenuItem(R.id.add_existing);
        Intent pick = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick asks for the external images URI. Its answer is a Picker URI, after which the
        // list starts ExistingImageActivity with ACTION_ADD_EXISTING.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Picker.uriOf(picked)));
        ExistingImageActivity existing = next(list, ExistingImageActivity.class);
        assertEquals(ExistingImageActivity.ACTION_ADD_EXISTING, existing.getIntent().getAction());
        label(next(existing, LabelView.class), "Old photo", existing);
        // ExistingImageActivity finishes once LabelView's result comes back. backToList then lets
        // the list show the new row.
        assertTrue(existing.isFinishing());
        backToList();
        assertStored("Oldphoto", "Old photo");
        assertTrue(picked.exists());
        assertEquals(Arrays.asList("Old photo"), labels(list));
    }

    @Test
    public void receivePhotoSharedFromAnotherApp() throws Exception {
        File shared = new File(app.getCacheDir(), "shared.jpg");
        writeJpeg(shared, 64, 48);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Picker.uriOf(shared));
        // The manifest must route an image/jpeg ACTION_SEND to ExistingImageActivity as the first
        // match. The activity is then built directly from the same intent, made explicit.
        assertEquals(ExistingImageActivity.class.getName(), app.getPackageManager()
                .queryIntentActivities(send, 0).get(0).activityInfo.name);
        send.setClass(app, ExistingImageActivity.class);
        ExistingImageActivity existing = Robolectric.buildActivity(ExistingImageActivity.class, send).setup().get();
        label(next(existing, LabelView.class), "Sent to me", existing);
        assertStored("Senttome", "Sent to me");
    }

    @Test
    public void openNoteAndEditItsLabel() throws Exception {
        storeNote("First");
        storeNote("Second");
        PhotoList list = launch();
        // The row index is looked up by label, so the test does not depend on the list order.
        int row = labels(list).indexOf("First");
        list.getListView().getChildAt(row).performClick();
        LabelView labelView = next(list, LabelView.class);
        // An opened note shows the delete button and an "Added: " timestamp, and its editor starts
        // with the stored label.
        assertEquals(View.VISIBLE, labelView.findViewById(R.id.delete).getVisibility());
        assertTrue(((TextView) labelView.findViewById(R.id.timestamp)).getText().toString().startsWith("Added: "));
        assertEquals("First", ((EditText) labelView.findViewById(R.id.editor)).getText().toString());

        // Renaming moves the photo, text and thumbnail to the new cleaned name "Renamednote". All
        // of the old First files must be gone.
        label(labelView, "Renamed note", null);
        backToList();
        assertStored("Renamednote", "Renamed note");
        assertFalse(gallery("First.jpg").exists());
        assertFalse(gallery("First.txt").exists());
        assertFalse(thumb("Firstthumb.jpg").exists());
        assertTrue(labels(list).containsAll(Arrays.asList("Renamed note", "Second")));
    }

    /**
     * Tests that use this store exactly one note, so row 0 is that note.
     */
    private LabelView openFirstRow() {
        PhotoList list = launch();
        list.getListView().getChildAt(0).performClick();
        return next(list, LabelView.class);
    }

    @Test
    public void rotateTurnsPhotoClockwiseOnScreenAndDisk() throws Exception {
        storeNote("Tall");
        LabelView labelView = openFirstRow();

        // One press turns the stored 64x48 photo into 48x64 on screen. The gallery file and the
        // thumbnail are rewritten with their sides swapped too.
        labelView.findViewById(R.id.rotate_button).performClick();
        idle();
        Bitmap shown = ((BitmapDrawable) ((ImageView) labelView.findViewById(R.id.photoTaken)).getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(64, shown.getHeight());
        // Only the width of the decoded gallery file is checked. 48 from a 64x48 source means the
        // sides swapped.
        assertEquals(48, BitmapFactory.decodeFile(gallery("Tall.jpg").getPath()).getWidth());
        Bitmap thumbnail = BitmapFactory.decodeFile(thumb("Tallthumb.jpg").getPath());
        assertTrue(thumbnail.getHeight() > thumbnail.getWidth());
    }

    @Test
    public void exifOrientationIsAppliedOnOpen() throws Exception {
        storeNote("Sideways");
        ExifInterface exif = new ExifInterface(gallery("Sideways.jpg").getPath());
        // After an EXIF orientation value is written into the file, opening the note must rewrite
        // the gallery JPEG as 48x64 instead of the stored 64x48.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        openFirstRow();
        Bitmap onDisk = BitmapFactory.decodeFile(gallery("Sideways.jpg").getPath());
        assertEquals(48, onDisk.getWidth());
        assertEquals(64, onDisk.getHeight());
    }

    /**
     * name is the cleaned name, so the note labelled "Also gone" is checked as "Alsogone".
     */
    private static void assertDeleted(String name) {
        assertFalse(gallery(name + ".jpg").exists());
        assertFalse(gallery(name + ".txt").exists());
        assertFalse(thumb(name + "thumb.jpg").exists());
        assertEquals(null, DBAdapter.DATABASE.getItem(name + ".jpg"));
    }

    @Test
    public void deleteFromLabelViewAndFromLongPress() throws Exception {
        storeNote("Keep");
        storeNote("Gone");
        storeNote("Also gone");
        PhotoList list = launch();
        list.getListView().getChildAt(labels(list).indexOf("Gone")).performClick();
        LabelView labelView = next(list, LabelView.class);
        // Delete asks first. Pressing the positive button of the newest alert confirms, after
        // which LabelView finishes.
        labelView.findViewById(R.id.delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(labelView.isFinishing());
        assertDeleted("Gone");
        // The list is read here without backToList and already lacks "Gone".
        assertEquals(2, labels(list).size());

        longPressDelete(list, "Also gone");
        assertDeleted("Alsogone");
        assertEquals(Arrays.asList("Keep"), labels(list));
    }

    @Test
    public void shareNoteAndShareImage() throws Exception {
        storeNote("Shared");
        PhotoList list = launch();
        Uri photo = Uri.fromFile(gallery("Shared.jpg"));
        // Both long-press buttons go through the same checks. Each shares the gallery JPEG with
        // type "image/jpg", and only long_press_share also puts the label into the subject and
        // text.
        for (int button : new int[]{R.id.long_press_share, R.id.long_press_share_image}) {
            list.getListView().getChildAt(0).performLongClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(button).performClick();
            // Pressing a button must close the long-press dialog before the chooser is checked.
            assertFalse(dialog.isShowing());
            Intent chooser = shadowOf(list).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertEquals("image/jpg", share.getType());
            assertEquals(photo, share.getParcelableExtra(Intent.EXTRA_STREAM));
            assertEquals(button == R.id.long_press_share ? "Shared" : null, share.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals(button == R.id.long_press_share ? "Shared" : null, share.getStringExtra(Intent.EXTRA_TEXT));
        }
    }
}
