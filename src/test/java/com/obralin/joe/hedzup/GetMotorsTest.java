/*
 * Robolectric tests of the Get Motors browser. They cover opening it from the main screen only
 * with a network, the storage permission gating the catalog download, tapping an engine to
 * download and play it, pressing Install, purchase results, an empty download root and the up
 * button. Host drives the main looper, the background tasks and MotorRunner throughout, and
 * tearDown stops MotorRunner after each test.
 */
package com.obralin.joe.hedzup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The Get Motors browser against the S3 and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GetMotorsTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @After
    public void tearDown() {
        // Clearing the property keeps the empty root from reaching later tests.
        System.clearProperty("hedzup.s3.root");
        Host.stopRunner();
    }

    /** Opens the browser with storage granted and waits for its engine list, showing Piston. */
    private static ActivityController<GetMotorsActivity> open() throws Exception {
        // With storage granted before setup, the catalog loads without waiting for a permission
        // result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        final ActivityController<GetMotorsActivity> browser = Robolectric.buildActivity(GetMotorsActivity.class).setup();
        final ViewGroup list = browser.get().findViewById(R.id.engines);
        // The list fills only after the background load, hence the wait of up to 10 s, then settle
        // for any work that the load queued.
        assertTrue(Host.waitUntil(() -> list.getChildCount() > 0));
        Host.settle();
        ((Spinner) browser.get().findViewById(R.id.categories)).setSelection(Arrays.asList(Categories.TITLES).indexOf("Piston"), false);
        // setSelection with animate set to false still delivers its callback through the main
        // looper, which run() drives.
        Host.run();
        return browser;
    }

    private static String line(final Activity activity, final String title) {
        // Host.engine returns null for an unlisted title, so getParent throws here.
        final ViewGroup line = (ViewGroup) Host.engine(activity, title).getParent();
        final StringBuilder text = new StringBuilder();
        // Child texts are joined without a separator, so a line that shows an Install button reads
        // "Big BlockInstall".
        for (int i = 0; i < line.getChildCount(); i++) text.append(((TextView) line.getChildAt(i)).getText());
        return text.toString();
    }

    @Test
    public void theButtonOpensTheBrowserOnlyWithANetwork() throws Exception {
        final MainActivity main = Host.launchMain().get();
        final ConnectivityManager connectivity = main.getSystemService(ConnectivityManager.class);
        final NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.onShowGetMotorBrowser(null);
        assertEquals("Network not available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        main.onShowGetMotorBrowser(null);
        assertEquals(GetMotorsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storagePermissionGatesTheCatalog() throws Exception {
        final GetMotorsActivity browser = Robolectric.buildActivity(GetMotorsActivity.class).setup().get();
        // Without storage granted, setup asks for the permission with request code 1.
        assertEquals(1, shadowOf(browser).getLastRequestedPermission().requestCode);
        browser.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Storage permission request was denied.", ShadowToast.getTextOfLatestToast());
        // A denial leaves no catalog.txt, so the download starts only after a grant.
        assertFalse(new File(browser.getExternalFilesDir(""), "catalog.txt").exists());

        browser.onRequestPermissionsResult(1, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});
        // The progress view shows at once on a grant and goes away when the download finishes, by
        // which time catalog.txt is in place.
        assertEquals(View.VISIBLE, browser.findViewById(R.id.progress).getVisibility());
        assertTrue(Host.waitUntil(() -> browser.findViewById(R.id.progress).getVisibility() == View.GONE));
        assertTrue(new File(browser.getExternalFilesDir(""), "catalog.txt").exists());
    }

    @Test
    public void tappingDownloadsAndPlaysInstallAsksBillingAndLeavingCleansUp() throws Exception {
        // recentbrwsr holds tab-separated names: "gone" has no catalog line, while "harley" is
        // checked to still exist after the browser is left.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("LIVE_OR_DEMOS", 4)
                .putString("recentbrwsr", "gone\tharley\t").commit();
        final ActivityController<GetMotorsActivity> controller = open();
        final GetMotorsActivity browser = controller.get();
        // Every receiver the browser registers requires senders to hold MOTORS_PERMISSION.
        for (final ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            assertEquals(GetMotorsActivity.MOTORS_PERMISSION, receiver.broadcastPermission);
        // Installed engines carry an "(Installed)" suffix, while the others show their title
        // alone.
        assertEquals("Harley (Installed)", line(browser, "Harley"));
        assertEquals("Big Block", line(browser, "Big Block"));

        Host.engine(browser, "Big Block").performClick();
        // Playing uses the snake-case file name, so "Big Block" becomes "big_block" in
        // AudioOutput.currentMotor.
        assertTrue(Host.waitUntil(() -> "big_block".equals(AudioOutput.currentMotor)));
        final File downloaded = new File(browser.getExternalFilesDir(""), "big_block");
        // The download lands in external files under that same name and must be longer than 44
        // bytes.
        assertTrue(downloaded.length() > 44);
        // After playing, the line gains an Install button as its second child, which is clicked
        // below.
        assertEquals("Big BlockInstall", line(browser, "Big Block"));

        ((ViewGroup) Host.engine(browser, "Big Block").getParent()).getChildAt(1).performClick();
        // The billing service is reached asynchronously, so the test waits both for it and for its
        // sku to be big_block.
        assertTrue(Host.waitUntil(() -> browser.billingService != null
                && "big_block".equals(((com.a.a.a.a.a_2) browser.billingService).sku)));
        Host.settle();
        // Install alone neither launches an activity for result nor adds big_block to
        // installed_motors.txt.
        assertNull(shadowOf(browser).getNextStartedActivityForResult());
        assertFalse(AppUtils.readFile(browser, "installed_motors.txt", true).contains("big_block"));

        final Spinner demos = browser.findViewById(R.id.or_demos);
        // Browser spinner positions run two below SirenPlayer.mode: preference 4 shows position 2,
        // and choosing position 1 gives mode 3.
        assertEquals(2, demos.getSelectedItemPosition());
        assertEquals(4, SirenPlayer.mode);
        demos.setSelection(1, false);
        Host.run();
        assertEquals(3, SirenPlayer.mode);
        assertEquals(browser.getString(R.string.axel_ratio), ((TextView) browser.findViewById(R.id.ratio_slider_caption)).getText().toString());

        browser.onBack(null);
        assertTrue(browser.isFinishing());
        // Leaving runs pause, stop and destroy. The clean-up then sets the motor to "noMotor",
        // deletes the downloaded big_block and catalog.txt, keeps harley and unregisters every
        // receiver.
        controller.pause().stop().destroy();
        Host.run();
        assertEquals("noMotor", AudioOutput.currentMotor);
        assertFalse(downloaded.exists());
        assertTrue(new File(browser.getExternalFilesDir(""), "harley").exists());
        assertFalse(new File(browser.getExternalFilesDir(""), "catalog.txt").exists());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
    }

    private static void purchase(final GetMotorsActivity browser, final int response, final String toast) {
        // Request code 1001 with RESULT_OK; only the response code varies, while the purchase data
        // and the signature stay fixed across calls.
        browser.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", response)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"big_block\",\"developerPayload\":\"blaw-blaw-developerPayload String\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl"));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseResultsAreCheckedAgainstThePublicKey() throws Exception {
        final GetMotorsActivity browser = open().get();
        // Response 0 still shows the success toast, yet with this signature big_block stays out of
        // installed_motors.txt.
        purchase(browser, 0, "Harley installed!");
        assertFalse(AppUtils.readFile(browser, "installed_motors.txt", true).contains("big_block"));
        // Responses 4, 7 and 6 each map to their own toast.
        purchase(browser, 4, "Harley is not available for purchase.");
        purchase(browser, 7, "You already own Harley.");
        purchase(browser, 6, "Harley transaction error.");
    }

    @Test
    public void aMissingObjectToastsAndCloses() throws Exception {
        // Pointing hedzup.s3.root at a path with no objects makes the catalog download fail.
        System.setProperty("hedzup.s3.root", "target/no-such-bucket");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        final GetMotorsActivity browser = Robolectric.buildActivity(GetMotorsActivity.class).setup().get();
        // On that failure the browser shows a toast and closes on its own, with no user action.
        assertTrue(Host.waitUntil(browser::isFinishing));
        assertEquals("Internet problem.\nPlease try again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upLeavesForTheMainScreen() throws Exception {
        final GetMotorsActivity browser = open().get();
        // The home item acts as up: it finishes the browser and explicitly starts MainActivity.
        shadowOf(browser).clickMenuItem(android.R.id.home);
        assertTrue(browser.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }
}
