package com.jni.bitmap_operations;

import android.graphics.Bitmap;

/**
 * Stand-in for a native bitmap library that no registry serves: it keeps the pixels in a Java
 * array and turns or mirrors them there.
 */
public class JniBitmapHolder {
    private int[] pixels;
    private int width;
    private int height;

    public JniBitmapHolder(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public void rotateBitmapCw90() {
        int[] turned = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                turned[x * height + (height - 1 - y)] = pixels[y * width + x];
            }
        }
        swapSides(turned);
    }

    public void rotateBitmapCcw90() {
        int[] turned = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                turned[(width - 1 - x) * height + y] = pixels[y * width + x];
            }
        }
        swapSides(turned);
    }

    public void rotateBitmap180() {
        flipBitmapHorizontal();
        flipBitmapVertical();
    }

    public void flipBitmapHorizontal() {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width / 2; x++) {
                swap(y * width + x, y * width + width - 1 - x);
            }
        }
    }

    public void flipBitmapVertical() {
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width; x++) {
                swap(y * width + x, (height - 1 - y) * width + x);
            }
        }
    }

    public Bitmap getBitmapAndFree() {
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        pixels = null;
        return bitmap;
    }

    private void swapSides(int[] turned) {
        pixels = turned;
        int oldWidth = width;
        width = height;
        height = oldWidth;
    }

    private void swap(int a, int b) {
        int pixel = pixels[a];
        pixels[a] = pixels[b];
        pixels[b] = pixel;
    }
}
