/*
 * Drives PhotoList end to end on top of NoteFixture. Notes are stored on disk and in the database,
 * the activity is launched, and each test then works one feature: the search box, the sort and
 * clear menu items, export, about, upgrade or quit. Rows are read through labels after the main
 * looper idles. Search and clear go through small helpers that type text or answer the
 * confirmation dialog and then idle, so queued main-thread work runs before any row is checked.
 * The export progress test builds Compress directly with a handler that records each message it is
 * sent.
 */
package com.lorsavia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsavia.activities.PhotoList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ListJobsTest extends NoteFixture {

    @Test
    public void launchListsStoredNotesOrShowsEmptyView() throws Exception {
        PhotoList empty = launch();
        assertEquals(Collections.emptyList(), labels(empty));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
        // The first activity is torn down before notes are stored, so the second launch builds a
        // new list from the database.
        listController.pause().stop().destroy();

        storeNote("Beach day");
        storeNote("my thumbnail sketch");
        PhotoList list = launch();
        assertEquals(Arrays.asList("Beach day", "my thumbnail sketch"), labels(list));
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
    }

    /**
     * Setting the text alone is not enough. idle runs whatever is queued on the main looper before
     * the rows are read.
     */
    private static List<String> search(PhotoList list, String text) {
        ((EditText) list.findViewById(R.id.search)).setText(text);
        idle();
        return labels(list);
    }

    @Test
    public void searchMatchesLabelOrWordPrefixIgnoringCase() throws Exception {
        storeNote("Red car");
        storeNote("Scarlet");
        storeNote("Blue boat");
        PhotoList list = launch();
        // "red c" matches the start of the whole label, and "CA" matches the start of the word
        // "car" in any case. "ar" begins no word, so it misses both "Scarlet" and "car". An empty
        // query shows all three.
        assertEquals(Arrays.asList("Red car"), search(list, "red c"));
        assertEquals(Arrays.asList("Red car"), search(list, "CA"));
        assertEquals(Arrays.asList("Blue boat"), search(list, "bo"));
        assertEquals(Collections.emptyList(), search(list, "ar"));
        assertEquals(3, search(list, "").size());

        // A note stored after launch shows up once backToList has paused and resumed the list.
        storeNote("Green bus");
        backToList();
        assertEquals(4, labels(list).size());
        // The filter "b" shows "Blue boat" and "Green bus". After "Blue boat" is deleted the list
        // is still filtered, leaving only "Green bus".
        search(list, "b");
        longPressDelete(list, "Blue boat");
        assertEquals(Arrays.asList("Green bus"), labels(list));
    }

    @Test
    public void sortTogglesDescendingAndAscendingLabelOrder() throws Exception {
        storeNote("apple");
        storeNote("Zebra");
        storeNote("mango");
        PhotoList list = launch();
        // The expected orders follow character codes, where capitals sort before lower case. That
        // is why "Zebra" comes last in the descending pass and first in the ascending one.
        shadowOf(list).clickMenuItem(R.id.sort);
        assertEquals(Arrays.asList("mango", "apple", "Zebra"), labels(list));
        shadowOf(list).clickMenuItem(R.id.sort);
        assertEquals(Arrays.asList("Zebra", "apple", "mango"), labels(list));
    }

    /**
     * Presses the given button on the newest alert dialog, which is the confirmation the clear
     * menu item just opened.
     */
    private static void answerClear(PhotoList list, int button) {
        shadowOf(list).clickMenuItem(R.id.menu_clear);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void clearAllAsksThenRemovesEveryNote() throws Exception {
        storeNote("One");
        storeNote("Two");
        PhotoList list = launch();
        // A negative answer keeps both notes.
        answerClear(list, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, labels(list).size());

        // The filter "o" shows only "One", because no word in "Two" starts with o. Clearing still
        // removes "Two" as well, and empties both directories and the database.
        search(list, "o");
        answerClear(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Collections.emptyList(), labels(list));
        assertEquals(View.VISIBLE, list.findViewById(R.id.empty).getVisibility());
        assertEquals(Collections.emptyList(), Arrays.asList(BitmapUtil.GALLERY_FILE_DIR.list()));
        assertEquals(Collections.emptyList(), Arrays.asList(BitmapUtil.THUMBS_FILE_DIR.list()));
        assertEquals(null, DBAdapter.DATABASE.getItem("One.jpg"));
    }

    @Test
    public void clearAllKeepsNoteWhoseFilesCouldNotBeDeleted() throws Exception {
        storeNote("Gone");
        storeNote("Stuck");
        // Deleting Stuck.jpg by hand makes clearing fail for that note. The test expects its row
        // and list entry to stay while "Gone" is removed.
        new File(BitmapUtil.GALLERY_FILE_DIR, "Stuck.jpg").delete();
        PhotoList list = launch();
        answerClear(list, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Stuck"), labels(list));
        assertNotNull(DBAdapter.DATABASE.getItem("Stuck.jpg"));
        assertEquals(null, DBAdapter.DATABASE.getItem("Gone.jpg"));
    }

    @Test
    public void exportZipsGalleryAndSharesIt() throws Exception {
        storeNote("First");
        storeNote("Second");
        // A zip already in the gallery must not be packed again. The entries and the share text
        // list only the notes' .jpg and .txt files, and thumbnails are absent too.
        new File(BitmapUtil.GALLERY_FILE_DIR, "Older.zip").createNewFile();
        PhotoList list = launch();
        shadowOf(list).clickMenuItem(R.id.menu_share_export);
        idle();
        // Because the fixture runs AsyncTasks at once, the dialog has reached 100 and been closed
        // again by the time idle returns.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());

        File zip = new File(BitmapUtil.GALLERY_FILE_DIR, "FastPhotoNotes.zip");
        List<String> entries = new ArrayList<String>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) entries.add(entry.getName());
        in.close();
        Collections.sort(entries);
        assertEquals(Arrays.asList("First.jpg", "First.txt", "Second.jpg", "Second.txt"), entries);

        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(list.getString(R.string.share_zip), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(zip), share.getParcelableExtra(Intent.EXTRA_STREAM));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith(list.getString(R.string.share_zip_email_text)));
        // Each file name in the share text ends with CRLF.
        assertTrue(text.contains("First.jpg\r\n") && text.contains("Second.txt\r\n"));
        assertFalse(text.contains("Older.zip"));
    }

    @Test
    public void exportProgressResetsAddsPerFileAndFinishes() throws Exception {
        PhotoList list = launch();
        final List<String> messages = new ArrayList<String>();
        // Records each message as "arg1,arg2" in the order it arrives on the main looper.
        Handler recorder = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.arg1 + "," + msg.arg2);
            }
        };
        File a = new File(BitmapUtil.GALLERY_FILE_DIR, "a.txt");
        File b = new File(BitmapUtil.GALLERY_FILE_DIR, "b.txt");
        a.createNewFile();
        b.createNewFile();
        new Compress(new String[]{a.getPath(), b.getPath()}, new File(app.getCacheDir(), "x.zip"),
                list, recorder, new Intent(Intent.ACTION_SEND)).execute();
        idle();
        // With two files the trace is the reset (-1), two steps of 100/2 = 50, and the final fill
        // with arg2 = 1.
        assertEquals(Arrays.asList("-1,0", "50,0", "50,0", "0,1"), messages);
    }

    @Test
    public void aboutShowsAppNameTextWithLinks() {
        PhotoList list = launch();
        shadowOf(list).clickMenuItem(R.id.menu_about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertEquals("Fast Photo Notes", shadowOf(about).getTitle());
        TextView text = about.findViewById(R.id.text_about);
        assertEquals(list.getText(R.string.about_text).toString(), text.getText().toString());
        // At least one URLSpan shows that the about text carries link spans and not only plain
        // words.
        assertTrue(((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length > 0);
    }

    @Test
    public void upgradeOpensStorePageAndQuitFinishes() {
        PhotoList list = launch();
        shadowOf(list).clickMenuItem(R.id.menu_upgrade);
        Intent market = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=com.lorsavia.fastphotonotespro"), market.getData());
        // Upgrade starts another activity without finishing the list. Only quit finishes it.
        assertFalse(list.isFinishing());
        shadowOf(list).clickMenuItem(R.id.menu_quit);
        assertTrue(list.isFinishing());
    }
}
