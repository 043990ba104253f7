package com.bralaria.drivesafe.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, not a test (README): does the phone's part, places the
 * home-screen widget, opens MainActivity through the widget's options button and prints what the
 * main screen shows. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Application app = Phone.setUp();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(widgets).createWidget(SMSWidgetProvider.class, R.layout.sms_widget);
        shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.OptionsImageButton).performClick();
        Intent options = shadowOf(app).getNextStartedActivity();

        MainActivity screen = Robolectric.buildActivity(MainActivity.class, options).setup().get();

        System.out.println("Main screen, opened from widget " + screen.mAppWidgetId);
        for (RadioButton button : new RadioButton[] {screen.mDrivingRadioButton, screen.mAlwaysRadioButton}) {
            System.out.println((button.isChecked() ? "(x) " : "( ) ") + button.getText().toString().trim().replace('\n', ' '));
        }
        System.out.println("Answering: " + (screen.mOnOffToggeButton.isChecked() ? "on" : "off"));
        System.out.println("Driving speed: " + screen.mSpeedSeekbar.getProgress());
    }
}
