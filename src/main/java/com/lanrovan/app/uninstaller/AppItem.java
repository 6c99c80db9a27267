/*
 * Holds what one list row shows for an installed app: label, icon, package name, tick state, byte
 * size, a description line and a system flag. The getters and setters do no checks or copying.
 * Only getSizeText derives a value, by passing size to Utility.humanReadableByteCountBin.
 */
package com.lanrovan.app.uninstaller;

import android.graphics.drawable.Drawable;

/**
 * One installed app as a row shows it.
 */
public class AppItem {

    private String appName;
    private Drawable appIcon;
    private String packageName;
    /**
     * Tick state of the row's checkbox; a ticked app is one picked for uninstall.
     */
    private boolean checked;
    /**
     * Byte count; MainActivityTest expects a 1536-byte APK to show as "1.5 KiB".
     */
    private long size;
    /**
     * Shown in the row's description field, where MainActivityTest expects a formatted update
     * time.
     */
    private String descText;
    /**
     * When true, MainActivityTest expects the row's system label to be visible.
     */
    private boolean systemApp;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The APK size in binary units, e.g. "1.5 KiB".
     */
    public String getSizeText() {
        // Counts below 1024 stay as "N B" with their sign, e.g. -500 gives "-500 B", per
        // UtilityTest.
        return Utility.humanReadableByteCountBin(size);
    }

    public String getDescText() {
        return descText;
    }

    public void setDescText(String descText) {
        this.descText = descText;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

}
