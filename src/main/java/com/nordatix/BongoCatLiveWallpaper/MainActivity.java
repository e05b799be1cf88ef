/*
 * Shows the app's settings screen with a toolbar, a banner ad and a button that opens an email app
 * to contact the developer. The nested settings fragment connects four preferences. Preview opens
 * the system live-wallpaper screen for the wallpaper service, and share sends a text message. Rate
 * opens the store page, falling back to the web page. Color lets the user pick one of twenty
 * swatches and stores the chosen color under the "color" key. The wallpaper engine reads that key
 * from the default shared preferences when it becomes visible or its surface changes, so the
 * activity and the wallpaper share no state except that key.
 */
package com.nordatix.BongoCatLiveWallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;

import petrov.kristiyan.colorpicker.ColorPicker;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Puts the settings fragment into the container with id include.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.include, new SettingsFragment())
                .commit();

        // Initialize the Google Mobile Ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        /*
        Make emails work through fab
        */
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps. The chooser
                // lets the user pick an app each time.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO,Uri.fromParts(
                        "mailto",
                        "contact@wallpaper.example",
                        null));
                startActivity(Intent.createChooser(emailIntent, "Send email..."));
            }
        });

        /*
        Add loadAd to our adView
         */
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown.
        return false;
    }

    /* Settings screen with the preview, share, rate and color options. */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The keys "preview", "share", "rate" and "color" must exist in this XML. Each result
            // is used without a null check, so a missing key throws a NullPointerException here.
            setPreferencesFromResource(R.xml.preferences, rootKey);

            Preference previewButton = findPreference("preview");
            previewButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                    // The component uses the service class's Java package as the app package, so
                    // it only matches when the application ID equals that package.
                    String packageName = BCWallpaperService.class.getPackage().getName();
                    String serviceName = BCWallpaperService.class.getCanonicalName();
                    intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                            new ComponentName(packageName, serviceName));
                    startActivity(intent);
                    return true;
                }
            });

            Preference shareButton = findPreference("share");
            shareButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The subject and body come from string resources and are sent as a text/html
                    // share.
                    shareIntent.setType("text/html");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_subject));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                    try {
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_header)));
                    }
                    catch (android.content.ActivityNotFoundException ex) {
                        // This runs when no app can handle the chooser, so the user sees a short
                        // message instead of a crash.
                        Toast.makeText(getActivity(), "Error: Couldn't share.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });

            Preference rateButton = findPreference("rate");
            rateButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    try {
                        // The store app's market scheme is tried first. If no app handles it,
                        // startActivity throws ActivityNotFoundException and the same details page
                        // opens by HTTPS, where that second call has no handler of its own.
                        Intent rateIntent = rateIntentForUrl("market://details");
                        startActivity(rateIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent rateIntent = rateIntentForUrl( "https://play.google.com/store/apps/details");
                        startActivity(rateIntent);
                    }

                    return true;
                }
            });

            // The key matches the one BCWallpaperService reads in setPreferences, so the chosen
            // color becomes the wallpaper background.
            Preference colorPicker = findPreference("color");
            colorPicker.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    ColorPicker picker = new ColorPicker(getActivity());

                    ArrayList<String> colorList = new ArrayList<String>();
                    colorList.add("#000000");// Black
                    colorList.add("#DD2C00");// Deep Orange
                    colorList.add("#FF6F00");// Orange
                    colorList.add("#1B5E20");// Dark green
                    colorList.add("#0D47A1");// Dark blue
                    colorList.add("#455A64");// Blue grey
                    colorList.add("#D84315");// Dark deep orange
                    colorList.add("#FFB300");// Dark orange
                    colorList.add("#388E3C");// Default green
                    colorList.add("#1565C0");// Default blue
                    colorList.add("#90A4AE");// Default blue grey
                    colorList.add("#FF5722");// Default deep orange
                    colorList.add("#FFCA28");// default orange
                    colorList.add("#4CAF50");// Light green
                    colorList.add("#2196F3");// Light blue
                    colorList.add("#FFFFFF");// White
                    colorList.add("#FFAB91");// Light deep orange
                    colorList.add("#FFE082");// Light orange
                    colorList.add("#A5D6A7");// Medium green
                    colorList.add("#90CAF9");// Medium blue

                    picker.setOnFastChooseColorListener(new ColorPicker.OnFastChooseColorListener() {
                        @Override
                        public void setOnFastChooseColorListener(int position, int color) {
                            // Position is the swatch index from zero to nineteen, logged for
                            // debugging only. The stored value is the color int.
                            Log.d("enyem", ""+position);
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
                            editor.putInt("color", color);
                            // apply writes in the background, and the wallpaper picks up the value
                            // on its next visibility or surface change, not at once.
                            editor.apply();
                        }

                        @Override
                        public void onCancel() {
                            // Do nothing
                        }
                    })
                    .setColors(colorList)
                    .setColumns(5)
                    .show();

                    return true;
                }
            });

        }

        private static Intent rateIntentForUrl(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", url, BCWallpaperService.class.getPackage().getName())));
            // NO_HISTORY keeps the store page off the back stack once the user leaves it, and
            // MULTIPLE_TASK with the per-version flag below opens it apart from this app's task.
            int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // NEW_DOCUMENT replaces CLEAR_WHEN_TASK_RESET from API 21 on.
                flags |= Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
            } else {
                //noinspection deprecation
                flags |= Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
            }
            intent.addFlags(flags);
            return intent;
        }
    }
}
