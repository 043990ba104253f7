package com.bralaria.drivesafe.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.Ixlevia.PurchaseDialogLib.PurchaseDialogPreferences;
import com.Ixlevia.ReviewMyAppDialog.RateMyAppPreferences;
import com.android.internal.telephony.ISms;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * The phone's part that Robolectric leaves out (shared/ANDROID-HOST.md): widget id 0, the SMS
 * system service and a media decoder for the app's sounds. Also clears the app's static state,
 * which outlives a test in Robolectric's sandbox.
 */
final class Phone {
    private Phone() {
    }

    static Application setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(AppWidgetManager.getInstance(app)).putWidgetInfo(0, new AppWidgetProviderInfo());
        ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default() {
            @Override
            public IBinder asBinder() {
                return new Binder();
            }
        });
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));

        for (Class<?> prefs : new Class<?>[] {RateMyAppPreferences.class, PurchaseDialogPreferences.class}) {
            Field field = prefs.getDeclaredField("mPrefs");
            field.setAccessible(true);
            field.set(null, null);
        }
        new PersistentSettings(app);
        PersistentSettings.mAutoRespondOn = false;
        PersistentSettings.mDrivingResponseOn = false;
        SendMessageService.msg = null;
        SendMessageService.mGPSListener = null;
        return app;
    }

    /**
     * The radio's part: a GSM SMS-DELIVER PDU from the given number with 7-bit text, carrying a
     * concatenation header when the text comes in more than one part.
     */
    static byte[] pdu(String from, String text, int part, int parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);                           // no service centre address
        out.write(parts > 1 ? 0x44 : 0x04);     // SMS-DELIVER, with a user data header for parts
        out.write(from.length());
        out.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0);                           // protocol identifier
        out.write(0);                           // GSM 7-bit alphabet
        out.write(new byte[] {0x62, 0x21, 0x61, 0x71, 0, 0, 0}, 0, 7);
        int headerSeptets = parts > 1 ? 7 : 0;  // 6 header octets and one fill bit
        out.write(headerSeptets + text.length());
        byte[] userData = new byte[((headerSeptets + text.length()) * 7 + 7) / 8];
        if (parts > 1) {
            byte[] header = {5, 0, 3, 42, (byte) parts, (byte) part};
            System.arraycopy(header, 0, userData, 0, header.length);
        }
        for (int i = 0; i < text.length(); i++) {
            for (int bit = 0; bit < 7; bit++) {
                int at = (headerSeptets + i) * 7 + bit;
                if ((text.charAt(i) >> bit & 1) != 0) {
                    userData[at / 8] |= 1 << at % 8;
                }
            }
        }
        out.write(userData, 0, userData.length);
        return out.toByteArray();
    }
}
