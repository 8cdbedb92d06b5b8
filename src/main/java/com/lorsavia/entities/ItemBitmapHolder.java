package com.lorsavia.entities;

import android.graphics.Bitmap;

/**
 * One row of the photo list: an Item and its thumbnail.
 */
public class ItemBitmapHolder {
    private Item item;
    private Bitmap bitmap;

    public ItemBitmapHolder(Item item, Bitmap bitmap) {
        this.item = item;
        this.bitmap = bitmap;
    }

    public Item getItem() {
        return item;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
