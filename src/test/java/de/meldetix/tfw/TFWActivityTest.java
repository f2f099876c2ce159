/*
 * Robolectric tests for TFWActivity that build the activity through its lifecycle, take the
 * WebViewClient it installed on its WebView, and call that client's callbacks directly to imitate
 * page loads and errors. A page start should show the tiled loading screen with the spinning sun
 * and turn off both browser buttons. A page finish should hide the screen and enable the buttons
 * from the WebView's history. A load error should open a dialog that either reloads the base URL
 * or only restores the buttons. The shadow WebView's history is filled by hand, since no real
 * navigation happens.
 */
package de.meldetix.tfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.webkit.WebViewClient;

import de.meldetix.tfw.helper.DisplaySizeHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TFWActivityTest {

    TFWActivity activity;
    WebViewClient client;
    String url_base;
    static final String ZWEI = "https://tfw.example.org/zwei";

    /**
     * Runs before each test, so every test gets a fresh activity, client and base URL.
     */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(TFWActivity.class).setup().get();
        client = shadowOf(activity.webVi_tfw).getWebViewClient();
        url_base = activity.getString(R.string.url_base);
    }

    @Test
    public void startLoadsUrlBaseWithJavaScriptAndOwnUserAgent() {
        // The application Robolectric made must be ApplicationContext, so its static context is
        // set before the activity runs.
        assertTrue(RuntimeEnvironment.getApplication() instanceof ApplicationContext);
        assertEquals(url_base, shadowOf(activity.webVi_tfw).getLastLoadedUrl());
        assertTrue(activity.webVi_tfw_setting.getJavaScriptEnabled());
        assertEquals("Native_Android;" + Build.MANUFACTURER + ";" + Build.DEVICE + ";"
                + Build.VERSION.RELEASE + ";" + Build.VERSION.SDK_INT + ";",
                activity.webVi_tfw_setting.getUserAgentString());
    }

    @Test
    public void loadingScreenCoversDisplayWhileAPageLoads() {
        Drawable tile = activity.getDrawable(R.mipmap.loader_bg);
        // Tiles are counted by rounding up, so the grid covers the whole display; for example, a
        // width of 1080 with 256-wide tiles gives ceil(4.22) = 5 columns.
        int columns = (int) Math.ceil(DisplaySizeHelper.getInstance().getWidth() / (double) tile.getIntrinsicWidth());
        int rows = (int) Math.ceil(DisplaySizeHelper.getInstance().getHeight() / (double) tile.getIntrinsicHeight());
        // With more than one row and column, the last tile's margins differ from the first tile's,
        // so the check below tells them apart.
        assertTrue(columns > 1 && rows > 1);
        FrameLayout screen = activity.loadingscreen;
        // The loading screen holds one child per tile, then the sun and the house, so those two
        // come last and are drawn over the tiles.
        assertEquals(columns * rows + 2, screen.getChildCount());
        // Tiles are added row by row, so the last one sits at column columns-1 and row rows-1,
        // offset by whole tile sizes.
        FrameLayout.LayoutParams last = (FrameLayout.LayoutParams) screen.getChildAt(columns * rows - 1).getLayoutParams();
        assertEquals((columns - 1) * tile.getIntrinsicWidth(), last.leftMargin);
        assertEquals((rows - 1) * tile.getIntrinsicHeight(), last.topMargin);
        assertSame(activity.sun, screen.getChildAt(columns * rows));
        assertSame(activity.house, screen.getChildAt(columns * rows + 1));
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) activity.sun.getLayoutParams()).gravity);
        assertEquals(Gravity.CENTER, ((FrameLayout.LayoutParams) activity.house.getLayoutParams()).gravity);

        client.onPageStarted(activity.webVi_tfw, ZWEI, null);
        assertEquals(View.VISIBLE, screen.getVisibility());
        assertSame(activity.rotate, activity.sun.getAnimation());
        assertButton(activity.btn_browser_zurueck, false);
        assertButton(activity.btn_browser_vor, false);

        // The history is filled before the finish callback, because the buttons are read from the
        // history at that point: with ZWEI as the newest entry, back is enabled and forward is
        // not.
        twoPagesInHistory();
        client.onPageFinished(activity.webVi_tfw, ZWEI);
        assertEquals(View.INVISIBLE, screen.getVisibility());
        assertNull(activity.sun.getAnimation());
        assertButton(activity.btn_browser_zurueck, true);
        assertButton(activity.btn_browser_vor, false);
    }

    @Test
    public void backAndForwardButtonsWalkTheHistory() {
        twoPagesInHistory();
        activity.btn_browser_zurueck.performClick();
        assertEquals(url_base, activity.webVi_tfw.getUrl());
        activity.btn_browser_vor.performClick();
        assertEquals(ZWEI, activity.webVi_tfw.getUrl());
    }

    @Test
    public void errorDialogRetriesUrlBaseOrRestoresTheButtons() {
        twoPagesInHistory();
        activity.webVi_tfw.loadUrl(ZWEI);
        client.onPageStarted(activity.webVi_tfw, ZWEI, null);
        client.onReceivedError(activity.webVi_tfw, WebViewClient.ERROR_CONNECT, "", ZWEI);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hoopla!", shadowOf(dialog).getTitle());
        // The negative button should only hide the loading screen and restore the buttons; the
        // last loaded URL stays ZWEI, so nothing is reloaded.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work queued on the main looper before the checks below read the views.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.loadingscreen.getVisibility());
        assertButton(activity.btn_browser_zurueck, true);
        assertButton(activity.btn_browser_vor, false);
        assertEquals(ZWEI, shadowOf(activity.webVi_tfw).getLastLoadedUrl());

        client.onReceivedError(activity.webVi_tfw, WebViewClient.ERROR_CONNECT, "", ZWEI);
        // The positive button should reload the base URL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(url_base, shadowOf(activity.webVi_tfw).getLastLoadedUrl());
    }

    /** The host's history after the start page and one link from it. */
    private void twoPagesInHistory() {
        shadowOf(activity.webVi_tfw).pushEntryToHistory(url_base);
        shadowOf(activity.webVi_tfw).pushEntryToHistory(ZWEI);
    }

    /**
     * A disabled button must also be drawn at half opacity, and an enabled one at full opacity.
     */
    private static void assertButton(View button, boolean enabled) {
        assertEquals(enabled, button.isEnabled());
        assertEquals(enabled ? 1.0f : 0.5f, button.getAlpha(), 0.0f);
    }
}
