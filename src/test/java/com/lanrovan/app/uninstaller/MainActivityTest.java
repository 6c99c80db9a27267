package com.lanrovan.app.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Installs a package whose APK is a file of the given length. */
    private void install(String packageName, String label, long size, boolean system) throws Exception {
        File apk = folder.newFile(packageName + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.lastUpdateTime = 1700000000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void listsInstalledUserAppsSortedByName() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        install("com.example.beta", "beta", 1536, false);
        install("com.example.alpha", "Alpha", 100, false);
        install("com.example.system", "Android System", 5000, true);
        MainActivity activity = start();

        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The app itself is installed too, and is listed last.
        assertEquals(3, list.getChildCount());
        assertEquals(activity.getString(R.string.app_name), text(list.getChildAt(2), R.id.nameTextView));
        View first = list.getChildAt(0), second = list.getChildAt(1);
        assertEquals("Alpha", text(first, R.id.nameTextView));
        assertEquals("100 B", text(first, R.id.sizeTextView));
        assertEquals("beta", text(second, R.id.nameTextView));
        assertEquals("1.5 KiB", text(second, R.id.sizeTextView));
        assertEquals("2023-11-14 22:13", text(second, R.id.descTextView));
        assertEquals(activity.getString(R.string.txt_apps_installed, 3), text(activity.getWindow().getDecorView(), R.id.textViewInfo));
    }
}
