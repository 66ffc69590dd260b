/*
 * Robolectric checks of SimpleSDK's small device helpers, run against a plain Activity that acts
 * as the game. setUp calls SimpleSDK.init before every test. Each test drives one helper and reads
 * the result back through Robolectric shadows, idling the main looper where the helper queues its
 * work.
 */
package com.zenlalia.simplesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SimpleSDKTest {

    private Activity game;

    @Before
    public void setUp() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleSDK.init(game, "wx0123456789", "secret");
    }

    @Test
    public void runsAsTheGamesPackage() {
        // The test build runs under the game's package, which is also the package of the WeChat
        // entry activities.
        assertEquals("com.cyvono.game.bengda", game.getPackageName());
    }

    @Test
    public void weChatInstalledOnceItsPackageIs() throws Exception {
        // No com.tencent.mm package exists at first; an unsigned install is already enough for
        // isWxAppInstall to turn true.
        assertFalse(SimpleSDK.isWxAppInstall());
        TestSupport.installWeChat(false);
        assertTrue(SimpleSDK.isWxAppInstall());
    }

    @Test
    public void copyThenPaste() {
        // Copying the empty string leaves nothing that paste hands back, so paste gives null
        // rather than "".
        SimpleSDK.copyToClipboard(game, "");
        assertNull(SimpleSDK.pasteFromClipboard(game));

        SimpleSDK.copyToClipboard(game, "room 1024");
        assertEquals("room 1024", SimpleSDK.pasteFromClipboard(game));
    }

    @Test
    public void showToastShowsItsText() {
        SimpleSDK.showToast("hello");
        // The toast is read only after the main looper has run what showToast queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressShowsClosesAndCancels() {
        SimpleSDK.showProgress(game, "Loading", null);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Loading", shadowOf(dialog).getTitle());
        SimpleSDK.closeProgress();
        // closeProgress dismisses the dialog that showProgress opened last.
        assertFalse(dialog.isShowing());

        boolean[] cancelled = {false};
        SimpleSDK.showProgress(game, "Loading", d -> cancelled[0] = true);
        // A back press cancels the dialog; the listener given to showProgress runs once the looper
        // has processed that cancel.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void deviceIdIsAndroidId() {
        // The value written to Robolectric's settings store must come back unchanged from
        // getDeviceID.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        assertEquals("0123456789abcdef", SimpleSDK.getDeviceID(game));
    }
}
