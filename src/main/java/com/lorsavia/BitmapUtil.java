/*
 * Stores and transforms the photo files that items refer to: it sets up the storage directories,
 * makes and renames micro thumbnails, saves bitmaps or streams to disk, picks unique file names
 * checked against the database, applies EXIF orientation through a native bitmap holder and
 * deletes an item's files. prepareDirectories must run first, because every other method builds
 * paths from the static directory fields that only it assigns. Full-size photos live under
 * FILE_DIR, thumbnails in its thumbnails subfolder, and named copies plus text notes in
 * GALLERY_FILE_DIR. After a gallery delete, the media scanner is told which path to rescan.
 */
package com.lorsavia;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.jni.bitmap_operations.JniBitmapHolder;
import com.lorsavia.activities.PhotoList;
import com.lorsavia.entities.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public class BitmapUtil {
    public static String THUMBS_DIR = "thumbnails";
    public static File FILE_DIR;
    public static File THUMBS_FILE_DIR;
    public static String JPG_EXT = ".jpg";
    public static String GALLERY_DIR = "FastPhotoNotes";
    public static File GALLERY_FILE_DIR;

    /**
     * Gives an item's thumbnail the name "<renameTo>thumb.jpg". For renameTo "Beach", the file
     * becomes thumbnails/Beachthumb.jpg. If the item's current thumbnail exists, it is renamed; if
     * the target name is already taken, the rename is skipped and success stays true. If no
     * thumbnail exists, one is built from the full-size photo instead.
     */
    public static void saveUpdateThumbnailVersion(String renameTo, Item item){
        File fullSizeFile = BitmapUtil.getPhotoFile(item.getImageName());
        File thumbFile = thumbnailFileVersion(item);
        String newThumbName = String.format("%sthumb%s", renameTo, JPG_EXT);
        String newThumbPath = String.format("%s/%s", THUMBS_DIR, newThumbName);
        if (thumbFile.exists()) {
            File newFile = new File(thumbFile.getParent(), newThumbName);
            boolean success = true;
            if (!newFile.exists()) {
                success = thumbFile.renameTo(BitmapUtil.getPhotoFile(newThumbPath));
            }
            if (!success) {
                Log.e("BitmapUtil", "Rename of thumbnail file failed!");
            }
        } else {
            // generate a thumbnail from the photo taken
            Bitmap thumb = BitmapUtil.generateThumb(fullSizeFile);
            // getPhotoFile of "thumbnails/<name>" resolves to the same place as
            // THUMBS_FILE_DIR/<name>.
            BitmapUtil.trySave(BitmapUtil.getPhotoFile(newThumbPath), BitmapUtil.THUMBS_FILE_DIR, thumb);
            if(thumb != null){
                thumb.recycle();
            }
        }
    }

    /**
     * Overwrites the item's thumbnail with a fresh micro thumbnail of its current image. The
     * bitmap is recycled once it is written, since nothing else holds it.
     */
    public static void updateThumbnailImage(Item item){
        Bitmap thumbBitmap = generateThumb(item.getImageFile());
        trySave(item.getThumbImageFile(), THUMBS_FILE_DIR, thumbBitmap);
        if(thumbBitmap != null){
            thumbBitmap.recycle();
        }
    }

    public static File thumbnailFileVersion(Item item){
        return new File(THUMBS_FILE_DIR, item.getThumbName());
    }

    public static File getPhotoFile(String name) {
        return new File(FILE_DIR, name);
    }

    /**
     * Assigns the three directory fields only when external storage is mounted or shared.
     * Otherwise they keep their earlier values and a toast is shown. Only the app-private FILE_DIR
     * gets a .nomedia marker, so the gallery folder stays visible to the media scanner.
     */
    public static void prepareDirectories(Context context) {
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
            FILE_DIR = new File(
                Environment.getExternalStorageDirectory()
                , String.format("/Android/data/%s/", context.getPackageName())
            );
            GALLERY_FILE_DIR = new File(Environment.getExternalStorageDirectory(), GALLERY_DIR);
            THUMBS_FILE_DIR  = new File(FILE_DIR, THUMBS_DIR);
            prepareDirectory(FILE_DIR, true);
            prepareDirectory(THUMBS_FILE_DIR, false);
            prepareDirectory(GALLERY_FILE_DIR, false);
        }else{
            Toast.makeText(context, "SD storage not available for writing!", Toast.LENGTH_LONG).show();
        }
    }

    public static Bitmap generateThumb(File photo) {
        return ThumbnailUtils.createImageThumbnail(
                photo.getPath(),
                MediaStore.Images.Thumbnails.MICRO_KIND
        );
    }

    /**
     * Does nothing when the bitmap is null, so any existing file is kept. Otherwise it deletes the
     * old file, makes sure the directory exists and writes a JPEG at quality 100. IO errors are
     * logged, not thrown.
     */
    public static void trySave(File newFile, File newFileDir, Bitmap bitmap) {
        if(bitmap != null) {
            if (newFile.exists()) newFile.delete();
            try {
                if (!newFileDir.exists()) newFileDir.mkdirs();
                FileOutputStream fouts = new FileOutputStream(newFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fouts);
                fouts.close();
            } catch (IOException ioe) {
                Log.e("BitmapUtil", "Exception in trySave", ioe);
            }
        }
    }

    /**
     * Copies the stream into newFile, replacing any existing file and creating the parent
     * directory first. Both streams are closed on the normal path.
     */
    public static void trySave(File newFile, InputStream stream) {
        if (newFile.exists()) newFile.delete();
        try {
            File newFileDir = new File(newFile.getParent());
            if (!newFileDir.exists()) newFileDir.mkdirs();
            FileOutputStream fouts = new FileOutputStream(newFile);
            byte buffer[] = new byte[stream.available()];
            stream.read(buffer);
            fouts.write(buffer);
            stream.close();
            fouts.close();
        } catch (IOException ioe) {
            Log.e("BitmapUtil", "Exception in trySave", ioe);
        }
    }

    /**
     * Keeps only ASCII letters, digits, underscores and hyphens, cuts the result to 15 characters,
     * then makes it unique. For example, "My photo #1!" becomes "Myphoto1", which stays "Myphoto1"
     * unless Myphoto1.jpg is already stored.
     */
    public static String cleanLabelNameForFile(String lName) {
        // KEEP IT SIMPLE but also don't let file names get too long
        Pattern p = Pattern.compile("[^A-Za-z0-9_\\-]", Pattern.CASE_INSENSITIVE);
        String text = p.matcher(lName).replaceAll("");

        // take first 15 characters
        int maxLen = text.length() <= 15 ? text.length() : 15;
        String renameTo = text.substring(0, maxLen);
        return checkFileName(renameTo, 2, false);
    }

    /**
     * Starts two independent background tasks: one moves the photo into the gallery under the
     * label name, the other writes the text note beside it.
     */
    public static void placeFullPhotoAndTextInGallery(Context context, String photoName, String photoLabel, String fullText) {
        FullPhotoGalleryInserter gallery = new FullPhotoGalleryInserter();
        gallery.execute(photoName, photoLabel);
        FullTextInserter txtI = new FullTextInserter();
        txtI.execute(photoName, photoLabel, fullText);
    }

    /**
     * Appends ".jpg" unless the name already ends with it in any letter case. So "abc" becomes
     * "abc.jpg", while "abc.JPG" stays as it is.
     */
    public static String checkFileExt(String renameTo) {
        if (!renameTo.toLowerCase().endsWith(JPG_EXT)) {
            renameTo += JPG_EXT;
        }
        return renameTo;
    }

    /**
     * Returns true only when both the gallery photo and the thumbnail were actually deleted. A
     * missing file or a null image name gives false. Whether the text note is deleted does not
     * affect the result.
     */
    public static boolean deletePhotoAndThumb(Item item) {
        boolean successDelete = false;
        if (item.getImageName() != null) {
            File delFile = new File(BitmapUtil.GALLERY_FILE_DIR, item.getImageName());
            File thumbFile = BitmapUtil.thumbnailFileVersion(item);
            File txtFile = new File(
                    BitmapUtil.GALLERY_FILE_DIR,
                    FullTextInserter.addFileExt(item.getImageName())
            );
            boolean delOk = false;
            boolean delT = false;

            // The scan path must be set before connect(), because the scanner connection reads it
            // once connected.
            PhotoList.FILE_TO_SCAN = delFile.getPath();

            if (delFile.exists()) {
                delOk = delFile.delete();
            }

            if (thumbFile.exists()) {
                delT = thumbFile.delete();
            }

            if (txtFile.exists()) txtFile.delete();
            PhotoList.MEDIA_SCANNER_CONNECTION.connect();
            successDelete = delOk && delT;
        }
        return successDelete;
    }

    /**
     * Returns the input unchanged for null, normal or undefined orientation. Otherwise it copies
     * the pixels into a native holder and recycles the input, so callers must use only the
     * returned bitmap. Transpose is a clockwise 90° turn plus a horizontal flip; transverse is a
     * counter-clockwise turn plus a flip. Returns null if building the result runs out of memory.
     */
    public static Bitmap rotate(Bitmap bmp, int orientation) {
        Bitmap output = bmp;
        if (output != null && ExifInterface.ORIENTATION_NORMAL != orientation && orientation != ExifInterface.ORIENTATION_UNDEFINED) {
            JniBitmapHolder holder = new JniBitmapHolder(bmp);
            bmp.recycle();
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    // 1
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // 6
                    holder.rotateBitmapCw90();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    // 3
                    holder.rotateBitmap180();
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // 8
                    holder.rotateBitmapCcw90();
                    break;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    // 2
                    holder.flipBitmapHorizontal();
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    // 4
                    holder.flipBitmapVertical();
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    // 5
                    holder.rotateBitmapCw90();
                    holder.flipBitmapHorizontal();
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    // 7
                    holder.rotateBitmapCcw90();
                    holder.flipBitmapHorizontal();
                    break;
            }
            try {
                output = holder.getBitmapAndFree();
            } catch (OutOfMemoryError e) {
                Log.e("BitmapUtil", "Exception in rotate", e);
                output = null;
            }

        }
        return output;
    }

    /**
     * Yields ORIENTATION_UNDEFINED when the tag is absent or the EXIF data cannot be read, which
     * rotate treats as "leave as is".
     */
    public static int imgOrientation(String photoFilePath) {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exif = new ExifInterface(photoFilePath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        } catch (IOException ioe) {
            Log.e("BitmapUtil", "Exception in imgOrientation", ioe);
        }
        return orientation;
    }

    /**
     * Appends an increasing number until no stored item has the name plus ".jpg". The previous
     * number's digits are stripped before each new one is added. Example: "abc" is taken, so it
     * becomes "abc2"; if that is taken too, the 1 digit of 2 is removed and "abc3" follows. Going
     * from 9 to 10 removes one digit and appends two.
     */
    private static String checkFileName(String renameTo, int postFix, boolean nameHasPostfix) {
        while (null != DBAdapter.DATABASE.getItem(renameTo + JPG_EXT)) {
            StringBuilder sb = new StringBuilder();
            renameTo = (nameHasPostfix ? renameTo.substring(0, renameTo.length() - numberLength(postFix - 1)) : renameTo);
            renameTo = sb.append(renameTo).append(postFix).toString();
            nameHasPostfix = true;
            postFix += 1;
        }
        return renameTo;
    }

    private static int numberLength(int n) {
        return String.valueOf(n).length();
    }

    private static void prepareDirectory(File d, boolean isAppGenerated) {
        if(!d.exists())
            d.mkdirs();
        if(isAppGenerated) {
            addNoMedia(d);
        }
    }

    /**
     * Skips creating the marker when /Android/data/.nomedia already exists on external storage.
     */
    private static void addNoMedia(File appGenDir) {
        if(!checkForDataNoMedia()) { // add a .nomedia file to directory to avoid scanning pictures
            File nomedia = new File(appGenDir, ".nomedia");
            try {
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }
            } catch (IOException e) {
                Log.e("BitmapUtil", "Failed to created .nomedia file to prevent MediaScanner from scanning photos");
            }
        }
    }

    private static boolean checkForDataNoMedia() {
        File noMedia = new File(Environment.getExternalStorageDirectory(), "/Android/data/.nomedia");
        return noMedia.exists();
    }
}
