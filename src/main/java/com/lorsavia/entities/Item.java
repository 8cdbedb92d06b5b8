/*
 * Represents one image record with a file name, an optional label, timestamps and a small-version
 * flag, and derives file locations from them. Whether a label is set picks the image folder:
 * labelled items resolve to the gallery directory, others to the plain file directory, and
 * getImage and getFormattedTimestamp both read through that choice.
 */
package com.lorsavia.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.DateFormat;

import com.lorsavia.BitmapUtil;

import java.io.File;
import java.util.Date;

public class Item {
    private Long id;
    private String imageName;
    private String label;
    /**
     * Both timestamps default to construction time, and no constructor overrides them.
     */
    private Date created = new Date();
    private Date modified = new Date();
    private boolean isSmallVersion;

    public Item() {
    }

    public Item(String imageName, String label) {
        this();
        this.imageName = imageName;
        this.label = label;
    }

    public Item(String imageName, String label, boolean isSmallVersion) {
        this(imageName, label);
        this.isSmallVersion = isSmallVersion;
    }

    /**
     * Each constructor chains to the previous one, so every shown field is set before the id.
     */
    public Item(long id, String imageName, String label, boolean isSmallVersion) {
        this(imageName, label, isSmallVersion);
        this.id = id;
    }

    public String getThumbName() {
        // The extension is escaped and anchored at the end, so only a trailing extension is
        // replaced; a name without it is returned unchanged.
        String jpgReplaceRegex = String.format("\\%s$", BitmapUtil.JPG_EXT);
        return getImageName().replaceFirst(jpgReplaceRegex, "thumb.jpg");
    }

    public File getImageFileFolder() {
        return isPersisted() ? BitmapUtil.GALLERY_FILE_DIR : BitmapUtil.FILE_DIR;
    }

    public File getThumbImageFile() {
        return new File(BitmapUtil.THUMBS_FILE_DIR, getThumbName());
    }

    public File getImageFile() {
        return new File(getImageFileFolder(), getImageName());
    }
    public Bitmap getImage() {
        // BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(getImageFile().getAbsolutePath());
    }

    public String getFormattedTimestamp() {
        // File.lastModified gives 0 for a missing file, so this shows the epoch rather than
        // failing.
        Date date = new Date(getImageFile().lastModified());
        return DateFormat.format("MMM d, yyyy hh:mm a", date).toString();
    }

    public Boolean isPersisted() {
        // Only a null label counts as unpersisted; an empty label still counts as persisted.
        return getLabel() != null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public boolean isSmallVersion() {
        return isSmallVersion;
    }

    public void setSmallVersion(boolean isSmallVersion) {
        this.isSmallVersion = isSmallVersion;
    }
}
