/*
 * Callbacks from AppAdapter for tick-count changes and card taps.
 */
package com.lanrovan.app.uninstaller;

public interface OnRowListener {
    void onStateChanged(int checkedItemsNum);
    void onItemClicked(String packageName);
}
