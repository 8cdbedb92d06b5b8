/*
 * Backs a list of photo items: each row shows an item's label and thumbnail, a tap opens the label
 * screen for that item, and a long press offers delete, share-item and share-image actions. Rows
 * come from the photos list. That list starts as the caller's list sorted by label and is replaced
 * by each search result. The sort direction is remembered, so reloaded lists can be sorted the
 * same way. The search filter matches against the unfiltered list it captures on its first run,
 * then swaps the result into photos and notifies the list view.
 */
package com.lorsavia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsavia.activities.CameraView;
import com.lorsavia.activities.LabelView;
import com.lorsavia.activities.PhotoList;
import com.lorsavia.entities.Item;
import com.lorsavia.entities.ItemBitmapHolder;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter implements Filterable {
    /**
     * Key of a boolean intent extra, set to true on every label screen opened by a tap.
     */
    public static String ADD_DELETE_BUTTON = "add_delete_button";
    /**
     * Guards the first capture and later reads of originalPhotos inside the filter's background
     * work; publishResults assigns photos without it.
     */
    private final Object lock = new Object();
    private LayoutInflater inflater;
    /**
     * The list rows are drawn from. Each published filter result replaces it wholesale, so after
     * an empty query it is the same object as originalPhotos.
     */
    private List<ItemBitmapHolder> photos;
    /**
     * Null until the first filter run, then the unfiltered list that every query matches against.
     */
    private List<ItemBitmapHolder> originalPhotos;
    /**
     * True when rows were last sorted ascending; read by sortAgain and flipped by toggleSort.
     */
    private boolean sortAsc;

    /**
     * Created lazily by getFilter and then reused, so successive queries share one filter.
     */
    private ItemFilter filter;

    private Context context;

    /**
     * Sorts the caller's list in place, because no copy is made, so whoever passed photoList sees
     * it reordered.
     */
    public PhotoAdapter(Context c, List<ItemBitmapHolder> photoList) {
        inflater = LayoutInflater.from(c);
        photos = photoList;
        Collections.sort(photos, new CompareNotesAsc());
        sortAsc = true;
        context = c;
    }

    @Override
    public int getCount() {
        // Null photos count as zero rows.
        return photos != null ? photos.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the holder; getView looks rows up in photos by
        // position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // With no recycled row, a new one is inflated and its two views are cached in a ViewHolder
        // tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lister, null);

            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.thumb = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ItemBitmapHolder itemBitmapHolder = photos.get(position);

        holder.text.setText(itemBitmapHolder.getItem().getLabel());
        holder.thumb.setImageBitmap(itemBitmapHolder.getBitmap());
        // Listeners are reset on every bind, because a recycled row would otherwise still act on
        // the item it showed before.
        setClickListener(convertView, itemBitmapHolder.getItem());
        setLongClickListener(convertView, itemBitmapHolder.getItem());

        return convertView;
    }

    /**
     * Per-row cache of the label and thumbnail views, stored as the row's tag.
     */
    static class ViewHolder {
        TextView text;
        ImageView thumb;
    }

    private void setClickListener(final View convertView, final Item item) {
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes only the item's id, under CameraView's label key, together with the
                // add/delete flag set to true.
                Intent labelIntent = new Intent(context, LabelView.class);
                labelIntent.putExtra(CameraView.EXTRA_LABEL, item.getId());
                labelIntent.putExtra(ADD_DELETE_BUTTON, true);
                context.startActivity(labelIntent);
            }
        });
    }

    private void setLongClickListener(final View convertView, final Item item) {
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Dialog dialog = createLongPressDialog(v, item);
                dialog.show();
                // Returning true consumes the long press, so the row's tap listener does not also
                // fire.
                return true;
            }
        });
    }

    private Dialog createLongPressDialog(final View longPressView, final Item item) {
        // A new dialog is built on each long press from the row view's context, with no title bar
        // and the photo_long_press layout.
        final Dialog dialog = new Dialog(longPressView.getContext());

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = LayoutInflater.from(longPressView.getContext());
        View view = inflater.inflate(R.layout.photo_long_press, null);
        dialog.setContentView(view);

        Button delete = (Button) view.findViewById(R.id.long_press_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation uses the adapter's context, while the toast and the database
                // use the row view's context.
                new AlertDialog.Builder(context)
                        .setTitle("Delete item")
                        .setMessage("Are you sure you want to delete this item?")
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                // d is the confirmation dialog; the long-press dialog is closed
                                // separately by dialog.dismiss below.
                                d.dismiss();
                                DBAdapter.openDB(longPressView.getContext());
                                // Because of the short-circuit, when the database delete returns
                                // false the photo and thumbnail are left in place; either failure
                                // shows the same toast.
                                if (!DBAdapter.DATABASE.deleteItem(item) ||
                                        !BitmapUtil.deletePhotoAndThumb(item)) {
                                    Toast.makeText(longPressView.getContext(),
                                            "Item delete failed!", Toast.LENGTH_SHORT).show();
                                }
                                // The deleted-item callback runs after success and after failure
                                // alike.
                                PhotoList.ITEM_DELETED.itemDeleted();
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface d, int which) {
                                d.dismiss();
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });

        Button shareItem = (Button) view.findViewById(R.id.long_press_share);
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpg");

                // Points at the full-size photo in the gallery directory by its image name; the
                // label goes out as both subject and text.
                File fullSizePhoto = new File(BitmapUtil.GALLERY_FILE_DIR, item.getImageName());
                share.putExtra(Intent.EXTRA_SUBJECT, item.getLabel());
                share.putExtra(Intent.EXTRA_TEXT, item.getLabel());
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fullSizePhoto));

                // Wrapping the intent in a chooser shows the app picker every time instead of
                // using a saved default.
                longPressView.getContext().startActivity(
                        Intent.createChooser(share, v.getContext().getText(R.string.share_item)));
                dialog.dismiss();
            }
        });

        Button shareImage = (Button) view.findViewById(R.id.long_press_share_image);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/jpg");
                // Sends only the photo file, without the label text.
                share.putExtra(Intent.EXTRA_STREAM,
                        Uri.fromFile(new File(BitmapUtil.GALLERY_FILE_DIR, item.getImageName())));
                longPressView.getContext().startActivity(
                        Intent.createChooser(share, v.getContext().getText(R.string.share_image)));
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public void toggleSort() {
        if (sortAsc) {
            // Sorts only the list currently shown. After a search, that is the filtered list; the
            // full list in originalPhotos keeps its order, so clearing the search brings that order
            // back.
            Collections.sort(photos, new CompareNotesDesc());
        } else {
            Collections.sort(photos, new CompareNotesAsc());
        }
        sortAsc = !sortAsc;
        // The flag is flipped after sorting, so it records the order now on screen.
        notifyDataSetChanged();
    }

    public void sortAsc() {
        // Always sorts ascending, whatever the current flag, and sets the flag to match.
        Collections.sort(photos, new CompareNotesAsc());
        sortAsc = true;
        notifyDataSetChanged();
    }

    /**
     * Puts a list that the activity has just reloaded in the order last chosen.
     */
    public void sortAgain(List<ItemBitmapHolder> list) {
        // Sorts without notifying the list view; photos itself changes only if list is that same
        // object.
        Collections.sort(list, sortAsc ? new CompareNotesAsc() : new CompareNotesDesc());
    }

    public class CompareNotesDesc implements Comparator<ItemBitmapHolder> {
        @Override
        public int compare(ItemBitmapHolder o1, ItemBitmapHolder o2) {
            // Reverses the ascending comparison by swapping the operands, so "apple" comes before
            // "Zebra" here.
            return o2.getItem().getLabel().compareTo(o1.getItem().getLabel());
        }
    }

    public class CompareNotesAsc implements Comparator<ItemBitmapHolder> {
        @Override
        public int compare(ItemBitmapHolder o1, ItemBitmapHolder o2) {
            // String.compareTo is case-sensitive by character code, so "Zebra" sorts before
            // "apple" because 'Z' (90) is below 'a' (97).
            return o1.getItem().getLabel().compareTo(o2.getItem().getLabel());
        }
    }

    // Special method needed for our search
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ItemFilter();
        }

        return filter;
    }

    // Internal class required by the above method
    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The unfiltered list is kept by reference once, on the first filter run, so every
            // later query sees the list as the activity reloads it.
            if(originalPhotos == null) {
                // performFiltering runs off the UI thread, so copies of the list are taken
                // under lock.
                synchronized (lock) {
                    originalPhotos = photos;
                }
            }

            // A null or empty query shows the whole list itself.
            if (prefix == null || prefix.length() == 0) {
                // Hands back originalPhotos itself, not a copy. After publishResults, photos and
                // originalPhotos are then one object, and later sorts reorder both.
                List<ItemBitmapHolder> list;
                synchronized (lock) {
                    list = originalPhotos;
                }

                results.values = list;
                results.count = list.size();
            } else {
                // Both the query and the labels are lowercased, so matching ignores case.
                String prefixString = prefix.toString().toLowerCase();

                List<ItemBitmapHolder> values;
                synchronized (lock) {
                    // The copy is taken under the lock, and the matching loop then runs over it
                    // without holding the lock.
                    values = new LinkedList<ItemBitmapHolder>(originalPhotos);
                }

                final int count = values.size();
                final List<ItemBitmapHolder> newValues = new LinkedList<ItemBitmapHolder>();

                for(int i = 0; i < count; i++) {
                    final ItemBitmapHolder value = values.get(i);
                    final String valueText = value.getItem().getLabel().toLowerCase();

                    // First match against the whole, non-splitted value
                    if(valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // Example: with query "ca", the label "Red Car" fails the whole-label
                        // test, splits into "red" and "car", and is kept because "car" matches;
                        // "Scar" fails both tests.
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;

                        // Otherwise match against each space-separated word
                        for(int k = 0; k < wordCount; k++) {
                            if(words[k].startsWith(prefixString)) {
                                newValues.add(value);
                                // Stops at the first matching word, so an item is added at most
                                // once.
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        /**
         * Filter delivers results here on the UI thread, so the swap of photos happens on the same
         * thread that reads rows.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            //noinspection unchecked
            photos = (List<ItemBitmapHolder>)results.values;
            // A non-empty result refreshes the rows; an empty one reports the data set as
            // invalidated instead.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
