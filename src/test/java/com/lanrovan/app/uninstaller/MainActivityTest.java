/*
 * Drives MainActivity under Robolectric against a shadow package manager. Each test installs fake
 * packages whose APKs are temporary files of a chosen length, starts the activity, then acts
 * through row views, menu items, dialogs and activity results. It checks the rows, the info text,
 * the uninstall button and the intents started. The helpers read the activity field that start
 * sets, so start must run first. After each action idle drains the main looper so posted work
 * lands before the asserts. handleOnly lets only chosen intents resolve, which is how the tests
 * reach each fallback branch.
 */
package com.lanrovan.app.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Taken from the shared application, so packages installed here are seen by the activity built
     * later.
     */
    private final PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
    private MainActivity activity;

    /** Installs a package whose APK is a file of the given length. */
    private void install(String name, String label, long size, boolean system) throws Exception {
        // The file is sized with setLength rather than written; the tests expect a row's size to
        // equal this length.
        File apk = folder.newFile(name + ".apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(size);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // A fixed update time; the first test sets the default zone to UTC so its formatted form
        // is the same on every machine.
        info.lastUpdateTime = 1700000000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        // FLAG_SYSTEM marks a system app, which the tests expect hidden until the menu shows
        // system apps.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(packageManager).installPackage(info);
    }

    private void start() {
        // setup runs the activity through create, start and resume, so the list is built before
        // idle runs anything it posted.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void idle() {
        // Runs each task queued on the paused main looper; without it, posted updates such as
        // filter results would not yet show.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From here on only registered intents, as this one now is, find an activity. */
    private void handleOnly(Intent intent) {
        // A minimal resolve entry naming a handler activity, so this one intent resolves.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.handler";
        info.activityInfo.name = "Handler";
        shadowOf(packageManager).addResolveInfoForIntent(intent, info);
        // With activity checks on, starting an intent that resolves to nothing fails, which pushes
        // the activity onto its fallback path.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    private View card(int position) {
        // getChildAt counts laid-out children, so positions match adapter positions only while the
        // whole short list fits with no scrolling.
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(position);
    }

    private AppAdapter adapter() {
        return (AppAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter();
    }

    private int cards() {
        return adapter().getItemCount();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void tick(int position) {
        // Clicking toggles the box, so ticking the same row twice unticks it.
        card(position).findViewById(R.id.removeCheckBox).performClick();
        idle();
    }

    private Button button() {
        return activity.findViewById(R.id.btnUninstall);
    }

    private Menu menu() {
        // The options menu lives on the toolbar found by appcompat's action_bar id.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private void clickMenu(int id) {
        // Dispatches as a tap would, reaching the activity's menu item handler.
        menu().performIdentifierAction(id, 0);
        idle();
    }

    private void search(String query, boolean submit) {
        // The item is expanded first so its SearchView is live; submit true also fires the submit
        // callback.
        menu().findItem(R.id.action_search).expandActionView();
        SearchView searchView = (SearchView) menu().findItem(R.id.action_search).getActionView();
        searchView.setQuery(query, submit);
        idle();
    }

    private Intent nextStarted() {
        // Removes and returns the next recorded started intent, or null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsInstalledUserAppsSortedByName() throws Exception {
        // UTC fixes the zone so the update time in the description formats the same everywhere.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        install("com.example.beta", "beta", 1536, false);
        install("com.example.alpha", "Alpha", 100, false);
        // A system app, to show it is left out by default: the three cards are Alpha, beta and the
        // app itself.
        install("com.example.system", "Android System", 5000, true);
        start();

        // The app itself is installed too, and is listed last.
        assertEquals(3, cards());
        // Alpha comes before beta despite the capital, and 1536 bytes shows as "1.5 KiB".
        assertEquals("Alpha", text(card(0), R.id.nameTextView));
        assertEquals("100 B", text(card(0), R.id.sizeTextView));
        assertEquals("beta", text(card(1), R.id.nameTextView));
        assertEquals("1.5 KiB", text(card(1), R.id.sizeTextView));
        assertEquals("2023-11-14 22:13", text(card(1), R.id.descTextView));
        assertEquals(activity.getString(R.string.app_name), text(card(2), R.id.nameTextView));
        // The info text counts the listed rows, here 3.
        assertEquals(activity.getString(R.string.txt_apps_installed, 3), text(activity.getWindow().getDecorView(), R.id.textViewInfo));
    }

    @Test
    public void tickingShowsAndCountsTheUninstallButton() throws Exception {
        install("com.example.alpha", "Alpha", 1, false);
        install("com.example.beta", "Beta", 1, false);
        start();
        // Ticks 0 and 1, then unticks both; the label counts the ticks, and at zero the button is
        // gone.
        tick(0);
        assertEquals(View.VISIBLE, button().getVisibility());
        assertEquals(activity.getString(R.string.btn_uninstall, 1), button().getText().toString());
        tick(1);
        assertEquals(activity.getString(R.string.btn_uninstall, 2), button().getText().toString());
        tick(0);
        tick(1);
        assertEquals(View.GONE, button().getVisibility());
    }

    @Test
    public void uninstallsTickedAppsOneAfterAnother() throws Exception {
        install("com.example.alpha", "Alpha", 1, false);
        install("com.example.beta", "Beta", 1, false);
        install("com.example.gamma", "Gamma", 1, false);
        start();
        tick(0);
        tick(1);
        // One tap is expected to queue both ticked apps and send delete requests one at a time,
        // each only after the previous result.
        button().performClick();
        for (String name : new String[] {"com.example.alpha", "com.example.beta"}) {
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
            assertEquals(Uri.parse("package:" + name), request.intent.getData());
            // Every delete request uses code 2, so results for other codes, like the 1 below, are
            // ignored.
            assertEquals(2, request.requestCode);
            // A result for another request leaves the queue where it is.
            activity.onActivityResult(1, Activity.RESULT_OK, null);
            // No new request was started, so the queue did not advance on the foreign result.
            assertNull(shadowOf(activity).getNextStartedActivityForResult());
            // The package is removed before its result arrives, so the refreshed list no longer
            // holds it.
            shadowOf(packageManager).deletePackage(name);
            // Returns the result under this request's code; that starts the next delete, or after
            // the last one refreshes the list.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
            idle();
        }
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Two cards remain, Gamma and the app itself, with Gamma unticked, the count at 2 and no
        // button, since the ticks went with the removed apps.
        assertEquals(2, cards());
        assertEquals("Gamma", text(card(0), R.id.nameTextView));
        assertFalse(((CheckBox) card(0).findViewById(R.id.removeCheckBox)).isChecked());
        assertEquals(activity.getString(R.string.txt_apps_installed, 2), text(activity.getWindow().getDecorView(), R.id.textViewInfo));
        assertEquals(View.GONE, button().getVisibility());
    }

    @Test
    public void tappingACardOpensItsSettingsPage() throws Exception {
        install("com.example.alpha", "Alpha", 1, false);
        start();
        // By default a tap opens the package's details page; once only the manage-applications
        // intent resolves, the tap falls back to that list screen.
        card(0).performClick();
        Intent intent = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:com.example.alpha"), intent.getData());

        handleOnly(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        card(0).performClick();
        assertEquals(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void searchFiltersByNameAndSubmitCollapses() throws Exception {
        install("com.example.alpha", "Alpha", 1, false);
        install("com.example.beta", "Beta", 1, false);
        install("com.example.gamma", "Gamma", 1, false);
        start();
        // Matching ignores case: "BET" finds Beta.
        search("BET", false);
        assertEquals(1, cards());
        assertEquals("Beta", text(card(0), R.id.nameTextView));
        search("", false);
        // An empty query restores all 4 rows: three installed apps plus this app.
        assertEquals(4, cards());
        search("gam", true);
        // Submitting collapses the search item but keeps the filter applied.
        assertFalse(menu().findItem(R.id.action_search).isActionViewExpanded());
        assertEquals(1, cards());
        assertEquals("Gamma", text(card(0), R.id.nameTextView));
        // Android filters on its own thread: that part alone must leave the shown rows as they are.
        Filter filter = adapter().getFilter();
        // Reflection runs only the worker-side step, with no publish step, to check that it leaves
        // the adapter's shown list untouched.
        Method performFiltering = filter.getClass().getDeclaredMethod("performFiltering", CharSequence.class);
        performFiltering.setAccessible(true);
        performFiltering.invoke(filter, "");
        assertEquals(1, cards());
    }

    @Test
    public void menuShowsAndHidesSystemApps() throws Exception {
        install("com.example.alpha", "Alpha", 1, false);
        install("com.example.system", "Android System", 1, true);
        start();
        assertEquals(2, cards());
        // The same item toggles; its title swaps between the show and hide strings.
        clickMenu(R.id.action_show_system_apps);
        assertEquals(3, cards());
        assertEquals("Android System", text(card(1), R.id.nameTextView));
        // Only the system row shows the system label.
        assertEquals(View.VISIBLE, card(1).findViewById(R.id.systemAppTextView).getVisibility());
        assertEquals(View.GONE, card(0).findViewById(R.id.systemAppTextView).getVisibility());
        assertEquals(activity.getString(R.string.menu_hide_system_apps), menu().findItem(R.id.action_show_system_apps).getTitle().toString());
        clickMenu(R.id.action_show_system_apps);
        assertEquals(2, cards());
        assertEquals(activity.getString(R.string.menu_show_system_apps), menu().findItem(R.id.action_show_system_apps).getTitle().toString());
    }

    @Test
    public void rateDialogOpensTheStorePage() {
        start();
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.lanrovan.app.uninstaller");
        // The first pass expects the store-scheme link. handleOnly then lets only the web link
        // resolve, so the second pass expects the web fallback.
        for (Uri expected : new Uri[] {Uri.parse("market://details?id=com.lanrovan.app.uninstaller"), web}) {
            clickMenu(R.id.action_star);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.dialog_rate_text), text(dialog.getWindow().getDecorView(), android.R.id.message));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(expected, nextStarted().getData());
            handleOnly(new Intent(Intent.ACTION_VIEW, web));
        }
        clickMenu(R.id.action_star);
        // button2 is the dialog's negative button; tapping it dismisses the dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void moreAppsOpensTheDeveloperSearch() {
        start();
        // The developer name comes from resources. First the store scheme is expected, then the
        // web search once only that resolves.
        String query = "?q=pub:" + activity.getString(R.string.dev_name);
        clickMenu(R.id.action_more_apps);
        assertEquals(Uri.parse("market://search" + query), nextStarted().getData());
        Uri web = Uri.parse("https://play.google.com/store/search" + query);
        handleOnly(new Intent(Intent.ACTION_VIEW, web));
        clickMenu(R.id.action_more_apps);
        assertEquals(web, nextStarted().getData());
    }

    @Test
    public void bannerShowsOnceLoaded() {
        start();
        // Expects the banner visible right after start, once its ad has loaded.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void searchKeepsTicksAndSystemLabelsOnTheirApps() throws Exception {
        // A system app named to sort first, so after system apps are shown it is row 0 and takes
        // the tick.
        install("com.example.aardvark", "Aardvark", 1, true);
        install("com.example.beta", "Beta", 1, false);
        start();
        clickMenu(R.id.action_show_system_apps);
        tick(0);
        search("beta", false);
        // While the list is filtered to Beta, Beta has no system label and the hidden Aardvark
        // tick still shows the button.
        assertEquals(View.GONE, card(0).findViewById(R.id.systemAppTextView).getVisibility());
        assertEquals(View.VISIBLE, button().getVisibility());
        search("", false);
        assertEquals(activity.getString(R.string.btn_uninstall, 1), button().getText().toString());
        // Clearing the query keeps the count at 1 and Aardvark checked, so ticks and flags follow
        // the app rather than the row position.
        assertEquals(Collections.singletonList("com.example.aardvark"), adapter().getCheckedPackages());
    }
}
