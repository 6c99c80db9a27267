/*
 * Checks that AppAdapter reorders the very list it was built with, not a copy. It is sorted by
 * name on construction, then by each sort constant in turn. The helper flattens the list into
 * name-plus-size tokens, so one string comparison checks both the order and that each size stayed
 * with its name.
 */
package com.lanrovan.app.uninstaller;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppAdapterTest {

    /**
     * Joins each item as name then size, e.g. "A5", with a space after each; trim drops the last
     * space.
     */
    private static String names(List<AppItem> items) {
        StringBuilder names = new StringBuilder();
        for (AppItem item : items) {
            names.append(item.getAppName()).append(item.getSize()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void sortsByNameAndSize() {
        List<AppItem> items = new ArrayList<>();
        String[] names = {"c", "A", "d", "B"};
        // Sizes are chosen so size order differs from name order: ascending size gives B1 d3 A5
        // c9, while name order gives A5 B1 c9 d3.
        long[] sizes = {9, 5, 3, 1};
        for (int i = 0; i < names.length; i++) {
            AppItem item = new AppItem();
            item.setAppName(names[i]);
            item.setSize(sizes[i]);
            items.add(item);
        }
        // The adapter sorts the list it is given, by name, case ignored.
        AppAdapter adapter = new AppAdapter(items);
        assertEquals("A5 B1 c9 d3", names(items));
        adapter.sort(AppAdapter.SORT_NAME_DESC);
        assertEquals("d3 c9 B1 A5", names(items));
        adapter.sort(AppAdapter.SORT_SIZE);
        assertEquals("B1 d3 A5 c9", names(items));
        adapter.sort(AppAdapter.SORT_SIZE_DESC);
        assertEquals("c9 A5 d3 B1", names(items));
    }
}
