package com.lorsavia;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavia.activities.PhotoList;
import com.lorsavia.entities.Item;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in every test: external storage mounted, a fresh database, AsyncTasks run at
 * once, and notes stored the way the app stores them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NoteFixture {
    protected Application app;
    protected ActivityController<PhotoList> listController;

    @Before
    public void mountStorage() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DBAdapter.closeDB();
        DBAdapter.DATABASE = null;
        BitmapUtil.prepareDirectories(app);
        DBAdapter.openDB(app);
        Robolectric.setupContentProvider(Picker.class, "picker");
    }

    /** PhotoList started by the launcher and shown. */
    protected PhotoList launch() {
        listController = Robolectric.buildActivity(PhotoList.class).setup().visible();
        idle();
        return listController.get();
    }

    /** PhotoList comes to the front again after another activity. */
    protected void backToList() {
        listController.pause().resume();
        idle();
    }

    /** Gallery photo, text file, thumbnail and DB row of a labelled note, as LabelView leaves them. */
    protected Item storeNote(String label) throws IOException {
        String name = BitmapUtil.cleanLabelNameForFile(label);
        Item item = DBAdapter.DATABASE.insertItem(new Item(name + ".jpg", label, false));
        writeJpeg(new File(BitmapUtil.GALLERY_FILE_DIR, name + ".jpg"), 64, 48);
        writeJpeg(new File(BitmapUtil.THUMBS_FILE_DIR, name + "thumb.jpg"), 16, 12);
        new FileOutputStream(new File(BitmapUtil.GALLERY_FILE_DIR, name + ".txt")).close();
        return item;
    }

    /** The labels the list's rows show, in order. */
    protected static List<String> labels(PhotoList list) {
        ListView view = list.getListView();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < view.getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            labels.add(((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        return labels;
    }

    /** Long-press the row with this label, then delete and confirm. */
    protected static void longPressDelete(PhotoList list, String label) {
        list.getListView().getChildAt(labels(list).indexOf(label)).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.long_press_delete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    protected static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        return bitmap;
    }

    protected static void writeJpeg(File file, int width, int height) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        bitmap(width, height).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Starts the activity that caller asked for, as the system would. */
    protected static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Hands callee's result back to caller, as the system does when callee finishes. */
    protected static void returnResult(Activity callee, Activity caller) {
        Intent request = callee.getIntent();
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Plays the gallery's MediaStore: content://picker/<path> has the file's path in its DATA
     * column and opens the file; a path with no file is not found.
     */
    public static class Picker extends ContentProvider {
        static Uri uriOf(File file) {
            return Uri.parse("content://picker" + file.getPath());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            if (!new File(uri.getPath()).exists()) return null;
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
