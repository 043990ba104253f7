package com.bralaria.drivesafe.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Binder;
import android.os.IBinder;

import com.Ixlevia.PurchaseDialogLib.PurchaseDialogPreferences;
import com.Ixlevia.ReviewMyAppDialog.RateMyAppPreferences;
import com.android.internal.telephony.ISms;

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
}
