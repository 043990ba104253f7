/*
 * Runs the settings screen for an auto-responder with two modes: a driving mode (selection 1) and
 * an always mode (selection 2), each with its own editable reply message. Settings are read and
 * written through static PersistentSettings calls, and updateUI copies the stored state onto the
 * radio buttons, toggle and speed bar, then pushes an on or off background to the home screen
 * widget whose id came with the launch intent. The two radio buttons get view ids 1 and 2 in
 * populateMessages, and the long-press editor uses that id as the message index, so that step must
 * run before any editing. The lifecycle callbacks start and stop a GPSListener, open and close a
 * FlurryAgent analytics session, and show rating and purchase prompts on resume. The share menu
 * picks a contact and sends an email intent to that contact.
 */
package com.bralaria.drivesafe.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.text.Editable;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RemoteViews;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.widget.ViewSwitcher;

import com.Ixlevia.PurchaseDialogLib.PurchaseDialog;
import com.Ixlevia.PurchaseDialogLib.PurchaseDialogPreferences;
import com.Ixlevia.ReviewMyAppDialog.RateMyAppDialog;
import com.Ixlevia.ReviewMyAppDialog.RateMyAppPreferences;
import com.flurry.android.FlurryAgent;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Holds the screen's views and listeners as fields; onCreate must bind them through loadControls
 * before any listener or updateUI touches them.
 */
public class MainActivity extends Activity {
    private String TAG = MainActivity.class.getName();

    /**
     * Built in onCreate before populateMessages and updateUI read settings, and built again in
     * onResume if it is still null.
     */
    PersistentSettings                      mPersistentVals = null;
    /**
     * Created in onResume and ended and set to null in onPause, so each foreground period gets a
     * fresh listener.
     */
    GPSListener                             gpsListener = null;
    
    /**
     * Created in onCreate, played by the on/off toggle listener, and released in onDestroy.
     */
    MediaPlayer                             mExpandSound;
    MediaPlayer                             mShrinkSound;
    
    MainActivity                            mMainActivity;
    LinearLayout                            mOverlayLayout;
    ScrollView                              mScrollView;
    RadioButton                             mDrivingRadioButton;
    RadioButton                             mAlwaysRadioButton;
    ToggleButton                            mOnOffToggeButton;
    EditText                                mCustomMessageEdit;
    SeekBar                                 mSpeedSeekbar;
    ListView                                mMessageList;
    ImageView                               backgroundImageView;
    Animation                               mExpandAnimation;
    Animation                               mShrinkAnimation;
    
    /**
     * Read from the launching intent's extras in onCreate, onRestart and onResume, and passed to
     * updateAppWidget in updateUI and onPause. An int field starts at 0, the same value as
     * INVALID_APPWIDGET_ID.
     */
    int                                     mAppWidgetId;
    
	/**
	 * Request code for the contact picker started from the share menu; onActivityResult matches on
	 * it.
	 */
	protected final static int ACTIVITY_RESPONSE_PICK_CONTACT	=1000;

	/**
	 * onCreateOptionsMenu adds items with MAINMENU_SHARE and MAINMENU_ABOUT, and
	 * onOptionsItemSelected checks for those two ids.
	 */
	protected final static int MAINMENU_ADDMESSAGE				=2000;
	protected final static int MAINMENU_SHARE					=2001;
	protected final static int MAINMENU_ABOUT					=2002;
	protected final static int MAINMENU_SETTINGS				=2003;

    /**
     * Used in onResume to draw a number from 0 to 9 that is compared with the purchase prompt
     * frequency.
     */
    final Random                rnd = new Random();

    /**
     * Closes the activity; onCreate attaches it to the Done button.
     */
    View.OnClickListener cancelButtonListener = new View.OnClickListener() 
    {
        public void onClick(View v) 
        {
            finish();
        }
    };
    
    
	public void onCreate(Bundle savedInstanceState)
	{
        Log.d(TAG, "OnCreate:Start");
		
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);			//Launch the Main.xml to set the layout of the Main form.
		mMainActivity = this;
		        
        if (mPersistentVals == null) {
            mPersistentVals = new PersistentSettings(this);
        }
        
