/*
 * Tests the home-screen widget: an update broadcast for several widget ids, and the background
 * that the main screen writes to its widget when it pauses. Widgets are created through the shadow
 * AppWidgetManager, and their inflated remote views are read back to find the drawable resource
 * and to click the options button. Phone.setUp turns auto respond off, so widgets start with the
 * off background.
 */
package com.bralaria.drivesafe.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.Ixlevia.PurchaseDialogLib.PurchaseDialogPreferences;

/** The home-screen widget. */
@RunWith(RobolectricTestRunner.class)
public class SMSWidgetProviderTest {
    private Application app;
    private AppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
        widgets = AppWidgetManager.getInstance(app);
    }

    /**
     * Returns the resource id that the ImageBackground view's drawable was created from, which
     * shows whether the on or off background was applied.
     */
    private int background(int widgetId) {
        ImageView image = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.ImageBackground);
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void updateGivesEachWidgetItsOptionsButtonAndTheOnOffBackground() {
        int first = shadowOf(widgets).createWidget(SMSWidgetProvider.class, R.layout.sms_widget);
        int second = shadowOf(widgets).createWidget(SMSWidgetProvider.class, R.layout.sms_widget);
        assertEquals(R.drawable.background_off, background(first));

        PersistentSettings.autoRespondOn(true);
        // Clearing the log first means only the lines from this update are counted below.
        ShadowLog.clear();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, SMSWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {first, second}));
        // The broadcast is only delivered when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // The provider logs "OnUpdate:Loop" once for each widget id, so two ids give two lines.
        assertEquals(2, ShadowLog.getLogsForTag(SMSWidgetProvider.class.getName()).stream()
                .filter(log -> log.msg.equals("OnUpdate:Loop")).count());
        for (int widgetId : new int[] {first, second}) {
            assertEquals(R.drawable.background_on, background(widgetId));
            // Each widget's options button must start MainActivity with that widget's own id, not
            // the other one's.
            shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.OptionsImageButton).performClick();
            Intent options = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), options.getComponent().getClassName());
            assertEquals(widgetId, options.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
    }

    @Test
    public void mainScreenPauseSetsTheWidgetBackgroundFromTheSelection() {
        PurchaseDialogPreferences.setSplashFrequency(app, 10);
        int widgetId = shadowOf(widgets).createWidget(SMSWidgetProvider.class, R.layout.sms_widget);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)).setup();
        assertEquals(R.drawable.background_on, background(widgetId));
        // The views are replaced by the bare layout, so the background found after the pause can
        // only have come from the pause itself.
        widgets.updateAppWidget(widgetId, new RemoteViews(app.getPackageName(), R.layout.sms_widget));

        screen.pause();

        assertEquals(R.drawable.background_on, background(widgetId));
    }
}
