/*
 * Tests, under Robolectric, the main screen's share and about menu items, the rating reminder, the
 * upgrade dialog and the fetch of online settings. Each test starts from Phone.setUp, which drops
 * the preference holders' cached mPrefs and rebuilds PersistentSettings, so no value carries over
 * from an earlier test. The tests drive the screen through menu clicks, activity results and
 * dialog buttons, then read what was started, stored or shown. The online-settings test runs a
 * local HTTP server on the port of online_data_url, so PurchaseDialog.getOnlineData and
 * RateMyAppDialog.getOnlineData fetch from it instead of the network.
 */
package com.bralaria.drivesafe.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Contacts;
import android.widget.TextView;

import com.Ixlevia.PurchaseDialogLib.PurchaseDialog;
import com.Ixlevia.PurchaseDialogLib.PurchaseDialogPreferences;
import com.Ixlevia.ReviewMyAppDialog.RateMyAppDialog;
import com.Ixlevia.ReviewMyAppDialog.RateMyAppPreferences;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Share, about, the rating reminder, the upgrade dialog and the online settings. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDialogsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
        // A frequency of 10 keeps the upgrade dialog from opening at launch, as the first check of
        // the upgrade test shows; at 0 it opens, so tests that read the latest dialog are not
        // disturbed by it.
        PurchaseDialogPreferences.setSplashFrequency(app, 10);
    }

    private ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start and resume, so anything the screen
        // opens on resume, such as the rating reminder, already exists when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The phone's contacts: one contact, whose contact-method rows the test gives. */
    public static class ContactsProvider extends ContentProvider {
        /**
         * The row given back for the contact-method query; null leaves that cursor empty, which is
         * how a contact without an email address is modelled.
         */
        Object[] contactMethod;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/people")) {
                // Person id 7 here must match the id the share flow puts in the picked contact's
                // URI, or the second query would not be made for this person.
                rows.addRow(new Object[] {"Ann", 0, 7});
            } else if (contactMethod != null && selection.equals("7=" + Contacts.ContactMethods.PERSON_ID)) {
                rows.addRow(contactMethod);
            }
            return rows;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Walks the whole share flow once and returns the email recipients, so the caller only varies
     * what the contact has stored.
     */
    private String[] shareTo(MainActivity activity) {
        shadowOf(activity).clickMenuItem(MainActivity.MAINMENU_SHARE);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Contacts.People.CONTENT_URI, "7")));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The email body must carry the market link for the free app's package whatever recipient
        // is chosen.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("pname:com.client.DrivingSMSAnsweringMachine"));
        return email.getStringArrayExtra(Intent.EXTRA_EMAIL);
    }

    @Test
    public void shareMailsTheLinkToThePickedContactOrTheFallbackAddress() {
        // Registered under the authority "contacts", which is the one Contacts.People.CONTENT_URI
        // uses, so the app's queries reach this provider.
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, "contacts");
        MainActivity activity = launch().get();

        contacts.contactMethod = new Object[] {7, Contacts.KIND_EMAIL, "ann@example.com"};
        assertArrayEquals(new String[] {"ann@example.com"}, shareTo(activity));

        contacts.contactMethod = null;
        // With no email row, the share still goes out, addressed to this fallback.
        assertArrayEquals(new String[] {"None@gmail.com"}, shareTo(activity));
    }

    @Test
    public void aboutShowsTheTextsDonateOpensTheMarketAndOkCloses() {
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(MainActivity.MAINMENU_ABOUT);
        // The about menu item opens a DlgAbout; the three checks below compare its text views
        // against the string resources.
        Dialog about = ShadowDialog.getLatestDialog();

        assertTrue(about instanceof DlgAbout);
        assertEquals(app.getString(R.string.versionstring), ((TextView) about.findViewById(R.id.aboutversiontext)).getText().toString());
        assertEquals(app.getString(R.string.app_name), ((TextView) about.findViewById(R.id.aboutappnametext)).getText().toString());
        assertEquals(app.getString(R.string.copyrightstring), ((TextView) about.findViewById(R.id.aboutcopyrighttext)).getText().toString());

        about.findViewById(R.id.donate).performClick();
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Donate opens the market by publisher, so only the "pub:" part is checked, not the full
        // link.
        assertTrue(market.getDataString().contains("pub:"));

        about.findViewById(R.id.aboutok).performClick();
        assertFalse(about.isShowing());
    }

    @Test
    public void ratingReminderShowsAboveTwentyAndNeverAgainStopsIt() {
        // A stored count of 21 makes the next launch show the reminder, and that launch leaves the
        // count at 1.
        RateMyAppPreferences.ratingsNagCount(app, 21);
        ActivityController<MainActivity> controller = launch();
        Dialog reminder = ShadowDialog.getLatestDialog();

        assertTrue(reminder instanceof RateMyAppDialog);
        assertEquals(1, RateMyAppPreferences.ratingsNagCount(app));
        // Later only closes the dialog; the count stays at 1, so the same dialog can be shown
        // again to try the next button.
        reminder.findViewById(R.id.remindCancel).performClick();
        assertFalse(reminder.isShowing());

        reminder.show();
        reminder.findViewById(R.id.feedbackNow).performClick();
        // The market link is built from the package name at run time, so it names the free app's
        // package.
        assertEquals("market://details?id=com.client.DrivingSMSAnsweringMachine", shadowOf(app).getNextStartedActivity().getDataString());
        // Rating now also stores NAG_NEVER_AGAIN, not only never again.
        assertEquals(RateMyAppDialog.NAG_NEVER_AGAIN, RateMyAppPreferences.ratingsNagCount(app));

        RateMyAppPreferences.ratingsNagCount(app, 21);
        // The count is set back to 21 and the activity only resumed, not recreated, to show that
        // the check runs on resume too.
        controller.pause().resume();
        reminder = ShadowDialog.getLatestDialog();
        reminder.findViewById(R.id.dontShowAgain).performClick();
        assertEquals(RateMyAppDialog.NAG_NEVER_AGAIN, RateMyAppPreferences.ratingsNagCount(app));

        // After never again, a further resume must open no dialog and must leave -1 in place;
        // since counting starts at 1, a count of -1 never reaches the threshold.
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(RateMyAppDialog.NAG_NEVER_AGAIN, RateMyAppPreferences.ratingsNagCount(app));
    }

    @Test
    public void upgradeDialogShowsTheFeaturesAndBuyOpensThePaidApp() {
        launch();
        // With frequency 10 the first launch opens no dialog at all.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Frequency 0 makes the next launch show the upgrade dialog; feature 2 is left unset on
        // purpose.
        PurchaseDialogPreferences.setSplashFrequency(app, 0);
        PurchaseDialogPreferences.setFeature(app, 1, "No ads");
        PurchaseDialogPreferences.setFeature(app, 3, "Replies to calls");
        launch();
        Dialog upgrade = ShadowDialog.getLatestDialog();

        assertTrue(upgrade instanceof PurchaseDialog);
        assertEquals(app.getString(R.string.app_name), ((TextView) upgrade.findViewById(R.id._purchase_titleTextView)).getText().toString());
        assertEquals("No ads", ((TextView) upgrade.findViewById(R.id._purchase_featureTextView1)).getText().toString());
        // An unset feature reads back as a single space, which is what the dialog then shows.
        assertEquals(" ", ((TextView) upgrade.findViewById(R.id._purchase_featureTextView2)).getText().toString());
        assertEquals("Replies to calls", ((TextView) upgrade.findViewById(R.id._purchase_featureTextView3)).getText().toString());
        // PurchaseDialog reads this from the package's versionName; the test app's is "1.0".
        assertEquals("1.0", ((TextView) upgrade.findViewById(R.id._purchase_splashscreenversiontext)).getText().toString());

        // Buy opens mPaidAppUri with ACTION_VIEW and then dismisses, so the dialog is checked as
        // closed below.
        upgrade.findViewById(R.id._purchase_splashdonate).performClick();
        Intent paid = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, paid.getAction());
        assertTrue(paid.getDataString().endsWith("pname:com.client.DrivingSMSAnsweringMachinePaid"));
        assertFalse(upgrade.isShowing());
    }

    private HttpServer serve(String settings) throws Exception {
        // The server listens on the port taken from the app's own online_data_url, so both
        // getOnlineData calls reach it unchanged.
        int port = URI.create(app.getString(com.client.DrivingSMSAnsweringMachine.R.string.online_data_url)).getPort();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        // Every path gets the same body with status 200 and a fixed length, so the fetch reads it
        // as one properties file.
        server.createContext("/", exchange -> {
            byte[] body = settings.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Joining both threads makes their stores visible before the assertions; each thread logs and
     * swallows its own errors, so the joins return even when the fetch fails.
     */
    private void fetchOnlineData() throws InterruptedException {
        PurchaseDialog.getOnlineData(app).join();
        RateMyAppDialog.getOnlineData(app).join();
    }

    @Test
    public void onlineSettingsAreStoredAndADownServerOrBadAnswerKeepsThem() throws Exception {
        // feature_desc_1 is not served, so feature 1 must keep its default while the four served
        // values are stored.
        HttpServer server = serve("splashfrequency=3\nfeature_desc_2=More texts\nad_provider=AP_MOBCLIX\nratingsnagthreshold=15\n");
        try {
            fetchOnlineData();
        } finally {
            server.stop(0);
        }
        assertEquals(3, (int) PurchaseDialogPreferences.getSplashFrequency(app));
        assertEquals("More texts", PurchaseDialogPreferences.getFeature(app, 2));
        assertEquals(" ", PurchaseDialogPreferences.getFeature(app, 1));
        assertEquals(PurchaseDialogPreferences.AdProviders.AP_MOBCLIX, PurchaseDialogPreferences.getAdProvider(app));
        assertEquals(15, RateMyAppPreferences.ratingsNagThreshold(app));

        // "often" makes PurchaseDialog's Integer.valueOf throw before anything is stored, so the
        // other feature and AP_ADMOB are dropped too; "high" makes RateMyAppDialog's parseInt
        // throw the same way.
        server = serve("splashfrequency=often\nfeature_desc_2=Other\nad_provider=AP_ADMOB\nratingsnagthreshold=high\n");
        try {
            fetchOnlineData();
        } finally {
            server.stop(0);
        }
        // Fetching with the server stopped fails on connect, and a launch follows, to show that
        // neither changes the stored values.
        fetchOnlineData();
        launch();

        assertEquals(3, (int) PurchaseDialogPreferences.getSplashFrequency(app));
        assertEquals("More texts", PurchaseDialogPreferences.getFeature(app, 2));
        assertEquals(PurchaseDialogPreferences.AdProviders.AP_MOBCLIX, PurchaseDialogPreferences.getAdProvider(app));
        assertEquals(15, RateMyAppPreferences.ratingsNagThreshold(app));
    }
}
