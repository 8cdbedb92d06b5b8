package com.lorsavia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.lorsavia.entities.Item;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part in every test: external storage mounted, a fresh database, AsyncTasks run at
 * once, and notes stored the way the app stores them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class NoteFixture {
    protected Application app;

    @Before
    public void mountStorage() {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DBAdapter.DATABASE = null;
        BitmapUtil.prepareDirectories(app);
        DBAdapter.openDB(app);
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
}
