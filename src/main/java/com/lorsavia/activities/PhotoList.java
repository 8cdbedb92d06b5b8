/*
 * Shows saved photo notes as a searchable, sortable list and runs the actions the menu offers on
 * them. Each time the activity is created or resumed, addPhotosToList rebuilds the shared
 * photoHolder list from the thumbnail directory, pairs each thumbnail with its caption row from
 * DBAdapter, re-sorts it and applies the current search text again. The menu starts the camera,
 * the gallery picker, export, clear-all, about and upgrade flows. Results come back through
 * onActivityResult, which either reloads the list or sends a picked gallery image on to
 * ExistingImageActivity. Export hands the gallery file list, a zip target and a ready share intent
 * to Compress together with exportHandler, whose messages move the progress dialog.
 */
package com.lorsavia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.lorsavia.BitmapUtil;
import com.lorsavia.Compress;
import com.lorsavia.DBAdapter;
import com.lorsavia.DetectDelete;
import com.lorsavia.PhotoAdapter;
import com.lorsavia.R;
import com.lorsavia.entities.Item;
import com.lorsavia.entities.ItemBitmapHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class PhotoList extends ListActivity {

    //Task IDs
    private static int IMAGE_CAPTURED = 98;
    /**
     * Together with IMAGE_CAPTURED, these are the request codes that onActivityResult compares to
     * choose between reloading the list and opening the labeler, so all three values must stay
     * distinct.
     */
    private static int SELECT_IMAGE = 99;
    private static int LABEL_IMAGE = 100;

    //Dialogs
    public static final int ABOUT_DIALOG = 3;
    /**
     * These are the dialog ids passed to showDialog. onCreateDialog builds the matching dialog for
     * each id and returns null for any other id.
     */
    public static final int PROGRESS_BAR_DIALOG_ID = 4;
    //Dialog Handling
    public static boolean EVO_LANDSCAPE_BUG_FIX_CAMERA_SHOULD_RUN = false;
    /**
     * Replaced in every onCreate with one bound to the current activity instance.
     */
    public static DetectDelete ITEM_DELETED;
    private PhotoAdapter adapter;
    /**
     * Stays null until onCreateDialog builds the progress dialog. exportHandler writes to it, so
     * progress messages can only be handled after that dialog has been created.
     */
    private ProgressDialog progress;

    private static String APP_NAME = "Fast Photo Notes";
    private static String APP_NAME_NO_SPACES = "FastPhotoNotes";
    private static String PRO_NAME = "fastphotonotespro";
    /**
     * The adapter is built around this same list. addPhotosToList clears and refills it in place
     * and removeItems removes from it, so each change is followed by notifyDataSetChanged.
     */
    private List<ItemBitmapHolder> photoHolder = new LinkedList<ItemBitmapHolder>();
    EditText searchInput;
    public static MediaScannerConnection MEDIA_SCANNER_CONNECTION;
    /**
     * The client scans whatever path this holds once the connection is up. It disconnects only
     * when the finished path equals it, so the field has to be set before connecting.
     */
    public static String FILE_TO_SCAN;

    final Handler exportHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // The bar is driven by the message arguments. A negative arg1 resets it to 0, a
            // positive arg2 jumps it to 100, and otherwise arg1 is added to it. For example,
            // arg1=5, arg2=0 advances the bar by 5, and arg1=-1 resets it whatever arg2 holds,
            // because the negative check comes first.
            int diff = msg.arg1;
            if (diff < 0) {
                progress.setProgress(0);
            } else if (msg.arg2 > 0) {
                progress.setProgress(100);
            } else {
                progress.incrementProgressBy(diff);
            }
        }
    };

    //declare the MediaScannerConnectionClient
    private MediaScannerConnection.MediaScannerConnectionClient _mediaScanConnectionClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
            //Scan for the file once connected. 
            if (MEDIA_SCANNER_CONNECTION.isConnected()) {
                MEDIA_SCANNER_CONNECTION.scanFile(FILE_TO_SCAN, null);
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            //After finishing scan, release the connection
            if ((path.equals(FILE_TO_SCAN)) && MEDIA_SCANNER_CONNECTION.isConnected()) {
                // A completed scan of any other path leaves the connection open.
                MEDIA_SCANNER_CONNECTION.disconnect();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create the directories for thumbnails and albums
        BitmapUtil.prepareDirectories(this);
        //Create the DB to store caption associations
        DBAdapter.openDB(this);
        //Set the content delete action
        ITEM_DELETED = new DetectDelete(this);
        //Set the View to our layout
        setContentView(R.layout.main);
        //Set the view shown when the list is empty
        getListView().setEmptyView(findViewById(R.id.empty));
        //Add search functionality
        searchInput = (EditText) findViewById(R.id.search);
        addSearchListener();
        //Prepare the photo list
        adapter = new PhotoAdapter(this, photoHolder);
        // The adapter shows photoHolder directly, so filling that list after setListAdapter is
        // enough to display the photos. sortAsc runs once, after this first fill.
        setListAdapter(adapter);
        addPhotosToList();
        adapter.sortAsc();

        //Start up the media scanner connection
        MEDIA_SCANNER_CONNECTION = new MediaScannerConnection(this, _mediaScanConnectionClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //Once the activity resumes, make sure the caption database connection is open
        DBAdapter.openDB(this);
        // Reloading on every resume picks up photos that were added or deleted while another
        // activity was in front.
        addPhotosToList();
    }

    @Override
    protected void onPause() {
        // The caption database is closed whenever the activity leaves the foreground and opened
        // again in onResume.
        DBAdapter.closeDB();
        super.onPause();
    }

    @Override
    protected void onStop() {
        DBAdapter.closeDB();
        super.onStop();
    }

    /* Kill the photo list */
    @Override
    protected void onDestroy() {
        DBAdapter.closeDB();
        super.onDestroy();
    }

    /* Create the options menu */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    /* Handle a menu item press */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns false only for ids not handled here, which lets the platform deal with them.
        boolean value = true;
        switch (item.getItemId()) {
            case R.id.add:
                getPhoto();
                break;
            case R.id.sort:
                adapter.toggleSort();
                break;
            case R.id.add_existing:
                getExistingPhoto();
                break;
            case R.id.menu_clear:
                showClearPhotosDialog();
                break;
            case R.id.menu_share_export:
                showExportDialog();
                break;
            case R.id.menu_about:
                showDialog(ABOUT_DIALOG);
                break;
            case R.id.menu_upgrade:
                showUpgrade();
                break;
            case R.id.menu_quit:
                finish();
                break;
            default:
                value = false;
        }
        return value;
    }

    /* Load the saved photos into the list */
    public void addPhotosToList() {

        // Because the list is cleared first, each call rebuilds it from disk, and an entry
        // survives only while its thumbnail file still exists.
        photoHolder.clear();

        // If the static thumbnail directory field is still null, the directories are prepared
        // before the field is used.
        if (BitmapUtil.THUMBS_FILE_DIR == null) {
            BitmapUtil.prepareDirectories(this);
        }

        // File.list() returns null when the path is not a readable directory. Both that case and
        // an empty listing skip the loop, which leaves the list empty.
        if (BitmapUtil.THUMBS_FILE_DIR.list() != null && BitmapUtil.THUMBS_FILE_DIR.list().length > 0) {
            for (String fileName : BitmapUtil.THUMBS_FILE_DIR.list()) {
                checkNameAndAddToList(BitmapUtil.THUMBS_FILE_DIR, fileName);
            }
        }
        // Sorting happens before notifyDataSetChanged, so the list redraws in its final order.
        adapter.sortAgain(photoHolder);

        adapter.notifyDataSetChanged();
        // While a search stands, the reloaded list is filtered again by its text.
        if (searchInput.length() > 0) {
            adapter.getFilter().filter(searchInput.getText());
        }

        // Create an ad request.
        AdRequest.Builder builder =  new AdRequest.Builder();
        // Register a test device so it is served test ads.
        builder.addTestDevice( "YOUR_TEST_DEVICE_ID" );
        // Start loading the ad in the background.
        AdView ad = (AdView) this.findViewById( R.id.adView );
        // This runs on every reload, so each resume and each returning result requests a new ad.
        ad.loadAd( builder.build() );
    }

    /* Handle activity results */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled results are ignored for every request code.
        if (Activity.RESULT_OK == resultCode) {
            if ((IMAGE_CAPTURED == requestCode) || (LABEL_IMAGE == requestCode)) {
                addPhotosToList();
            }
            if (SELECT_IMAGE == requestCode) {
                // A gallery pick is resolved to a file path through the media store DATA column.
                // The path is then passed as a file Uri to ExistingImageActivity, whose OK result
                // comes back as LABEL_IMAGE and reloads the list.
                Uri selectedImage = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor = getContentResolver().query(
                        selectedImage, filePathColumn, null, null, null);

                if (cursor != null) {
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String filePath = cursor.getString(columnIndex);
                    cursor.close();

                    Intent labeler = new Intent(this, ExistingImageActivity.class);
                    Uri fileUri = Uri.fromFile(new File(filePath));
                    labeler.putExtra(Intent.EXTRA_STREAM, fileUri);
                    labeler.setAction(ExistingImageActivity.ACTION_ADD_EXISTING);
                    startActivityForResult(labeler, LABEL_IMAGE);

                } else {
                    Toast.makeText(PhotoList.this, "Image selection failed, unable to find image on media.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /* Handle dialog creation */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case PROGRESS_BAR_DIALOG_ID:
                // The dialog is created here the first time it is shown, and exportHandler updates
                // this instance. A maximum of 100 matches the handler's jump to 100.
                progress = new ProgressDialog(this);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setCancelable(true);
                progress.setMessage("Zipping...");
                progress.setMax(100);
                dialog = progress;
                break;
            case ABOUT_DIALOG:
                dialog = createAbout();
                break;
            default:
                break;
        }
        return dialog;
    }

    private void showExportDialog() {
        generateShareAllIntent();
    }

    /**
     * The share intent is built here but not started. Compress receives it along with the zip
     * target, the file list and the handler.
     */
    private void generateShareAllIntent() {
        //Create the share intent
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/x-compressed");
        //Name the file to zip
        String fileName = APP_NAME_NO_SPACES + ".zip";
        //Create the zip file
        File zipFile = new File(BitmapUtil.GALLERY_FILE_DIR, fileName);
        //Files that will be zipped
        String[] filePaths = filesToZip();
        //Body text of email should list all the zipped files
        StringBuilder files = new StringBuilder(getString(R.string.share_zip_email_text));
        //Append each file to the string
        for (String path : filePaths) {
            // Each line holds only the name after the last slash and ends in CRLF. For example,
            // /x/gallery/a1.jpg adds "a1.jpg\r\n" to the body text.
            files.append(String.format("%s%s", path.substring(path.lastIndexOf("/") + 1), "\r\n"));
        }
        //Add the subject and email text
        share.putExtra(Intent.EXTRA_SUBJECT, fileName);
        share.putExtra(Intent.EXTRA_TEXT, files.toString());
        //Attach the zip file
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipFile));

        Compress compressor = new Compress(filePaths, zipFile, this, exportHandler, share);
        compressor.execute();
    }

    //List of files that should be zipped for a share action
    private String[] filesToZip() {
        String[] paths;

        // A missing gallery directory gives an empty array.
        if (BitmapUtil.GALLERY_FILE_DIR.exists()) {
            ArrayList<String> includeFiles = new ArrayList<String>();
            for (String file : BitmapUtil.GALLERY_FILE_DIR.list()) {
                // Zip files are left out, so an earlier FastPhotoNotes.zip in the gallery
                // directory is not packed into the new archive.
                if (!file.endsWith(".zip")) {
                    includeFiles.add(BitmapUtil.GALLERY_FILE_DIR.getPath() + "/" + file);
                }
            }
            String includeFilesArr[] = new String[includeFiles.size()];
            paths = includeFiles.toArray(includeFilesArr);
        } else {
            paths = new String[0];
        }

        return paths;
    }

    //Looks for a name with the designated format and adds it to the photo adapter
    private void checkNameAndAddToList(File thumbDir, String fileName) {
        // Only thumbnail files are listed. The caption key is the name with its trailing "thumb"
        // removed, so "a1thumb.jpg" becomes "a1.jpg".
        if (fileName.endsWith("thumb.jpg")) {
            String fullFileName = thumbDir.getPath() + "/" + fileName;
            String cleaned = fileName.replaceFirst("thumb\\.jpg$", ".jpg");
            DBAdapter.openDB(this);
            Item itemToPut = DBAdapter.DATABASE.getItem(cleaned);
            addItemToList(fullFileName, itemToPut);
        }
    }

    private void addItemToList(String fullFileName, Item itemToPut) {
        // A thumbnail with no caption row in the database is skipped and never shows in the list.
        if (itemToPut != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(fullFileName);
            // Inserting at the front reverses the directory order. addPhotosToList re-sorts
            // afterwards.
            photoHolder.add(0, new ItemBitmapHolder(itemToPut, bitmap));
        }
    }

    private Dialog createAbout() {
        Dialog dialog = new Dialog(this);
        // The platform requires requestWindowFeature before setContentView. The left icon drawable
        // can only be set after the content view is in place.
        dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
        dialog.setTitle(APP_NAME);

        LayoutInflater factory = LayoutInflater.from(this);
        View aboutView = factory.inflate(R.layout.about, null);
        TextView about_text_field = (TextView) aboutView.findViewById(R.id.text_about);
        // Web addresses in the about text become clickable links.
        Linkify.addLinks(about_text_field, Linkify.WEB_URLS);

        dialog.setContentView(aboutView);
        dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.small_icon);

        return dialog;
    }

    private void getPhoto() {
        Intent result = new Intent(this, CameraView.class);

        // The static flag is raised just before CameraView starts and is not reset in this class.
        EVO_LANDSCAPE_BUG_FIX_CAMERA_SHOULD_RUN = true;

        startActivityForResult(result, IMAGE_CAPTURED);
    }

    private void getExistingPhoto() {
        // The picker's result comes back as SELECT_IMAGE carrying a content Uri, which
        // onActivityResult turns into a file path.
        Intent existing = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(existing, SELECT_IMAGE);
    }

    private void showClearPhotosDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Because the dialog is not cancelable, back or an outside tap does not close it, and only
        // Yes or No dismisses it.
        builder.setMessage("Are you sure you want to delete all items?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        deleteAllPhotos();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showUpgrade() {
        String marketUrl = String.format("market://details?id=%s.%s", getPackageName(),
                PRO_NAME);

        Intent goToMarket = new Intent(Intent.ACTION_VIEW)
                .setData(Uri.parse(marketUrl));
        startActivity(goToMarket);
    }

    private void deleteAllPhotos() {
        removeItems(photoHolder);
        adapter.notifyDataSetChanged();
        // Applying the current search text again refreshes the filtered view after the removals.
        adapter.getFilter().filter(searchInput.getText());
    }

    private void removeItems(List<ItemBitmapHolder> toRemove) {
        // Removal uses two passes so that photoHolder is not changed while it is being iterated.
        // deleteAllPhotos passes photoHolder itself, and a single pass would throw
        // ConcurrentModificationException. Only items whose photo and thumbnail deletion reports
        // success lose their database row and their list entry, and the others stay.
        List<ItemBitmapHolder> itemsToRemove = new ArrayList<ItemBitmapHolder>();

        for (ItemBitmapHolder itemBitmapHolder : toRemove) {
            if (BitmapUtil.deletePhotoAndThumb(itemBitmapHolder.getItem())) {
                itemsToRemove.add(itemBitmapHolder);
            }
        }

        for (ItemBitmapHolder remover : itemsToRemove) {
            DBAdapter.DATABASE.deleteItem(remover.getItem());
            photoHolder.remove(remover);
        }
    }


    private void addSearchListener() {
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Each text change filters the list again with the whole current text, so clearing
                // the field shows every item again.
                adapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
    }
}
