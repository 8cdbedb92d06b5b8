/*
 * Writes a photo's note as a .txt file next to it in the gallery folder, in the background, using
 * the photo's old name, its new name and the text. The old note is deleted before the new one is
 * written, so a rename leaves only one text file behind.
 */
package com.lorsavia;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FullTextInserter extends AsyncTask<String, Void, Void> {
    private static String TXT_EXT = ".txt";
    private static String JPG_EXT = ".jpg";

    @Override
    protected Void doInBackground(String... params) {
        putTextInGalleryDir(params[0], params[1], params[2]);
        return null;
    }

    private void putTextInGalleryDir(String renameFrom, String renameTo, String fullText) {
        // If any of the three arguments is null, nothing happens.
        if (renameTo != null && renameFrom != null && fullText != null) {
            renameFrom = addFileExt(renameFrom);
            renameTo = addFileExt(renameTo);
            File oldTxtFile = new File(BitmapUtil.GALLERY_FILE_DIR, renameFrom);
            File newTxtFile = new File(BitmapUtil.GALLERY_FILE_DIR, renameTo);
            if (oldTxtFile.exists()) {
                oldTxtFile.delete();
            }
            try {
                newTxtFile.createNewFile();
                FileWriter writer = new FileWriter(newTxtFile);
                // The inner finally closes the writer even if append or flush fails; the outer
                // catch then only logs the failure.
                try {
                    writer.append(fullText);
                    writer.flush();
                } finally {
                    writer.close();
                }
            } catch (IOException e) {
                Log.e("FullTextInserter", "Text file creation failed!");
            }
        }
    }

    /**
     * Turns a photo name into its note name by removing one trailing ".jpg" (in any case) and
     * adding ".txt". So "pic.JPG" becomes "pic.txt", and "note" becomes "note.txt".
     */
    public static String addFileExt(String renameTo) {
        String newString = renameTo;
        if (renameTo.toLowerCase()
                .endsWith(JPG_EXT)) {
            newString = renameTo.substring(0, renameTo.length() - JPG_EXT.length());
        }
        return newString + TXT_EXT;
    }
}
