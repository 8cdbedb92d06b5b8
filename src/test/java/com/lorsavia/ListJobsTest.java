package com.lorsavia;

import android.view.View;

import com.lorsavia.activities.PhotoList;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class ListJobsTest extends NoteFixture {

    @Test
    public void launchListsStoredNotesOrShowsEmptyView() throws Exception {
        PhotoList empty = launch();
        assertEquals(Collections.emptyList(), labels(empty));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());
        listController.pause().stop().destroy();

        storeNote("Beach day");
        PhotoList list = launch();
        assertEquals(Arrays.asList("Beach day"), labels(list));
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
    }
}
