/*
 * Checks rules below the activities, mostly by calling the code directly. It covers how labels
 * become unique file names, how BitmapUtil.rotate moves pixels for each EXIF orientation, how the
 * database inserts, reads, updates and deletes Item rows, and how the photo and text inserters
 * move and rewrite files. The remaining tests build CameraView, LabelView, ExistingImageActivity
 * or PhotoList with cancelled, empty or missing input, then read the latest toast and check that
 * nothing was started or stored.
 */
package com.lorsavia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;

import com.lorsavia.activities.CameraView;
import com.lorsavia.activities.ExistingImageActivity;
import com.lorsavia.activities.LabelView;
import com.lorsavia.activities.PhotoList;
import com.lorsavia.entities.Item;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoRulesTest extends NoteFixture {

    @Test
    public void cleanLabelKeepsSafeCharactersCutsAt15AndAddsUniqueSuffix() {
        // Characters other than ASCII letters, digits, underscore and hyphen are dropped, "é"
        // included, and the result is cut to 15 characters. So "abcdefghijklmnopqrst" keeps
        // "abcdefghijklmno".
        assertEquals("Mytripday12", BitmapUtil.cleanLabelNameForFile("My trip: day #12"));
        assertEquals("a_b-c", BitmapUtil.cleanLabelNameForFile("a_b-c/é!"));
        assertEquals("abcdefghijklmno", BitmapUtil.cleanLabelNameForFile("abcdefghijklmnopqrst"));
        // Once "a.jpg" is in the database the name "a" is taken and "a2" comes back. After a2
        // through a9 are added too, the next free name is "a10", so the suffix grows past one
        // digit.
        DBAdapter.DATABASE.insertItem(new Item("a.jpg", "a"));
        assertEquals("a2", BitmapUtil.cleanLabelNameForFile("a"));
        for (int i = 2; i <= 9; i++) {
            DBAdapter.DATABASE.insertItem(new Item("a" + i + ".jpg", "a"));
        }
        assertEquals("a10", BitmapUtil.cleanLabelNameForFile("a"));
    }

    /** Where the pixels at (0,0) and (1,0) of a 3x2 bitmap land for each EXIF orientation. */
    @Test
    public void rotateMovesPixelsForEachExifOrientation() {
        // Each row traces the red pixel at (0,0) and the green one at (1,0) of a 3x2 bitmap. For
        // example, ROTATE_90 gives a 2x3 bitmap with red at (1,0) and green at (1,1): the top row
        // becomes the right column, read downwards.
        int[][] expected = {
                // orientation, width, height, x and y of (0,0), x and y of (1,0)
                {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 3, 2, 2, 0, 1, 0},
                {ExifInterface.ORIENTATION_ROTATE_180, 3, 2, 2, 1, 1, 1},
                {ExifInterface.ORIENTATION_FLIP_VERTICAL, 3, 2, 0, 1, 1, 1},
                {ExifInterface.ORIENTATION_TRANSPOSE, 2, 3, 0, 0, 0, 1},
                {ExifInterface.ORIENTATION_ROTATE_90, 2, 3, 1, 0, 1, 1},
                {ExifInterface.ORIENTATION_TRANSVERSE, 2, 3, 1, 2, 1, 1},
                {ExifInterface.ORIENTATION_ROTATE_270, 2, 3, 0, 2, 0, 1},
        };
        for (int[] e : expected) {
            Bitmap source = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
            // A black background ensures that a misplaced red or green pixel fails the colour
            // checks.
            source.eraseColor(Color.BLACK);
            source.setPixel(0, 0, Color.RED);
            source.setPixel(1, 0, Color.GREEN);
            Bitmap turned = BitmapUtil.rotate(source, e[0]);
            assertEquals("width " + e[0], e[1], turned.getWidth());
            assertEquals("height " + e[0], e[2], turned.getHeight());
            assertEquals("red " + e[0], Color.RED, turned.getPixel(e[3], e[4]));
            assertEquals("green " + e[0], Color.GREEN, turned.getPixel(e[5], e[6]));
        }
        Bitmap normal = bitmap(3, 2);
        // For ORIENTATION_NORMAL rotate returns the very same Bitmap object, which is why == is
        // used.
        assertTrue(normal == BitmapUtil.rotate(normal, ExifInterface.ORIENTATION_NORMAL));
    }

    @Test
    public void databaseInsertsGetsUpdatesAndDeletesItems() {
        // The item is built with a null label and the small flag true. Insert returns it with a
        // positive id assigned.
        Item item = DBAdapter.DATABASE.insertItem(new Item("temp.jpg", null, true));
        assertTrue(item.getId() > 0);
        Item stored = DBAdapter.DATABASE.getItem(item.getId());
        assertEquals("temp.jpg", stored.getImageName());
        assertNull(stored.getLabel());
        assertTrue(stored.isSmallVersion());
        // Id 0 finds no row, and getItem returns null for it.
        assertNull(DBAdapter.DATABASE.getItem(0));

        // After the image name changes, the update still finds the row, and the row is then found
        // only under "Named.jpg".
        item.setImageName("Named.jpg");
        item.setLabel("Named");
        assertTrue(DBAdapter.DATABASE.updateItem(item));
        assertEquals("Named", DBAdapter.DATABASE.getItem("Named.jpg").getLabel());
        assertNull(DBAdapter.DATABASE.getItem("temp.jpg"));

        // A second delete returns false, and updating an item whose row is gone also returns
        // false.
        assertTrue(DBAdapter.DATABASE.deleteItem(item));
        assertFalse(DBAdapter.DATABASE.deleteItem(item));
        assertNull(DBAdapter.DATABASE.getItem(item.getId()));
        assertFalse(DBAdapter.DATABASE.updateItem(item));
    }

    @Test
    public void insertersMovePhotoAndRewriteText() throws Exception {
        // The camera's temporary full-size file moves into the gallery as the label plus ".jpg"
        // and no longer exists at its old place.
        File temp = BitmapUtil.getPhotoFile(CameraView.FULL_SIZE);
        writeJpeg(temp, 8, 8);
        new FullPhotoGalleryInserter().execute(CameraView.FULL_SIZE, "New");
        assertFalse(temp.exists());
        File moved = new File(BitmapUtil.GALLERY_FILE_DIR, "New.jpg");
        assertTrue(moved.exists());

        // A target name that already ends in .jpg is used as given, so New.jpg becomes Newer.jpg.
        new FullPhotoGalleryInserter().execute("New.jpg", "Newer.jpg");
        assertFalse(moved.exists());
        File taken = new File(BitmapUtil.GALLERY_FILE_DIR, "Taken.jpg");
        writeJpeg(taken, 4, 4);
        // When the target Taken.jpg already exists, no move happens and Newer.jpg stays where it
        // is.
        new FullPhotoGalleryInserter().execute("Newer.jpg", "Taken");
        assertTrue(new File(BitmapUtil.GALLERY_FILE_DIR, "Newer.jpg").exists());

        // The arguments are the image name, the new name and the text. From "temp.jpg" the text
        // goes to New.txt. From "New.jpg" with "Newer", it goes to Newer.txt and New.txt is
        // removed.
        new FullTextInserter().execute("temp.jpg", "New", "first text");
        new FullTextInserter().execute("New.jpg", "Newer", "second text");
        assertFalse(new File(BitmapUtil.GALLERY_FILE_DIR, "New.txt").exists());
        assertEquals("second text", new String(Files.readAllBytes(new File(BitmapUtil.GALLERY_FILE_DIR, "Newer.txt").toPath())));
        // A null new name leaves Newer.txt in place.
        new FullTextInserter().execute("Newer.jpg", null, "lost");
        assertTrue(new File(BitmapUtil.GALLERY_FILE_DIR, "Newer.txt").exists());
        // addFileExt only appends ".txt", keeping a trailing digit such as the 2 in "Trip2".
        assertEquals("Trip2.txt", FullTextInserter.addFileExt("Trip2"));
    }

    @Test
    public void cameraCancelledOrAnsweringWithoutImageGoesBackToListWithNothingStored() {
        PhotoList list = launch();
        // The three answers are cancelled with no data, OK with null data, and OK with an empty
        // intent. Each must finish CameraView with RESULT_OK, start nothing and store no row under
        // FULL_SIZE.
        Intent[] answers = {null, null, new Intent()};
        for (int i = 0; i < answers.length; i++) {
            shadowOf(list).clickMenuItem(R.id.add);
            CameraView camera = next(list, CameraView.class);
            Intent capture = shadowOf(camera).getNextStartedActivity();
            shadowOf(camera).receiveResult(capture, i == 0 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answers[i]);
            assertTrue(camera.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
            assertNull(shadowOf(camera).getNextStartedActivity());
            assertNull(DBAdapter.DATABASE.getItem(CameraView.FULL_SIZE));
        }
        // Only the latest toast is read, after the last answer: an OK result carrying an empty
        // intent.
        assertEquals("Photo capture failed!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void labelViewWithoutIdFails() {
        // Built with no extras, LabelView has no item id to open, so it toasts the failure and
        // finishes.
        LabelView labelView = Robolectric.buildActivity(LabelView.class).setup().get();
        assertEquals("Photo capture failed!", ShadowToast.getTextOfLatestToast());
        assertTrue(labelView.isFinishing());
    }

    @Test
    public void labelViewOpensItsItemBeforeTheDatabaseIsOpen() throws Exception {
        writeJpeg(BitmapUtil.getPhotoFile(CameraView.FULL_SIZE), 8, 8);
        Item item = DBAdapter.DATABASE.insertItem(new Item(CameraView.FULL_SIZE, null, false));
        // With the database closed and DATABASE null before launch, LabelView must still load the
        // item and must not finish.
        DBAdapter.closeDB();
        DBAdapter.DATABASE = null;
        Intent open = new Intent(app, LabelView.class).putExtra(CameraView.EXTRA_LABEL, item.getId());
        assertFalse(Robolectric.buildActivity(LabelView.class, open).setup().get().isFinishing());
    }

    @Test
    public void shareWithoutStreamStoresNothingAndMissingImageToasts() {
        Intent send = new Intent(app, ExistingImageActivity.class).setAction(Intent.ACTION_SEND);
        // An ACTION_SEND with no EXTRA_STREAM starts nothing and stores nothing.
        ExistingImageActivity existing = Robolectric.buildActivity(ExistingImageActivity.class, send).setup().get();
        assertNull(shadowOf(existing).getNextStartedActivity());
        assertNull(DBAdapter.DATABASE.getItem(CameraView.FULL_SIZE));

        // For a file that does not exist, Picker.query returns null. The activity then toasts
        // "Image not found!" and stores nothing.
        Uri missing = Picker.uriOf(new File(app.getCacheDir(), "missing.jpg"));
        existing = Robolectric.buildActivity(ExistingImageActivity.class,
                send.putExtra(Intent.EXTRA_STREAM, missing)).setup().get();
        assertEquals("Image not found!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(existing).getNextStartedActivity());
        assertNull(DBAdapter.DATABASE.getItem(CameraView.FULL_SIZE));
    }

    @Test
    public void pickedImageMissingFromMediaStoreToasts() {
        PhotoList list = launch();
        shadowOf(list).clickMenuItem(R.id.add_existing);
        Intent pick = shadowOf(list).getNextStartedActivity();
        Uri missing = Picker.uriOf(new File(app.getCacheDir(), "missing.jpg"));
        // The same missing URI returned as a pick result gives the list's own failure toast, and
        // no activity starts.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(missing));
        assertEquals("Image selection failed, unable to find image on media.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }
}
