/*
 * Lists installed packages as cards, leaving out system packages unless the menu toggle is on, and
 * shows how many are listed. Ticking cards shows an uninstall button with the ticked count.
 * Pressing it walks the ticked names one at a time through the system delete screen: each result
 * callback starts the next, and once none are left the list is rebuilt and a loaded interstitial
 * is shown. The menu also filters by search text, rebuilds the list when system apps are toggled,
 * and opens store pages or a rating dialog.
 */
package com.lanrovan.app.uninstaller;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "TAG";

    private RecyclerView recyclerView;
    private TextView textView;
    private AppAdapter adapter;

    private Button btnUninstall;
    private ArrayList<String> checkedPackages;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Request code that onActivityResult matches to move on to the next package.
     */
    private int CODE_INTENT_UNINSTALL = 2;

    /**
     * Read by updateInterface on each rebuild; flipped by the system-apps menu item.
     */
    private boolean showSystemApps = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        textView = findViewById(R.id.textViewInfo);
        btnUninstall = findViewById(R.id.btnUninstall);
        recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        updateInterface();

        btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doUninstall();
            }
        });

        // Loaded once per creation; showAdvertising shows it only if the load has finished.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_interstitial1));
        mInterstitialAd.loadAd(AdReqBuilder.get());

        mAdView = findViewById(R.id.adView);
        // The banner is made visible only after an ad has loaded.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                super.onAdLoaded();
            }
        });
        mAdView.loadAd(AdReqBuilder.get());

    }

    /**
     * Rebuilds the whole list from the package manager on each call, giving a fresh adapter, so
     * earlier ticks, sort order and search filter are dropped.
     */
    private void updateInterface() {
        PackageManager manager = this.getPackageManager();

        List<AppItem> appItems = new ArrayList<>();

        //all packages install in local
        for (PackageInfo pinfo: manager.getInstalledPackages(PackageManager.GET_META_DATA)) {
            final ApplicationInfo app = pinfo.applicationInfo;

            AppItem item = new AppItem();
            item.setAppName(app.loadLabel(manager).toString());
            item.setAppIcon(app.loadIcon(manager));
            item.setPackageName(app.packageName);
            item.setChecked(false);
            // Size is the length of the APK file at publicSourceDir alone.
            item.setSize((new File(app.publicSourceDir)).length());
            item.setDescText(DateFormat.format("yyyy-MM-dd kk:mm", new Date(pinfo.lastUpdateTime)).toString());
            // System packages are flagged and, while hidden, skipped before being added, so the
            // count text excludes them.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                item.setSystemApp(true);
                if (!showSystemApps) {
                    continue;
                }
            }
            appItems.add(item);
        }

        adapter = new AppAdapter(appItems);
        adapter.setOnRowListener(new OnRowListener() {
            @Override
            public void onStateChanged(int count) {
                // Only 1 and 0 change visibility: reaching 2 from 0 passes through 1, so other
                // counts keep the button as it is.
                if (count == 1) {
                    btnUninstall.setVisibility(View.VISIBLE);
                } else if (count == 0){
                    btnUninstall.setVisibility(View.GONE);
                }

                // Label uses the ticked list's size, for example 3 after three boxes are ticked.
                btnUninstall.setText(getResources().getString(
                        R.string.btn_uninstall,
                        adapter.getCheckedPackages().size()));
            }

            @Override
            public void onItemClicked(String packageName) {
                // Opens this package's settings page, or the general app list when no activity
                // handles the detail screen.
                try {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                    startActivity(intent);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        // A new adapter starts with nothing ticked, so the button is hidden.
        btnUninstall.setVisibility(View.GONE);
        // Count covers only listed packages, which means no system ones while they are hidden.
        textView.setText(getResources().getString(R.string.txt_apps_installed, appItems.size()));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem starItem = menu.findItem(R.id.action_star);
        MenuItem moreApps = menu.findItem(R.id.action_more_apps);
        MenuItem systemAppsItem = menu.findItem(R.id.action_show_system_apps);
        // Used as the publisher query in both store search links.
        final String devName = getResources().getString(R.string.dev_name);

        moreApps.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                try {
                    // Tries the market scheme first and falls back to the web store page when no
                    // app handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://search?q=pub:" + devName )));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/search?q=pub:" + devName )));
                }
                return false;
            }
        });

        starItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                showRateDialog();
                return false;
            }
        });

        // Each keystroke filters, and submitting also collapses the search view before applying
        // the final text.
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (!searchView.isIconified()) {
                    searchView.setIconified(true);
                }
                searchItem.collapseActionView();
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return false;
            }
        });

        // Toggles the flag, swaps the title to the opposite action, and then rebuilds the list
        // with the new setting.
        systemAppsItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (showSystemApps) {
                    showSystemApps = false;
                    menuItem.setTitle(getResources().getString(R.string.menu_show_system_apps));
                } else {
                    showSystemApps = true;
                    menuItem.setTitle(getResources().getString(R.string.menu_hide_system_apps));
                }

                updateInterface();

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);

    }

    private void doUninstall() {
        // Takes the adapter's own list, which uninstallNext empties from the front.
        checkedPackages = this.adapter.getCheckedPackages();
        uninstallNext();
    }

    private void showAdvertising() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } 
    }

    private void uninstallNext() {

        // With no names left, rebuilds the list so removed apps drop out, then shows the
        // interstitial. Pressing the button with nothing ticked comes straight here.
        if (checkedPackages.size() == 0) {
            updateInterface();
            showAdvertising();

        } else {
            // The head is removed before launching, so each package is offered once: [a, b]
            // launches a, leaving [b]; the next result launches b; the one after that finds the
            // list empty.
            String packageName = checkedPackages.get(0);
            checkedPackages.remove(0);

            Uri packageURI = Uri.parse("package:" + packageName);
            Intent uninstallIntent =
                    new Intent(Intent.ACTION_DELETE, packageURI);
            startActivityForResult(uninstallIntent, CODE_INTENT_UNINSTALL);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Continues whatever resultCode says, so a cancelled prompt still moves on to the next
        // package.
        if (requestCode == CODE_INTENT_UNINSTALL) {
            uninstallNext();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The positive button opens this app's store page by its own package name, with a web
     * fallback, and the negative button just closes the dialog.
     */
    private void showRateDialog() {
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(R.string.dialog_rate_title)
                .setMessage(R.string.dialog_rate_text)
                .setPositiveButton(R.string.dialog_button_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String packageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + packageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="
                                            + packageName)));
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_button_no, null)
                .setIcon(R.drawable.ic_baseline_star_24)
                .show();
    }

}
