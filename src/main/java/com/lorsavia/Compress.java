/*
 * Runs a zip export off the UI thread in three steps. First, on the UI thread, the progress dialog
 * opens and the bar is reset through the handler. Then, in the background, every path is copied
 * into one zip stream, with a progress message after each file and a final fill message even if an
 * IOException cut the loop short. Last, back on the UI thread, the dialog closes and the share
 * intent is offered through a chooser. The handler carries progress only in arg1 and arg2, and its
 * owner reads them.
 */
package com.lorsavia;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.lorsavia.activities.PhotoList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips each path into zipFile, entries named by file name, while PhotoList's progress dialog
 * follows the handler's messages. Then the dialog closes and a chooser starts for share.
 */
public class Compress extends AsyncTask<Void, Void, Void> {
    private static final int BUFFER = 2048;
    private String[] files;
    private File zipFile;
    private Activity activity;
    private Handler handler;
    private Intent share;

    public Compress(String[] files, File zipFile, Activity activity, Handler handler, Intent share) {
        this.files = files;
        this.zipFile = zipFile;
        this.activity = activity;
        this.handler = handler;
        this.share = share;
    }

    @Override
    protected void onPreExecute() {
        activity.showDialog(PhotoList.PROGRESS_BAR_DIALOG_ID);
        // A negative arg1 resets the progress bar.
        handler.obtainMessage(0, -1, 0).sendToTarget();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
            byte[] data = new byte[BUFFER];
            for (String file : files) {
                FileInputStream in = new FileInputStream(file);
                // Entry names drop the directory, so "/x/a.txt" becomes "a.txt". A path with no
                // slash keeps its whole name, because lastIndexOf gives -1 and substring then
                // starts at 0.
                out.putNextEntry(new ZipEntry(file.substring(file.lastIndexOf("/") + 1)));
                int count;
                while ((count = in.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                in.close();
                // Each file adds an equal integer share of 100. Two files send 50 each, three send
                // 33 each, so the steps can sum to less than 100 and the closing message covers
                // the rest. With no files the loop never runs, so no division happens.
                handler.obtainMessage(0, 100 / files.length, 0).sendToTarget();
            }
            out.close();
        } catch (IOException e) {
            Log.e("Compress", "Zip failed!", e);
        }
        // A positive arg2 fills the progress bar.
        handler.obtainMessage(0, 0, 1).sendToTarget();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the UI thread after doInBackground returns, so the dialog closes only after the
        // last progress message has been sent.
        activity.dismissDialog(PhotoList.PROGRESS_BAR_DIALOG_ID);
        activity.startActivity(Intent.createChooser(share, activity.getText(R.string.share_zip)));
    }
}
