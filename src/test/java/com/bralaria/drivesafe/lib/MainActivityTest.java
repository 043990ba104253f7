/*
 * Tests the main screen's controls: the texts and defaults shown at launch, the two reply modes,
 * editing a reply by long press, the on/off toggle and the driving-speed bar. Each test launches
 * MainActivity with an explicit intent, acts on its views, then reads back PersistentSettings, the
 * widget's remote views, the media players' states or the dialogs. Phone.setUp rebuilds
 * PersistentSettings and resets its static switches before each test, so the defaults checked here
 * are fresh ones.
 */
package com.bralaria.drivesafe.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.Ixlevia.PurchaseDialogLib.PurchaseDialogPreferences;
import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The main screen and its controls. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
        // At 10 no upgrade dialog opens at launch, so dialog lookups in these tests find only the
        // dialogs the test itself opens.
        PurchaseDialogPreferences.setSplashFrequency(app, 10);
    }

    /**
     * The intent may carry a widget id, which ties the screen to that widget so changes reach its
     * remote views.
     */
    private MainActivity launch(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void mainScreenShowsTheTextsControlsAndAdsAndCloses() {
        MainActivity activity = launch(new Intent(app, MainActivity.class));

        assertTrue(activity.mDrivingRadioButton.getText().toString().contains(app.getString(R.string.default_driving_message)));
        assertTrue(activity.mAlwaysRadioButton.getText().toString().contains(app.getString(R.string.default_always_message)));
        // Defaults after a fresh setup: driving mode selected, answering off and a driving speed
        // of 20.
        assertTrue(activity.mDrivingRadioButton.isChecked());
        assertFalse(activity.mOnOffToggeButton.isChecked());
        assertEquals(20, activity.mSpeedSeekbar.getProgress());
        // One ad view goes in the bottom ad layout and another in the overlay that covers the
        // controls while answering is off.
        assertTrue(((LinearLayout) activity.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
        assertTrue(activity.mOverlayLayout.getChildAt(0) instanceof AdView);

        activity.findViewById(R.id.DoneButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pickingAReplyModeStoresItAndSetsTheWidgetBackground() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // The widget must exist before the launch, because its id is passed to the screen in the
        // intent extra.
        int widgetId = shadowOf(widgets).createWidget(SMSWidgetProvider.class, R.layout.sms_widget);
        MainActivity activity = launch(new Intent(app, MainActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));

        activity.mAlwaysRadioButton.performClick();

        // Selection 2 is the always mode; it turns auto respond on and driving respond off.
        assertEquals(2, PersistentSettings.getCurrentSelection());
        assertTrue(PersistentSettings.autoRespondOn());
        assertFalse(PersistentSettings.drivingRespondOn());
        assertTrue(activity.mAlwaysRadioButton.isChecked());
        assertFalse(activity.mDrivingRadioButton.isChecked());
        ImageView background = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.ImageBackground);
        assertEquals(R.drawable.background_on, shadowOf(background.getDrawable()).getCreatedFromResId());

        // Switching back to driving gives selection 1, and the widget background stays on, as it
        // does for the always mode.
        activity.mDrivingRadioButton.performClick();

        assertEquals(1, PersistentSettings.getCurrentSelection());
        assertFalse(PersistentSettings.autoRespondOn());
        assertTrue(PersistentSettings.drivingRespondOn());
        assertTrue(activity.mDrivingRadioButton.isChecked());
        background = shadowOf(widgets).getViewFor(widgetId).findViewById(R.id.ImageBackground);
        assertEquals(R.drawable.background_on, shadowOf(background.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void longPressEditsTheReplyTextAndCancelKeepsIt() {
        MainActivity activity = launch(new Intent(app, MainActivity.class));

        // A long press opens an AlertDialog whose view is an EditText filled with the current
        // reply for that mode.
        activity.mAlwaysRadioButton.performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(app.getString(R.string.default_always_message), input.getText().toString());
        input.setText("In a meeting");
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's button listeners run from a message on the main looper, so the looper is
        // idled before the stored text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel must leave the stored reply for mode 2 at its default even though the field was
        // edited.
        assertEquals(app.getString(R.string.default_always_message), PersistentSettings.getCustomMessage(app, 2));

        activity.mAlwaysRadioButton.performLongClick();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("In a meeting");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // OK stores the edited text for mode 2 and puts it into the radio button's label.
        assertEquals("In a meeting", PersistentSettings.getCustomMessage(app, 2));
        assertTrue(activity.mAlwaysRadioButton.getText().toString().contains("In a meeting"));
    }

    @Test
    public void toggleStoresTheSwitchFlipsThePanelAndPlaysTheSound() {
        MainActivity activity = launch(new Intent(app, MainActivity.class));
        ViewSwitcher switcher = activity.findViewById(R.id.viewSwitcher);
        // While answering is off, the switcher shows the ad overlay rather than the controls.
        assertEquals(activity.mOverlayLayout, switcher.getCurrentView());

        activity.mOnOffToggeButton.performClick();

        assertTrue(PersistentSettings.systemOn());
        assertEquals(activity.mScrollView, switcher.getCurrentView());
        // The players can reach STARTED because Phone.setUp gives every data source media info
        // with a 200 ms length.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mExpandSound).getState());

        activity.mOnOffToggeButton.performClick();

        assertFalse(PersistentSettings.systemOn());
        assertEquals(activity.mOverlayLayout, switcher.getCurrentView());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.mShrinkSound).getState());
    }

    @Test
    public void drivingSpeedIsStoredAndShownAtTheNextLaunch() {
        // Moving the bar stores the speed at once, with no save step, and the next launch shows
        // that stored value.
        launch(new Intent(app, MainActivity.class)).mSpeedSeekbar.setProgress(55);

        assertEquals(55, PersistentSettings.drivingSpeed());
        assertEquals(55, launch(new Intent(app, MainActivity.class)).mSpeedSeekbar.getProgress());
    }
}
