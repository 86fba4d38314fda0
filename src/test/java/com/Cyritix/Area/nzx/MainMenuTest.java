/*
 * Drives the main activity under Robolectric through the drawer entries at positions 8 to 11, the
 * rate prompt, the exit dialog and the full-screen ad, reading back the dialogs, intents and
 * screens each one produces. The rate-prompt tests seed the "apprater" preferences, then trigger
 * the rater's check by tapping the key-index strip and read back what the check writes. The exit
 * test puts in a security manager only around the Yes tap, so the app's exit call throws instead
 * of ending the JVM, and removes it in finally. The main looper is idled after each tap so that
 * posted work has run before any assertion.
 */
package com.Cyritix.Area.nzx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** The main screen's other jobs: privacy policy, help, feedback, rating, the exit dialog and the ads. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    /**
     * One day in milliseconds, 86,400,000; the L on 1000L makes the product a long, so 8 * DAY
     * (691,200,000) is also worked out in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Both the Rate drawer entry and the rate prompt's OK button are expected to open exactly this
     * URI, compared as the intent's data string.
     */
    private static final String STORE = "market://details?id=com.Cyritix.Area.nzx";

    @Test
    public void privacyPolicyShowsItsPageAndCloses() throws Exception {
        MainActivity activity = AppDriver.main().get();

        MainScreenTest.tapDrawerEntry(activity, 8);
        // Cast to the support AlertDialog, because its title and custom frame are found through
        // that class's own ids.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Privacy Policy", ((TextView) dialog.findViewById(R.id.alertTitle)).getText());
        // The page is the first child of the dialog's custom frame; the WebView shadow records the
        // URL it was asked to load instead of rendering it.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset throws an IOException if the file named in the URL is not packaged, so
        // the page's existence is checked as well as its address.
        activity.getAssets().open("privacy_policy.html").close();

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the dismissal that the button click posts, before isShowing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void helpShowsItsPageAndUpReturns() throws Exception {
        MainActivity activity = AppDriver.main().get();

        MainScreenTest.tapDrawerEntry(activity, 9);
        // AppDriver.next builds, as the given class, the screen that the main activity has just
        // started.
        HelpActivity helpScreen = AppDriver.next(activity, HelpActivity.class);
        WebView page = (WebView) helpScreen.findViewById(R.id.help_webView);
        assertEquals("file:///android_asset/help.html", shadowOf(page).getLastLoadedUrl());
        helpScreen.getAssets().open("help.html").close();

        // android.R.id.home is the toolbar's Up arrow; isFinishing being true shows the help
        // screen called finish() in response.
        shadowOf(helpScreen).clickMenuItem(android.R.id.home);
        assertTrue(helpScreen.isFinishing());
    }

    @Test
    public void feedbackWritesAnEmailAndRateOpensTheStore() {
        MainActivity activity = AppDriver.main().get();

        MainScreenTest.tapDrawerEntry(activity, 10);
        // getNextStartedActivity removes the intent it returns from a queue, so this call takes
        // the email intent and the call after the next tap gets the store intent.
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Comments(NZX)", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("plain/text", email.getType());

        MainScreenTest.tapDrawerEntry(activity, 11);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
    }

    private static SharedPreferences rater() {
        // The same private preferences file the app's rater uses, reached through the application
        // context, so values written here are the ones its next check reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /** Taps the key-index strip, which runs the rater's check as each list result does. */
    private static void tapStrip(MainActivity activity) {
        activity.findViewById(R.id.toolbar_keydata).performClick();
        // The check runs in posted work, so the looper is idled before the caller looks for a
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app after 19 launches over 8 days, so that its first quotes bring the rate prompt, and waits for it. */
    private static MainActivity startWithTheRatePromptDue() {
        AppDriver.market();
        // commit() writes synchronously, so the values are in place before the activity starts.
        // The check counts the current launch first, so 19 becomes 20, which is enough; the later
        // test shows that 18, becoming 19, is not.
        rater().edit().putLong("launch_count", 19)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 8 * DAY).commit();
        MainActivity activity = AppDriver.main().get();
        // Polls because the first quotes, and with them the rater's check, arrive off the main
        // thread.
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null);
        return activity;
    }

    @Test
    public void ratePromptComesWhenDueAndOkOpensTheStoreForGood() {
        MainActivity activity = startWithTheRatePromptDue();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Rate " + activity.getString(R.string.app_name), shadowOf(prompt).getTitle());

        prompt.findViewById(R.id.app_rater_btn_ok).performClick();
        assertFalse(prompt.isShowing());
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
        tapStrip(activity);
        // The same dialog object is still the latest after another check, so once OK is tapped the
        // rater does not prompt again.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void ratePromptOkWithNoAppStoreJustCloses() {
        MainActivity activity = startWithTheRatePromptDue();
        Dialog prompt = ShadowDialog.getLatestDialog();
        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent; the test shows the app handles this by closing the prompt and
        // keeping the activity alive.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing takes the store's link
        prompt.findViewById(R.id.app_rater_btn_ok).performClick();
        assertFalse(prompt.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void ratePromptWaitsForLaunchesAndDaysLaterStartsAgainNeverStops() {
        AppDriver.market();
        MainActivity activity = AppDriver.main().get();
        SharedPreferences prefs = rater();
        // Waits for the first check to write its count of 1, so that it cannot overwrite the
        // values the test writes next.
        AppDriver.await(() -> prefs.getLong("launch_count", 0) == 1); // the first quotes
        long now = System.currentTimeMillis();

        // 18 becomes 19 at the strip's check, which is too few even with 8 days.
        prefs.edit().putLong("launch_count", 18).putLong("date_firstlaunch", now - 8 * DAY).commit();
        tapStrip(activity);
        assertNull("19 launches are too few", ShadowDialog.getLatestDialog());
        // The count is now 19 and becomes 20 at this check, so the only thing that prevents the
        // prompt here is the 6 days.
        prefs.edit().putLong("date_firstlaunch", now - 6 * DAY).commit();
        tapStrip(activity);
        assertNull("6 days are too few", ShadowDialog.getLatestDialog());

        // Count 20 becomes 21, with 8 days, so the prompt shows.
        prefs.edit().putLong("date_firstlaunch", now - 8 * DAY).commit();
        tapStrip(activity);
        Dialog later = ShadowDialog.getLatestDialog();
        later.findViewById(R.id.app_rater_btn_later).performClick();
        assertFalse(later.isShowing());
        tapStrip(activity);
        // Later resets the rater: after one more check the count reads 1, and the first-launch
        // time is no earlier than the test's start.
        assertEquals(1, prefs.getLong("launch_count", 0));
        assertTrue(prefs.getLong("date_firstlaunch", 0) >= now);

        prefs.edit().putLong("launch_count", 19).putLong("date_firstlaunch", now - 8 * DAY).commit();
        tapStrip(activity);
        Dialog never = ShadowDialog.getLatestDialog();
        // A new dialog object shows that Later left future prompts enabled.
        assertNotSame(later, never);
        never.findViewById(R.id.app_rater_btn_never).performClick();
        assertFalse(never.isShowing());
        tapStrip(activity);
        // After Never, a further check opens no new prompt, and no store intent was started.
        assertSame(never, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Stands between Yes and the end of the process: System.exit asks the security manager first, and
     * this one refuses, so the test JVM lives on while the app's code runs as written. (Java 17 lets a
     * program set one; later Java needs -Djava.security.manager=allow.)
     */
    @SuppressWarnings("removal")
    private static final class ExitRefused extends SecurityManager {
        /**
         * Both checkPermission overloads allow everything, so only exit is refused; this includes
         * the setSecurityManager(null) in the test's finally block.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The status is put in the message so that the test can check the exit code.
            throw new SecurityException("exit " + status);
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void backAsksBeforeLeavingWithAnAdNoStaysYesEnds() {
        MainActivity activity = AppDriver.main().get();

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The exit dialog holds the ad in its MainContainer view, and the ad's first child shows
        // the text "Ad".
        ViewGroup ad = (ViewGroup) exit.findViewById(R.id.MainContainer);
        assertEquals("Ad", ((TextView) ad.getChildAt(0)).getText());
        exit.findViewById(R.id.btnno).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exitAgain = ShadowDialog.getLatestDialog();
        // Installed just before Yes and removed in finally, so no other code runs with exit
        // refused.
        System.setSecurityManager(new ExitRefused());
        try {
            exitAgain.findViewById(R.id.btnyes).performClick();
            // Reached only if the click returns normally, meaning the app never called exit.
            fail("the process was not ended");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // These hold after the exception, so the app dismissed the dialog and called finish()
        // before its exit call.
        assertFalse(exitAgain.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void everyTenthDrawerChoiceShowsTheFullScreenAd() {
        MainActivity activity = AppDriver.main().get(); // the drawer's own first choice is the first

        // Choices 2 to 9 are eight taps, and each starts only the help screen.
        for (int choice = 2; choice < 10; choice++) {
            MainScreenTest.tapDrawerEntry(activity, 9);
            assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            // A second queued intent here would be an early ad.
            assertNull("an ad at choice " + choice, shadowOf(activity).getNextStartedActivity());
        }
        MainScreenTest.tapDrawerEntry(activity, 9);
        // The tenth choice starts the ad's screen first, then the help screen, in that order in
        // the queue.
        InterstitialAd.Screen ad = AppDriver.next(activity, InterstitialAd.Screen.class);
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ViewGroup content = (ViewGroup) ad.findViewById(android.R.id.content);
        assertEquals("Ad", ((TextView) content.getChildAt(0)).getText());
    }
}