        final ViewSwitcher switcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
        // Passes each touch to whichever child the switcher is showing, then returns false so the
        // switcher's own touch handling still runs.
        switcher.setOnTouchListener(new View.OnTouchListener() 
        {
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                switcher.getCurrentView().dispatchTouchEvent(event);
                return false;
            }
        });
           
        // MediaPlayer.create returns null when it fails; the start calls in the toggle listener
        // sit in try blocks that swallow any exception.
        mExpandSound = MediaPlayer.create(getApplicationContext(), R.raw.app_open);
        mShrinkSound = MediaPlayer.create(getApplicationContext(), R.raw.app_close);

        // Both ad views are added to their layouts before the controls are bound.
        loadBannerLayout();
        loadOverlayLayout();     

        // Create intent and extract widget id (if any), before updateUI pushes the widget's views
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
       
        // loadControls fills the view fields and must come first, because populateMessages and
        // updateUI both use those fields.
        loadControls();
        populateMessages();
        updateUI();
        
        ImageButton closeButton = (ImageButton) findViewById(R.id.DoneButton);
        closeButton.setOnClickListener(cancelButtonListener);

        // The field starts at 0, which is INVALID_APPWIDGET_ID, so this catches a launch without
        // extras as well as an intent without a widget id. The case is only logged and reported,
        // and the id is still used as is.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            Log.d(TAG, "OnCreate:Invalid Widget ID = " + String.valueOf(mAppWidgetId));
            Map<String,String> eventParam = new HashMap<String, String>();    
            String eventMessage = String.format("OnCreate:WidgetID = %d", mAppWidgetId);
            eventParam.put(TAG, eventMessage);
            // Sends an analytics event keyed by the class name, whose text holds the widget id.
            FlurryAgent.onEvent(TAG, eventParam);
        }
        
        Log.d(TAG, "OnCreate:End");
	}
	
	/**
	 * Needs the layout from setContentView, since every lookup here goes through findViewById.
	 */
	public void loadControls()
	{
        mDrivingRadioButton = (RadioButton) findViewById(R.id.driving_radio_button);
        mAlwaysRadioButton = (RadioButton) findViewById(R.id.always_radio_button);
        mOnOffToggeButton = (ToggleButton) findViewById(R.id.on_off_togglebutton);
        mSpeedSeekbar = (SeekBar) findViewById(R.id.driving_speed_seekbar);
        mScrollView = (ScrollView) findViewById(R.id.scrollview);
        mOverlayLayout = (LinearLayout) findViewById(R.id.overlayLayout);
        
        mDrivingRadioButton.setOnLongClickListener(mRadioLongClickListener);
        mAlwaysRadioButton.setOnLongClickListener(mRadioLongClickListener);
        
        mDrivingRadioButton.setOnClickListener(mDrivingButtonOnClickListener);
        mAlwaysRadioButton.setOnClickListener(mAlwaysButtonOnClickListener);
       
        mOnOffToggeButton.setOnCheckedChangeListener(mOnOffCheckedListener);
        
        mExpandAnimation = AnimationUtils.loadAnimation(this, R.anim.expand_control);
        mShrinkAnimation = AnimationUtils.loadAnimation(this, R.anim.shrink_control);
        mShrinkAnimation.reset();
        // setFillEnabled(true) makes the shrink animation honour its fill setting when it runs.
        mShrinkAnimation.setFillEnabled(true);
        
        mSpeedSeekbar.setOnSeekBarChangeListener(mSpeedSeekBarChangedListener);
	}
	
	/**
	 * Opens a dialog that edits the reply message for the pressed button and saves it under that
	 * button's view id. Returning false leaves the long press unconsumed, so releasing the touch
	 * can also fire the button's click listener and change the selection.
	 */
	View.OnLongClickListener mRadioLongClickListener = new View.OnLongClickListener() {

        @Override
		public boolean onLongClick(final View v) {
		    AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
	        alert.setTitle("Edit Message");

	        final EditText input = new EditText(v.getContext());
	        // The ids are 1 and 2 only after populateMessages has run; any id other than 1 gets
	        // the always-mode default text.
	        int index = v.getId();

	        String defaultMessage = "";
	        // The driving button has id 1, see populateMessages()
	        if (index == 1) {
	            defaultMessage =  MainActivity.this.getResources().getString(R.string.default_driving_message);
	        }
	        else {
	            defaultMessage =  MainActivity.this.getResources().getString(R.string.default_always_message);
	        }
	        
	        // Fills the editor with the stored message for this index, using the mode's default
	        // text as the fallback.
	        input.setText(PersistentSettings.getCustomMessage(index, defaultMessage));
	        
	        alert.setView(input);

	        alert.setPositiveButton(MainActivity.this.getResources().getString(android.R.string.ok),
	            new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, int whichButton) {
	        	        Editable response = input.getText();
	        	        int index = v.getId();
	        	        
	        	        // The message is saved first, then read back through the context overload,
	        	        // so the label shows what was stored and not only what was typed.
	        	        PersistentSettings.setCustomMessage(index, response.toString());
	        	        
	        	        String instText = MainActivity.this.getResources().getString(R.string.drivingInstMessage);
	        	        // The rebuilt label uses a plain bold heading without the long-press hint
	        	        // and heading style that populateMessages uses, so the label looks
	        	        // different after an edit.
	        	        String prefText = "<font color='#000000' > <b>" + instText + "</b> </font>: <br/>";
	                    
	        	        ((RadioButton)v).setText(Html.fromHtml("<br/>" + prefText + PersistentSettings.getCustomMessage(MainActivity.this, index) + "<br/>"));  
	        	    }
	            });

	        alert.setNegativeButton(MainActivity.this.getResources().getString(android.R.string.cancel),
	            new DialogInterface.OnClickListener() {
	        	    public void onClick(DialogInterface dialog, int whichButton) {}
	            });

	        alert.show();
	        return false;
		}
    };
    
	/**
	 * Stores the on/off state, flips the switcher to its other child and plays the matching sound.
	 * updateUI's setChecked call fires this listener whenever the stored state differs from the
	 * button's current state, so restoring an on state at startup also flips the switcher and
	 * plays the expand sound.
	 */
	CompoundButton.OnCheckedChangeListener mOnOffCheckedListener = new CompoundButton.OnCheckedChangeListener() {
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        PersistentSettings.systemOn(isChecked);
	        
	        ViewSwitcher switcher =  (ViewSwitcher) MainActivity.this.findViewById(R.id.viewSwitcher);
	        
            // reset hides both children before one of them is shown again.
            switcher.reset();
            // A ViewSwitcher holds two children and wraps around, so showNext from child 1 and
            // showPrevious from child 0 each display the other child.
            if (switcher.getDisplayedChild() == 1)
            {
                switcher.showNext();
            }
            else
            {
                switcher.showPrevious();
            }
                
            if (isChecked) {
                try {
                    mExpandSound.start();
                }
                catch (Exception e) {}
            }
            else {
                try {
                    mShrinkSound.start();
                }
                catch (Exception e) {}
            }
	    }
	};
	
	 
	SeekBar.OnSeekBarChangeListener mSpeedSeekBarChangedListener = new SeekBar.OnSeekBarChangeListener() {
	    public void onStopTrackingTouch(SeekBar seekBar) {}
	    public void onStartTrackingTouch(SeekBar seekBar) {}
	    // Writes every change, including the programmatic setProgress in updateUI, because
	    // fromUser is not checked.
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	        PersistentSettings.drivingSpeed(progress);
	    }
	};
	
	View.OnClickListener mDrivingButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Selection 1 is driving mode; updateUI then checks the driving button and sets the
            // two response flags to match.
            PersistentSettings.setCurrentSelection(1);
            updateUI();
        }
        
	};
	
	View.OnClickListener mAlwaysButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Selection 2 is always mode; updateUI then clears driving-only responding and turns
            // auto responding on.
            PersistentSettings.setCurrentSelection(2);
            updateUI();
        }
        
    };

    /**
     * Turns the stored selection into radio states and two response flags, then syncs the toggle,
     * speed bar and widget. For example, selection 2 calls autoRespondOn(true) and
     * drivingRespondOn(false) and checks only the always button. Any value other than 1 or 2
     * leaves both flags and both radio buttons as they were.
     */
    public void updateUI()
    {
        int checkedId = PersistentSettings.getCurrentSelection();
            
        if (checkedId == 1) {
            PersistentSettings.autoRespondOn(false);
            mAlwaysRadioButton.setChecked(false);
            mDrivingRadioButton.setChecked(true);
            PersistentSettings.drivingRespondOn(true);
        }
                   
        if (checkedId == 2) {
            PersistentSettings.autoRespondOn(true);
            mDrivingRadioButton.setChecked(false);
            mAlwaysRadioButton.setChecked(true);
            PersistentSettings.drivingRespondOn(false);
        }
     
        // Calls setChecked, which can fire mOnOffCheckedListener, as noted there.
        mOnOffToggeButton.setChecked(PersistentSettings.systemOn());
        int drivingSpeed = PersistentSettings.drivingSpeed();
        // Calls setProgress, which fires the seek bar listener, and that listener writes the same
        // speed back to settings.
        mSpeedSeekbar.setProgress(drivingSpeed);
        
        AppWidgetManager gm = AppWidgetManager.getInstance(getApplicationContext());
        // Only the widget's background image is set on these RemoteViews before they are pushed to
        // mAppWidgetId.
        RemoteViews views = new RemoteViews(getBaseContext().getPackageName(), R.layout.sms_widget);
        
        // As in onPause, selection 0 shows the off background, and any other value shows the on
        // background.
        if (checkedId == 0)
        {
            views.setImageViewResource(R.id.ImageBackground, R.drawable.background_off);
        }
        else 
        {
            views.setImageViewResource(R.id.ImageBackground, R.drawable.background_on);
        }

        gm.updateAppWidget(mAppWidgetId, views);
    }

    /**
     * Builds the HTML labels for both buttons from the stored messages, falling back to each
     * mode's default string. It then replaces the buttons' layout ids with 1 and 2, which the
     * long-press editor uses as message indexes.
     */
    private void populateMessages()
    {   
        String customMessageColor = "<h3> <font color='#000000'>";
        String defaultMessage =  MainActivity.this.getResources().getString(R.string.default_driving_message);                
        String formatedMessage =  customMessageColor + PersistentSettings.getCustomMessage(1, defaultMessage) + "</h3>" + "</font>";
        // The instruction line carries a hint telling the user to long press to change the
        // message.
        String instText = getResources().getString(R.string.drivingInstMessage) + "<br>(long press to change)";
        String prefText = "<font color='#000000' > <b>" + instText + "</b></font>";
        
        // Set driving smart sms text
        mDrivingRadioButton.setText(Html.fromHtml("<br/>" + prefText + formatedMessage + "<br/>"));
        // After this, findViewById with the layout id no longer finds the button; code reaches it
        // through mDrivingRadioButton.
        mDrivingRadioButton.setId(1);

        defaultMessage =  MainActivity.this.getResources().getString(R.string.default_always_message);                
        formatedMessage =  customMessageColor + PersistentSettings.getCustomMessage(2, defaultMessage) + "</font>";
        String inst = getResources().getString(R.string.normalRespondInst) + "<br>(long press to change)";
        prefText = "<font color='#000000' > <b>" + inst + "</b></font><br/>";
        
        // Set normal response text
        mAlwaysRadioButton.setText(Html.fromHtml("<br/>" + prefText + formatedMessage + "<br/>"));
        // Id 2 matches the selection number and message index of the always mode.
        mAlwaysRadioButton.setId(2);
    }
	
	/**
	 * Adds a banner ad view to adLayout and loads it with a default AdRequest.
	 */
	public void loadBannerLayout() {
	    LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);

	    AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID"); 

	    adLayout.addView(adView);

	    // Initiate a generic request to load it with an ad 
	    adView.loadAd(new AdRequest());
	}

    /**
     * Adds a medium-rectangle ad to the overlay layout, the same layout loadControls stores in
     * mOverlayLayout.
     */
    public void loadOverlayLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.overlayLayout);

        
        AdView adView = new AdView(this, AdSize.IAB_MRECT, "YOUR_ADMOB_PUBLISHER_ID"); 

        layout.addView(adView);

        // Initiate a generic request to load it with an ad 
        adView.loadAd(new AdRequest());
    }
	
	@Override
	public void onStart() 
	{
        super.onStart();
        // Opens the analytics session; onStop closes it with onEndSession.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    /**
     * getIntent still returns the intent that first launched the activity, so the widget id is
     * read from the same extras as in onCreate.
     */
    @Override
	protected void onRestart() {
        Log.d(TAG, "OnRestart:Start");
		super.onRestart();
		
        // Create intent and extract widget id (if any)
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            Log.d(TAG, "OnRestart:Invalid Widget ID = " + String.valueOf(mAppWidgetId));
            Map<String,String> eventParam = new HashMap<String, String>();    
            String eventMessage = String.format("OnRestart:WidgetID = %d", mAppWidgetId);
            eventParam.put(TAG, eventMessage);
            FlurryAgent.onEvent(TAG, eventParam);
        }

        Log.d(TAG, "OnRestart:End");
    }
	
	/**
	 * Starts the GPS check, counts resumes for the rating prompt and may build the purchase
	 * prompt. Everything after the nag-count check, including the widget id re-read, runs only
	 * when that count is not NAG_NEVER_AGAIN.
	 */
	@Override
	public void onResume()
	{
		Log.d("SMSAnsweringMachine", "OnResume:Start");
		super.onResume();

		// onPause sets gpsListener to null, so each resume builds a new one before the
		// availability check.
		if (gpsListener == null) {
		    gpsListener = new GPSListener(this);
		}
		gpsListener.checkGPSServiceForAvailability();
		
		if (mPersistentVals == null) {
		    mPersistentVals = new PersistentSettings(this);
		}

		int ratingsVal = RateMyAppPreferences.ratingsNagCount(this);
		if (ratingsVal != RateMyAppDialog.NAG_NEVER_AGAIN) 
		{
		    int threshold = 20;
		    
		    // The count goes up by one on each resume. At 21 the rating dialog is shown and the
		    // count is set to 0, and the next line then raises it to 1.
		    if (ratingsVal > threshold) {
		         RateMyAppDialog rateDlg = new RateMyAppDialog(this);
		         rateDlg.show();
		         RateMyAppPreferences.ratingsNagCount(this, 0);
		    }
		        
		    RateMyAppPreferences.ratingsNagCount(this, RateMyAppPreferences.ratingsNagCount(this) + 1);   
		
		    // nextInt(10) returns 0 to 9, and the prompt is built when splashFreq <= newRand. For
		    // example, a frequency of 7 matches draws 7, 8 and 9, about three resumes in ten; 0
		    // matches every draw, and 10 or more matches none.
		    int newRand = rnd.nextInt(10);
		    int splashFreq = PurchaseDialogPreferences.getSplashFrequency(this);
		    String paidAppUri = "http://market.android.com/search?q=pname:com.client.DrivingSMSAnsweringMachinePaid";
		    if (splashFreq <= newRand) {
		        // The PurchaseDialog is constructed and not kept in any field.
		        @SuppressWarnings("unused")
                PurchaseDialog purchaseDlg = new PurchaseDialog(this, getResources().getString(R.string.app_name), paidAppUri);
		    }
		    
		    RateMyAppDialog.getOnlineData(this);
		    PurchaseDialog.getOnlineData(this);
		    
		    // Create intent and extract widget id (if any)
		    Intent intent = getIntent();
		    Bundle extras = intent.getExtras();
		    if (extras != null) {
		        mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		    }
		 
		    if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
		        Log.d(TAG, "OnCreate:Invalid Widget ID = " + String.valueOf(mAppWidgetId));
		        Log.d(TAG, "OnCreate: Widget ID = " + String.valueOf(mAppWidgetId));
		        Map<String,String> eventParam = new HashMap<String, String>();    
		        String eventMessage = String.format("OnResume:WidgetID = %d", mAppWidgetId);
		        eventParam.put(TAG, eventMessage);
		        FlurryAgent.onEvent(TAG, eventParam);
		    }
		    
		    Log.d(TAG, "OnResume:End");
		}
	}

	/**
	 * Ends GPS monitoring, logs the widget id and pushes the widget background for the current
	 * selection.
	 */
	@Override
	public void onPause() 
	{
		super.onPause();

		Log.d(TAG, "OnPause:Start");
		
		// onResume always assigns gpsListener before its nag-count check, so the listener is set
		// here in the normal resume-then-pause order.
		gpsListener.endGPSService();
		gpsListener = null;
		
		Log.d(TAG, "OnPause: Widget ID = " + String.valueOf(mAppWidgetId));
		Map<String,String> eventParam = new HashMap<String, String>();    
		String eventMessage = String.format("OnPause:WidgetID = %d", mAppWidgetId);
		eventParam.put(TAG, eventMessage);
		FlurryAgent.onEvent(TAG, eventParam);
		
        AppWidgetManager gm = AppWidgetManager.getInstance(getBaseContext());
        RemoteViews views = new RemoteViews(getBaseContext().getPackageName(), R.layout.sms_widget);
        int sel = PersistentSettings.getCurrentSelection();
        
        // Any nonzero selection, 1 or 2, shows the on background.
        if (sel != 0) {
            views.setImageViewResource(R.id.ImageBackground, R.drawable.background_on);
        }
        else {
            views.setImageViewResource(R.id.ImageBackground, R.drawable.background_off);
        }

        gm.updateAppWidget(mAppWidgetId, views);

		Log.d(TAG, "OnPause:End");
	}
	
	@Override
	protected void onStop() 
	{
		Log.d(TAG, "OnStop:Start");
		super.onStop();
		
        // Closes the session opened in onStart; the OnStop event is sent after that call.
        FlurryAgent.onEndSession(this);

        Map<String,String> eventParam = new HashMap<String, String>();    
	    eventParam.put(TAG, "OnStop");
	    FlurryAgent.onEvent(TAG, eventParam);
	    
        Log.d(TAG, "OnStop:End");
	}

	@Override
	protected void onDestroy() 
	{
		Log.d(TAG, "OnDestroy:Start");

		// Releases both players before handing off to super.onDestroy.
		mExpandSound.release();
		mShrinkSound.release();
		super.onDestroy();

		Log.d(TAG, "OnDestroy:End");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);

		// Only the share and about items are added here; the selection handler checks those two
		// ids.
		MenuItem iShare =menu.add(Menu.NONE,MAINMENU_SHARE,Menu.NONE,R.string.share);
		MenuItem iAbout =menu.add(Menu.NONE,MAINMENU_ABOUT,Menu.NONE,R.string.about);
		
		iShare.setIcon(android.R.drawable.ic_menu_share);
		iAbout.setIcon(android.R.drawable.ic_menu_help);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId()==MAINMENU_SHARE)
		{
			// Opens the contacts picker; the chosen contact comes back through onActivityResult
			// under ACTIVITY_RESPONSE_PICK_CONTACT.
			Intent iContactPick = new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
			startActivityForResult(iContactPick,ACTIVITY_RESPONSE_PICK_CONTACT);
		}
		if (item.getItemId()==MAINMENU_ABOUT)
		{
			DlgAbout dlg = new DlgAbout(this);
			dlg.show();
		}

		return true;
	}

	/**
	 * Looks up the picked contact, takes its first contact-method row, and uses that row's data as
	 * the recipient only if its kind is email; otherwise the preset address is kept. When the
	 * contact query returns no row, no email intent is sent.
	 */
	protected void sendShareEmail(Intent data)
	{
		Uri contactData = data.getData();
		String emailaddr ="None@gmail.com";

		String[] projection = new String[] { Contacts.People.NAME,
				Contacts.People.PRIMARY_EMAIL_ID,
				Contacts.People._ID};

		Cursor c = managedQuery(contactData, projection, null, null, null);
		if(c.moveToFirst()) {
			String conName = c.getString(c.getColumnIndexOrThrow(Contacts.People.NAME));
			long conID = c.getLong(c.getColumnIndexOrThrow(android.provider.BaseColumns._ID));
			Uri mailUri = Contacts.ContactMethods.CONTENT_URI;
			String[]emailprojection= new String[] {Contacts.ContactMethods.PERSON_ID, Contacts.ContactMethods.KIND, Contacts.ContactMethods.DATA};
			// conID is a long, so a contact with id 42 gives a clause of 42= followed by the
			// person id column name.
			String whereEmail = conID + "=" + Contacts.ContactMethods.PERSON_ID;
			Cursor emailCur = managedQuery(mailUri, emailprojection, whereEmail, null, Contacts.ContactMethods.PERSON_ID + " ASC");
			startManagingCursor(emailCur);  
			// Only the first row, in ascending person id order, is checked.
			if (emailCur.moveToFirst()) {
				long emailConId = emailCur.getLong(emailCur.getColumnIndex(Contacts.ContactMethods.PERSON_ID));
				int emailType = emailCur.getInt(emailCur.getColumnIndex(Contacts.ContactMethods.KIND));
				if(emailType == Contacts.KIND_EMAIL) {
					emailaddr=emailCur.getString(emailCur.getColumnIndex(Contacts.ContactMethods.DATA));
				}
			}
			
			Intent msg=new Intent(Intent.ACTION_SEND);
			msg.putExtra(Intent.EXTRA_EMAIL,new String[]{emailaddr});
			msg.putExtra(Intent.EXTRA_TEXT,"Check this out for your Android.  http://market.android.com/search?q=pname:com.client.DrivingSMSAnsweringMachine");
			msg.putExtra(Intent.EXTRA_SUBJECT, "Android App");
			// The message/rfc822 type limits the chooser to apps that handle email.
			msg.setType("message/rfc822");
			startActivity(Intent.createChooser(msg, "Send to Contact")); 
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the contact-pick request code is handled, and only with RESULT_OK; a cancelled pick
		// sends nothing.
		switch (requestCode)
		{
		case ACTIVITY_RESPONSE_PICK_CONTACT:
			// Pick contact and send Email
			if (resultCode==Activity.RESULT_OK)
			{
				sendShareEmail(data);
			}
			break;
		}
	}
}
