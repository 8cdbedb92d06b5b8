package com.lorsavia;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavia.activities.PhotoList;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class ListJobsTest extends NoteFixture {

    private PhotoList launch() {
        PhotoList list = Robolectric.buildActivity(PhotoList.class).setup().visible().get();
        idle();
        return list;
    }

    private static String label(ListView listView, int position) {
        View row = listView.getAdapter().getView(position, null, listView);
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void launchListsStoredNotesOrShowsEmptyView() throws Exception {
        PhotoList empty = launch();
        assertEquals(0, empty.getListView().getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
        empty.finish();

        storeNote("Beach day");
        PhotoList list = launch();
        assertEquals(1, list.getListView().getCount());
        assertEquals("Beach day", label(list.getListView(), 0));
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
    }
}
