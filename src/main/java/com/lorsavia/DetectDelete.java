/*
 * Forwards a deletion notice to the photo list, which then rebuilds its displayed photos.
 */
package com.lorsavia;

import com.lorsavia.activities.PhotoList;

public class DetectDelete {
    private PhotoList list;

    public DetectDelete(PhotoList list) {
        this.list = list;
    }

    public void itemDeleted() {
        list.addPhotosToList();
    }
}
