/*
 * Robolectric tests that bind BCWallpaperService through its binder, capture the engine the
 * service hands back through a proxy connection, and drive it with visibility changes and pointer
 * events. Each test reads the last frame from the shadow canvas of the engine's surface and the
 * colour from its mBackgroundBitmap field. setUp must run before any attach, so the host sees the
 * default display as on. Every call into the engine is followed by idling the main looper, because
 * the wrapper posts its work there instead of running it inline.
 */
package com.nordatix.BongoCatLiveWallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.os.Binder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

/** Drives the wallpaper as the system does: bound, attached, shown and touched on a 720x1280 screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w720dp-h1280dp-mdpi", shadows = BCWallpaperServiceTest.PlainWallpaperManager.class)
public class BCWallpaperServiceTest {
    /** Robolectric's own shadow names an API 36 class; this empty one stands in its place. */
    @Implements(WallpaperManager.class)
    public static class PlainWallpaperManager {
    }

    private SharedPreferences prefs;
    /**
     * Engine wrapper captured from attachEngine; touches and visibility go through it as the
     * system would send them.
     */
    private IWallpaperEngine wrapper;
    /**
     * The service's own Engine behind the wrapper, read reflectively to reach its surface and
     * bitmap.
     */
    private WallpaperService.Engine engine;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Robolectric leaves the display's committed state unknown, which the host takes as off.
        DisplayInfo display = DisplayManagerGlobal.getInstance().getDisplayInfo(Display.DEFAULT_DISPLAY);
        display.committedState = Display.STATE_ON;
        // The edited info is handed back through the shadow's changeDisplay, so later lookups of
        // the default display see STATE_ON.
        ReflectionHelpers.callInstanceMethod(Shadow.extract(DisplayManagerGlobal.getInstance()), "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY), ClassParameter.from(DisplayInfo.class, display));
    }

    private void attach() throws Exception {
        attach(false, Display.DEFAULT_DISPLAY);
    }

    /**
     * Binds a fresh service, attaches one engine on the given display, captures it and makes it
     * visible; each call replaces wrapper and engine with the new pair. Preview true marks the
     * engine as a preview.
     */
    private void attach(boolean preview, int displayId) throws Exception {
        BCWallpaperService service = Robolectric.setupService(BCWallpaperService.class);
        IWallpaperService binder = IWallpaperService.Stub.asInterface(
                service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
        // Only two connection calls matter: attachEngine hands over the engine wrapper, and
        // asBinder must return a real binder. Every other call returns null.
        IWallpaperConnection connection = (IWallpaperConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IWallpaperConnection.class}, (proxy, method, args) -> {
                    if (method.getName().equals("attachEngine")) {
                        wrapper = (IWallpaperEngine) args[0];
                    }
                    return method.getName().equals("asBinder") ? new Binder() : null;
                });
        // 720 and 1280 are the requested surface size and match the mdpi qualifier, where one dp
        // is one pixel.
        binder.attach(connection, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, preview, 720, 1280,
                new Rect(), displayId, 1, null);
        // The attach is queued on the main looper; idling runs it, so attachEngine has fired and
        // wrapper is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        engine = ReflectionHelpers.getField(wrapper, "mEngine");
        wrapper.setVisibility(true);
        // Idling again lets the visibility change reach the engine, so the first assertion sees a
        // drawn frame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last bitmap drawn on the surface, as Robolectric describes it. */
    private String lastDrawn() {
        // The shadow surface keeps the canvas it handed out, and its description lists every draw
        // in order, so the last line is the most recent bitmap.
        Canvas canvas = ReflectionHelpers.getField(Shadow.extract(engine.getSurfaceHolder().getSurface()), "canvas");
        String[] lines = shadowOf(canvas).getDescription().split("\n");
        return lines[lines.length - 1];
    }

    private int background() {
        // Only the top-left pixel is compared, so this checks the fill colour, not the whole
        // bitmap.
        Bitmap bitmap = ReflectionHelpers.getField(engine, "mBackgroundBitmap");
        return bitmap.getPixel(0, 0);
    }

    private void touch(int action, float x) throws Exception {
        // A single-pointer event at y=640, the vertical middle of the screen; only x varies
        // between calls.
        wrapper.dispatchPointer(MotionEvent.obtain(0, 0, action, x, 640, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Centring gives (720-619)/2 = 50.5, expected as 50, and (1280-246)/2 = 517, so a change in
     * paw size or rounding fails every paw check.
     */
    private void assertPaw(String drawable) {
        // The 619x246 rectangle centred on the 720x1280 surface.
        assertEquals("Bitmap for resource:com.nordatix.BongoCatLiveWallpaper:drawable/" + drawable
                + " at (50,517) with height=246 and width=619", lastDrawn());
    }

    /**
     * The 720 width splits at 180 and 540: x=179 falls in the left zone and shows the right paw,
     * 180 through 539 is the middle with both paws up, 540 starts the right zone with the left
     * paw. Lifting returns to down, and with no saved colour the background is black.
     */
    @Test
    public void engineDrawsColourAndPawOfEachTouchZone() throws Exception {
        attach();
        assertEquals(Color.BLACK, background());
        assertPaw("down");
        touch(MotionEvent.ACTION_DOWN, 179);
        assertPaw("right");
        touch(MotionEvent.ACTION_MOVE, 180);
        assertPaw("up");
        touch(MotionEvent.ACTION_MOVE, 539);
        assertPaw("up");
        touch(MotionEvent.ACTION_MOVE, 540);
        assertPaw("left");
        touch(MotionEvent.ACTION_UP, 540);
        assertPaw("down");
    }

    @Test
    public void secondEngineOfAnotherSizeLeavesTheFirstAlone() throws Exception {
        attach();
        IWallpaperEngine home = wrapper;
        WallpaperService.Engine homeEngine = engine;
        // addDisplay returns the id of a new 360x640 display, so the second engine is a preview on
        // a smaller screen.
        attach(true, ShadowDisplayManager.addDisplay("w360dp-h640dp-mdpi"));
        // Restoring the first pair points touch() and assertPaw() back at the home engine, which
        // must still map x=179 to the left zone.
        wrapper = home;
        engine = homeEngine;
        touch(MotionEvent.ACTION_DOWN, 179);
        assertPaw("right");
    }

    @Test
    public void returnToVisibleReloadsColourAndInvertedPaws() throws Exception {
        // The colour is stored before attach, so the first visible pass already reads blue.
        prefs.edit().putInt("color", Color.BLUE).apply();
        attach();
        assertEquals(Color.BLUE, background());

        wrapper.setVisibility(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Changing both keys while hidden and then showing again proves the engine rereads them on
        // becoming visible, not only when created.
        prefs.edit().putInt("color", Color.RED).putBoolean("invert_paws", true).apply();
        wrapper.setVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.RED, background());
        // With invert_paws set, the resting paw is up instead of down and the zones swap: left
        // shows left, middle down, right shows right.
        assertPaw("up");
        touch(MotionEvent.ACTION_DOWN, 10);
        assertPaw("left");
        touch(MotionEvent.ACTION_DOWN, 360);
        assertPaw("down");
        touch(MotionEvent.ACTION_DOWN, 700);
        assertPaw("right");
    }
}
