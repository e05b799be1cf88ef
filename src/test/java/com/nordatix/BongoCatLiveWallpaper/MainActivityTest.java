/*
 * Robolectric tests that build MainActivity to its resumed state and check the settings fragment,
 * the email button, the ad view and what each preference starts. Started intents are read back
 * from the shadow activity instead of being launched, so click() returns whatever the last
 * performClick sent. Turning on checkActivities makes startActivity throw when no activity
 * resolves an intent, which lets the share and rate tests reach their fallback paths. The colour
 * and switch tests read SharedPreferences directly to see what the settings stored.
 */
package com.nordatix.BongoCatLiveWallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.ViewGroup;
import android.widget.GridLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceScreen;

import com.google.android.gms.ads.AdRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    /**
     * Settings fragment hosted in the include container; its preferences are found by key.
     */
    private MainActivity.SettingsFragment fragment;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // setup() runs create, start, post-create, resume and visible, so the fragment is attached
        // and its preferences inflated before any test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        fragment = (MainActivity.SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.include);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Returns the intent the click started and consumes it, or null when nothing was started.
     */
    private Intent click(String key) {
        fragment.findPreference(key).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsScreenStarts() {
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Order matters: each index must hold the same key the screen lays out there.
        String[] keys = {"preview", "color", "invert_paws", "share", "rate"};
        assertEquals(keys.length, screen.getPreferenceCount());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], screen.getPreference(i).getKey());
        }
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        // The stub AdView keeps the loaded request as its tag, so a tag of this type proves loadAd
        // was called.
        assertTrue(activity.findViewById(R.id.adView).getTag() instanceof AdRequest);
        // Returning false means the activity shows no options menu.
        assertFalse(activity.onCreateOptionsMenu(toolbar.getMenu()));
    }

    @Test
    public void fabOpensEmailChooser() {
        activity.findViewById(R.id.fab).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Send email...", chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the intent it would offer in EXTRA_INTENT; the address must be the
        // mailto URI's scheme-specific part.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("contact@wallpaper.example", email.getData().getSchemeSpecificPart());
    }

    @Test
    public void previewOpensPickerOnThisWallpaper() throws Exception {
        Intent intent = click("preview");
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        // The picker intent names this app's wallpaper service as the component to preview.
        ComponentName component = intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(new ComponentName(activity, BCWallpaperService.class), component);

        // The system picker finds the component as a wallpaper service and reads its description.
        List<ResolveInfo> services = activity.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        // Exactly one service must answer the wallpaper interface, and it must require
        // BIND_WALLPAPER, which the system demands of wallpaper services.
        assertEquals(1, services.size());
        assertEquals(component.getClassName(), services.get(0).serviceInfo.name);
        assertEquals(android.Manifest.permission.BIND_WALLPAPER, services.get(0).serviceInfo.permission);
        // Building WallpaperInfo parses the service's wallpaper meta-data; its settings activity
        // must be MainActivity so the picker's settings button opens this screen.
        WallpaperInfo info = new WallpaperInfo(activity, services.get(0));
        assertEquals(MainActivity.class.getName(), info.getSettingsActivity());
    }

    @Test
    public void shareOpensChooserOrToasts() {
        Intent chooser = click("share");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(R.string.share_header), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/html", share.getType());
        assertEquals(activity.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // From here an unresolved intent makes startActivity throw, as on a device with no share
        // target.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // No intent is recorded, and the error toast shows instead of a crash.
        assertNull(click("share"));
        assertEquals("Error: Couldn't share.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateOpensStoreOrWebPage() {
        // Only these three flags are checked, masked out of whatever else the intent carries.
        int flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT;
        // Without activity checks every intent counts as started, so the market link is what is
        // tried first.
        Intent market = click("rate");
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.nordatix.BongoCatLiveWallpaper", market.getDataString());
        assertEquals(flags, market.getFlags() & flags);

        // Only the web URL gets a resolving activity, so with checks on the market intent fails
        // and the code falls back to this page with the same flags.
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.nordatix.BongoCatLiveWallpaper"));
        ResolveInfo browser = new ResolveInfo();
        // A ResolveInfo needs an activityInfo with package and class names to stand for a
        // resolving activity.
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent fallback = click("rate");
        assertEquals(web.getData(), fallback.getData());
        assertEquals(flags, fallback.getFlags() & flags);
    }

    @Test
    public void colorPickerStoresTappedColour() {
        fragment.findPreference("color").performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        GridLayout grid = (GridLayout) shadowOf(dialog).getView();
        // The picker is shown with 20 colours in 5 columns.
        assertEquals(20, grid.getChildCount());
        assertEquals(5, grid.getColumnCount());
        dialog.cancel();
        assertFalse(dialog.isShowing());
        // Cancelling must store nothing, not even a default colour.
        assertFalse(prefs.contains("color"));

        fragment.findPreference("color").performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((ViewGroup) shadowOf(dialog).getView()).getChildAt(3).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Color.parseColor("#1B5E20"), prefs.getInt("color", 0));
    }

    @Test
    public void invertPawsSwitchStoresBoolean() {
        // With true as the fallback this passes only if false is actually stored, so the switch's
        // default is persisted before any click.
        assertFalse(prefs.getBoolean("invert_paws", true));
        // One click toggles the switch and persists true.
        fragment.findPreference("invert_paws").performClick();
        assertTrue(prefs.getBoolean("invert_paws", false));
    }
}
