/*
 * Tests the answering of an incoming text: the reply in always mode and in driving mode, the
 * record written after a successful send, the cases that get no reply, and the prompt shown when
 * GPS is off. receive() builds the radio's PDUs with Phone.pdu, broadcasts SMS_RECEIVED and, if
 * the app then starts SendMessageService, runs that service. Replies are read from the shadow
 * SmsManager, and the test fires their sent and delivery intents to play the radio's part.
 * Phone.setUp clears the last sent message, the service's static message and its GPS listener
 * before each test.
 */
package com.bralaria.drivesafe.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.Ixlevia.PurchaseDialogLib.PurchaseDialogPreferences;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** An incoming text, the reply in both modes, its record and the GPS prompt. */
@RunWith(RobolectricTestRunner.class)
public class SendMessageServiceTest {
    /**
     * Ten digits; a sender as short as six digits gets no reply.
     */
    private static final String SENDER = "5551234567";

    private Application app;
    private LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
        locationManager = app.getSystemService(LocationManager.class);
        // Answering is on by default here so that receive() starts the service; one test turns it
        // off.
        PersistentSettings.systemOn(true);
    }

    /**
     * Sets the selection and both respond flags together, as the main screen's radio buttons do: 1
     * is driving, 2 is always.
     */
    private static void mode(int selection) {
        PersistentSettings.setCurrentSelection(selection);
        PersistentSettings.drivingRespondOn(selection == 1);
        PersistentSettings.autoRespondOn(selection == 2);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The radio delivers a text; the service that SMSBroadcastEngine starts, if any, is run. */
    private SendMessageService receive(String from, String... parts) {
        // Part numbers start at 1, and Phone.pdu adds the concatenation header only when there is
        // more than one part.
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = Phone.pdu(from, parts[i], i + 1, parts.length);
        }
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus));
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        // Returns null when the broadcast started no service, which is how a text that is ignored
        // is detected.
        return start == null ? null : Robolectric.buildService(SendMessageService.class, start).create().startCommand(0, 1).get();
    }

    private static ShadowSmsManager.TextMultipartParams sent() {
        // Null means nothing was sent in this test, because Phone.setUp clears the last params.
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    /** A GPS fix a few seconds and metres on from the last, so the listener's request lets it through. */
    private static Location fix(float speed) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // The latitude follows the speed, so two fixes with different speeds lie at different
        // places.
        location.setLatitude(speed);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void alwaysModeAnswersATwoPartTextAndRecordsEachPartOfTheReply() throws Exception {
        mode(2);
        String text = "I am on the road until the evening and cannot look at my phone. "
                + "I will read your message as soon as I stop, and I will answer it then. Thank you for waiting.";
        // A reply this long, with its prefix, is sent in two parts.
        PersistentSettings.setCustomMessage(2, text);

        SendMessageService service = receive(SENDER, "Are you coming to dinner tonight, ", "or are you still at work?");

        // SendMessageService.msg keeps both incoming parts, in order.
        assertEquals(2, SendMessageService.msg.length);
        assertEquals("or are you still at work?", SendMessageService.msg[1].getDisplayMessageBody());
        ShadowSmsManager.TextMultipartParams reply = sent();
        assertEquals(SENDER, reply.getDestinationAddress());
        assertEquals(2, reply.getParts().size());
        // The parts joined give the prefix once, followed by the whole reply.
        assertEquals("Auto Reply: " + text, String.join("", reply.getParts()));

        // Firing the first sent intent with RESULT_OK plays the radio reporting success, which
        // makes the app show the toast and write the record.
        reply.getSentIntents().get(0).send(app, Activity.RESULT_OK, null);
        idle();

        assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
        List<ShadowContentResolver.InsertStatement> rows = shadowOf(app.getContentResolver()).getInsertStatements();
        List<String> parts = SmsManager.getDefault().divideMessage(text);
        // The rows follow the split of the bare text, one per part, with type 2 for sent mail;
        // only the first row carries the prefix.
        assertEquals(parts.size(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i).getContentValues();
            assertEquals("content://sms", rows.get(i).getUri().toString());
            assertEquals(SENDER, row.getAsString("address"));
            assertEquals(2, (int) row.getAsInteger("type"));
            assertEquals((i == 0 ? "Auto Reply: " : "") + parts.get(i), row.getAsString("body"));
        }

        reply.getDeliveryIntents().get(0).send(app, Activity.RESULT_OK, null);
        idle();
        // The delivery report is what lets the service stop itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFailedSendRecordsNothingAndReleasesItsResultReceiver() throws Exception {
        mode(2);
        receive(SENDER, "Hello there");

        // A generic failure must write no record and must unregister the ReceiveSMSResult receiver
        // that waited for the result.
        sent().getSentIntents().get(0).send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
        idle();

        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
        assertFalse(shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(wrapper -> wrapper.getBroadcastReceiver() instanceof ReceiveSMSResult));
    }

    @Test
    public void noReplyWhenAnsweringIsOffOrToAnAutoReplyOrToAShortSender() {
        mode(2);
        PersistentSettings.systemOn(false);
        // With answering off, no service is started at all.
        assertNull(receive(SENDER, "Hello there"));

        PersistentSettings.systemOn(true);
        // A text that already starts with "Auto Reply:" is not answered, and neither is the short
        // sender below.
        receive(SENDER, "Auto Reply: I am driving");
        receive("123456", "Hello there");
        assertNull(sent());
    }

    @Test
    public void drivingModeAnswersOnceAFixIsFasterThanTheSavedSpeed() throws Exception {
        mode(1);
        SendMessageService service = receive(SENDER, "Where are you?");
        // In driving mode the service first registers one GPS listener instead of replying.
        assertEquals(1, shadowOf(locationManager).getLocationUpdateListeners().size());

        // A fix 1 below the saved speed sends nothing.
        shadowOf(locationManager).simulateLocation(fix(PersistentSettings.drivingSpeed() - 1));
        idle();
        assertNull(sent());

        shadowOf(locationManager).simulateLocation(fix(PersistentSettings.drivingSpeed() + 1));
        idle();
        assertEquals(SENDER, sent().getDestinationAddress());
        assertEquals("Auto Reply: " + app.getString(R.string.default_driving_message), String.join("", sent().getParts()));
        // Once a fast enough fix arrives, the reply goes out, the listener is removed and one
        // notification is posted.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());

        // A cancelled delivery still stops the service, so stopping does not depend on the result
        // code.
        sent().getDeliveryIntents().get(0).send(app, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private Intent answerYes() {
        // The click's listener runs from the main looper, so it is idled before the started
        // activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, settings.getAction());
        return settings;
    }

    @Test
    public void gpsPromptYesOpensTheSecuritySettingsFromTheScreenAndFromTheService() {
        PurchaseDialogPreferences.setSplashFrequency(app, 10);
        // With the GPS provider off, launching the screen shows the prompt.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Started from the activity, the settings intent needs no new-task flag.
        assertFalse((answerYes().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        mode(1);
        ((ShadowContextImpl) Shadow.extract(app.getBaseContext())).removeSystemService(Context.LOCATION_SERVICE);
        receive(SENDER, "Where are you?");
        assertTrue((answerYes().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
