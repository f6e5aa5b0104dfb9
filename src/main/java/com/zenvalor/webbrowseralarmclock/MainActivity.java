/*
 * Runs the single screen of a web-page alarm clock: a WebView browser on top, a sliding panel for
 * the alarm time, weekdays and melody, and ad banners. Alarm state lives in default
 * SharedPreferences under keys such as ison, savedhour, savedmin, savedurl, tf1 to tf7, isfirst
 * and melno. The fields onoff, savedH, savedM and tf1 to tf7 are in-memory copies that setfirst
 * reloads and repaints from those keys. Saving or switching on fills an Intent for Alarm_Receiver
 * with the day flags and saved URL, wraps it in a request-code-0 broadcast PendingIntent and
 * registers it with AlarmManager to repeat daily; switching off cancels it and broadcasts alarm
 * off. A test button fetches the current page's text with Jsoup in the background and reads it
 * aloud with TextToSpeech while the chosen melody loops.
 */
package com.zenvalor.webbrowseralarmclock;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.icu.util.Calendar;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.tnkfactory.ad.TnkSession;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Implements the editor-action callback itself so the address field can hand its Enter, Next and
 * Done actions to onEditorAction.
 */
public class MainActivity extends AppCompatActivity implements TextView.OnEditorActionListener {

    /**
     * Interstitial loaded once in onCreate and shown from its own onAdLoaded callback.
     */
    private InterstitialAd interstitialAd;
    /**
     * Banner added to banner_container in onCreate and destroyed in onDestroy.
     */
    private AdView adView;

    Context context;
    WebViewInterface mWebViewInterface;
    EditText address;
    /**
     * Field holding how many leading characters of page text to skip before speaking; it is read
     * through skipCount.
     */
    EditText dltet;
    Button btnaddgo;
    LinearLayout bigmenu;
    Button btnopen;
    Button btnsave;
    Button btn1;
    Button btn2;
    Button btn3;
    Button btn4;
    Button btn5;
    Button btn6;
    Button btn7;
    Button btnexit;
    Button moffbtn;
    Button setting;
    ImageButton power;
    ImageButton utube;
    Animation upanim;
    Animation downanim;
    /**
     * True while the sliding menu is shown. It is flipped only in
     * SlidingPageAnimationListener.onAnimationEnd, so it still holds the old value while an
     * animation is running.
     */
    boolean isopen = false;
    /**
     * Explicit start URL. When it is null or empty, onCreate and btnexit fall back to the home
     * preference or the firsturl string.
     */
    String murl;
    /**
     * URL of the last page that finished loading. btnsave stores it as savedurl, doit fetches it,
     * and popsetting receives it as nowurlto.
     */
    String nowurl;
    /**
     * URL passed in the nowurlal extra of the launching Intent. When present it is loaded last, so
     * it replaces the home page.
     */
    String mur;
    InputMethodManager imm;

    WebView myWebView;
    ProgressBar progressBar;

    AlarmManager alarm_manager;
    TimePicker alarm_timepicker;
    Button alarm_onoff;
    TextView update_text;
    TextView mtxam;
    TextView mtxtime;
    TextView mtxweek;

    /**
     * Shared broadcast Intent for Alarm_Receiver. Its extras (extra, one_time, day_of_week, alurl)
     * are overwritten in place before each send or registration, so the last put wins.
     */
    Intent my_intent;
    Intent alintent;
    /**
     * pending_intent is set only by the one-shot al_on button; pending holds the repeating alarm
     * from registAlarm and registAlarm2. Both are built with request code 0 on the same receiver
     * Intent, so they name the same PendingIntent.
     */
    PendingIntent pending_intent;
    PendingIntent pending;

    /**
     * 1 when the alarm is on and 0 when it is off; mirrors the ison preference.
     */
    int onoff;
    /**
     * Saved alarm hour (0 to 23) and minute, defaulting to 7:07 when nothing is stored;
     * registAlarm2 and setfirst read these.
     */
    int savedH;
    int savedM;
    /**
     * Count of leading characters that speech skips. It is taken from skipCount when a test starts
     * or the alarm is saved, where it is stored as isdelno.
     */
    int nodlt;
    /**
     * Becomes 1 once the alarm has been saved. Until then setfirst leaves the large time, weekday
     * and ON/OFF labels untouched.
     */
    int isfirst;
    /**
     * Melody choice from the melno preference: 1, 2 and 3 select the three raw tracks, and any
     * other value means no melody.
     */
    int melno =1;
    /**
     * Counts presses of the test button. An even value means the next press starts the test; an
     * odd value means it stops it.
     */
    int testalif = 0;

    MediaPlayer media_song_m;
    TextToSpeech textToSpeech;

    /**
     * Text to speak. doit replaces it with the fetched page text, and stopping a test resets it to
     * this greeting, so a failed fetch speaks whatever value it held before.
     */
    String words = "Good Morning";
    /**
     * Seven weekday toggles, tf1 through tf7, paired with btn1 through btn7. Button presses change
     * only these fields; they reach preferences only through btnsave, and every setfirst call
     * overwrites them from preferences.
     */
    boolean tf1 = false;
    boolean tf2 = false;
    boolean tf3 = false;
    boolean tf4 = false;
    boolean tf5 = false;
    boolean tf6 = false;
    boolean tf7 = false;

    LinearLayout ln;

    /**
     * Pending WebView upload callbacks. The single-Uri one serves openFileChooser with request
     * code 1; the Uri array one serves onShowFileChooser with request code 2. Both are answered in
     * onActivityResult.
     */
    private ValueCallback<Uri> filePathCallbackNormal;
    private ValueCallback<Uri[]> filePathCallbackLollipop;
    /**
     * File URI the camera intent is told to write to. It is returned as the upload result when the
     * chooser comes back OK with no data Intent.
     */
    private Uri mCapturedImageURI;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView, so this call comes first in
        // onCreate.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        context = this;

        // The ad SDK is initialized before any ad object starts loading.
        AudienceNetworkAds.initialize(this); //  INTER
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Shows the interstitial the moment it arrives, so it appears over the screen
                // shortly after launch; the other callbacks do nothing.
                interstitialAd.show();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Starts the load whose completion triggers onAdLoaded above.
        interstitialAd.loadAd();

        //Banner
        adView = new AdView(this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        // Find the Ad Container
        LinearLayout adContainer = findViewById(R.id.banner_container);
        // Add the ad view to your activity layout
        adContainer.addView(adView);
        adView.loadAd();


        //Alarm
        this.alarm_manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        this.alarm_timepicker = findViewById(R.id.timePicker);
        this.update_text = findViewById(R.id.update_text);

        this.mtxam = findViewById(R.id.txam);
        this.mtxtime = findViewById(R.id.txtime);
        this.mtxweek = findViewById(R.id.txweek);

        View decorView = getWindow().getDecorView();
        mur = getIntent().getStringExtra("nowurlal"); //MainActivity 에 왔나요?


        // On API 23 and up, the status bar is painted white and the light-status-bar flag switches
        // its icons to dark.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (decorView != null) {
                int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                decorView.setSystemUiVisibility(uiOptions);
                getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
            }
        }

        // Without permission to draw over other apps, this shows a localized long toast near the
        // top and then the show_per dialog, which leads to the overlay settings page. Unlisted
        // languages fall back to the English text.
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.toast_border,
                    findViewById(R.id.toast_layout_root));

            TextView text = layout.findViewById(R.id.text);

            if (Locale.getDefault().getLanguage().equals("ko")) {
                text.setText("<다른 앱 위에 표시>에 동의 해주셔야 알람이 정상적으로 노출됩니다.");
            } else if (Locale.getDefault().getLanguage().equals("ar")) {
                text.setText("إذا وافقت على الإذن ، فسيُعرض الإنذار بشكل طبيعي");
            } else if (Locale.getDefault().getLanguage().equals("en")) {
                text.setText("If you agree to the permission, the alarm will be exposed normally");
            } else if (Locale.getDefault().getLanguage().equals("hi")) {
                text.setText("यदि आप अनुमति से सहमत हैं, तो अलार्म सामान्य रूप से उजागर किया जाएगा");
            } else if (Locale.getDefault().getLanguage().equals("vi")) {
                text.setText("Nếu bạn đồng ý cho phép, báo thức sẽ được hiển thị bình thường");
            } else if (Locale.getDefault().getLanguage().equals("es")) {
                text.setText("Si acepta el permiso, la alarma estará expuesta normalmente");
            } else if (Locale.getDefault().getLanguage().equals("pt")) {
                text.setText("Se você concordar com a permissão, o alarme será exposto normalmente");
            } else if (Locale.getDefault().getLanguage().equals("fr")) {
                text.setText("Si vous acceptez l'autorisation, l'alarme sera exposée normalement");
            } else {
                text.setText("If you agree to the permission, the alarm will be exposed normally");
            }

            // A custom-view toast: the inflated toast_border layout replaces the default look, and
            // it is placed 350 pixels below the top edge.
            Toast toast = new Toast(getApplicationContext());

            toast.setDuration(Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 0, 350);
            toast.setView(layout);
            toast.show();

            show_per();
        }


        // This calendar is captured by the on/off and save listeners below, which set its hour and
        // minute from the stored or picked time.
        Calendar calendar = Calendar.getInstance();
        this.imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // my_intent targets Alarm_Receiver for every broadcast and alarm registration; alintent
        // starts AlActivity.
        this.my_intent = new Intent(this.context, Alarm_Receiver.class);
        this.alintent = new Intent(this.context, AlActivity.class);

        this.progressBar = findViewById(R.id.prom);
        // Tints the progress drawable black; SRC_IN keeps the drawable's shape and replaces its
        // colour.
        progressBar.getProgressDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);

        this.address = findViewById(R.id.editText);
        this.dltet = findViewById(R.id.editText2);
        // Enter, Next or Done in the address field go to onEditorAction, which loads the typed
        // URL.
        address.setOnEditorActionListener(this);

        this.btnaddgo = findViewById(R.id.btntestal2);

        this.bigmenu = findViewById(R.id.menuout);
        this.btnopen = findViewById(R.id.button3);
        this.btnsave = findViewById(R.id.btntestal3);
        this.btn1 = findViewById(R.id.button11);
        this.btn2 = findViewById(R.id.button10);
        this.btn3 = findViewById(R.id.button9);
        this.btn4 = findViewById(R.id.button8);
        this.btn5 = findViewById(R.id.button7);
        this.btn6 = findViewById(R.id.button6);
        this.btn7 = findViewById(R.id.button5);
        this.btnexit = findViewById(R.id.btnexit);
        this.moffbtn = findViewById(R.id.offbtn);
        this.setting = findViewById(R.id.button4);
        this.power = findViewById(R.id.imageButton4);
        this.utube = findViewById(R.id.imageButton4_tube);

        // All alarm state on this screen is read from the default SharedPreferences.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.onoff = prefs.getInt("ison", 0); // which number I store  0 : not saved so
        this.savedH = prefs.getInt("savedhour", 7);
        this.savedM = prefs.getInt("savedmin", 7);
        this.isfirst = prefs.getInt("isfirst", 0); //main 관련

        this.melno = prefs.getInt("melno", 1); //멜로디 선택했나

        // Pre-creates a MediaPlayer for the stored melody without starting it, after stopmel
        // releases any previous player. Any value other than 1 to 3 leaves media_song_m null.
        if (melno == 1) {
            stopmel();
            this.media_song_m = MediaPlayer.create(this, R.raw.nocturne);
        } else if (melno == 2) {
            stopmel();
            this.media_song_m = MediaPlayer.create(this, R.raw.piano_sonata);
        } else if (melno == 3) {
            stopmel();
            this.media_song_m = MediaPlayer.create(this, R.raw.waltz);
        } else if (melno == 4) {
            stopmel();
        }else{
            stopmel();
        }

        this.alarm_onoff = findViewById(R.id.button2);

        // setfirst must run after the weekday buttons and alarm_onoff are found, because it
        // recolours them and reloads onoff, tf1 to tf7 and isfirst from preferences.
        setfirst();

        // The on state paints alarm_onoff black with white text; the off state keeps the layout's
        // own colours and only sets the label.
        if (this.onoff == 1) {
            int c7 = getResources().getColor(R.color.colorWhite);
            int c8 = getResources().getColor(R.color.colorBlack);
            alarm_onoff.setBackgroundColor(c8);
            alarm_onoff.setTextColor(c7);
            alarm_onoff.setText(R.string.on2);
        } else {
            alarm_onoff.setText(R.string.off2);
        }

        // upanim slides the menu out and downanim slides it in. Both share one listener that flips
        // isopen when either animation ends.
        upanim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_slide_out_bottom);
        downanim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.anim_slide_in_bottom);
        SlidingPageAnimationListener animationListener = new SlidingPageAnimationListener();
        upanim.setAnimationListener(animationListener);
        downanim.setAnimationListener(animationListener);

        // The speech engine initializes asynchronously. onInit applies the device locale, shows a
        // toast for missing or unsupported language data, and otherwise sets pitch 0.8 and rate
        // 0.95.
        textToSpeech = new TextToSpeech(MainActivity.this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int language = textToSpeech.setLanguage(Locale.getDefault());
                    if (language == TextToSpeech.LANG_MISSING_DATA || language == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Toast.makeText(getApplicationContext(), "This language is not supported", Toast.LENGTH_LONG).show();
                    } else {
                        textToSpeech.setPitch(0.8f); //음성의 음높이를 설정
                        textToSpeech.setSpeechRate(0.95f);//음성의 속도를 설정
                    }
                }
            }
        });

        // When aling is 1, the alarm screen opens straight away and receives the stored
        // isonceonoff value.
        if (prefs.getInt("aling", 0) == 1) {
            alintent.putExtra("isonceonoff", prefs.getInt("isonceonoff", 0));
            startActivity(alintent);
        }

        /*WebView*/
        this.myWebView = findViewById(R.id.webm);
        // Keeps every link inside this WebView, and ties the progress bar and address field to
        // page loading.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // Each finished page, including any redirect target, rewrites the address field
                // and nowurl, so nowurl follows the last page completed.
                address.setText(url);
                nowurl = url;

                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Shows the description from the error callback appended directly after the text
                // Loading error.
                Toast.makeText(MainActivity.this, "Loading error" + description, Toast.LENGTH_SHORT).show();

            }
        });


        // JavaScript and DOM storage are turned on so script-driven pages work; zoom uses the
        // built-in controls.
        WebSettings myWebSettings = myWebView.getSettings();
        myWebSettings.setJavaScriptEnabled(true);          //자바스크립트 구동
        myWebSettings.setBuiltInZoomControls(true);       //줌 기능 사용
        myWebSettings.setSupportZoom(true);             //줌 기능 사용
        myWebSettings.setDomStorageEnabled(true);         //스토리지 사용여부

        this.mWebViewInterface = new WebViewInterface(this, myWebView);
        // 자바스크립트가 android라는 이름으로 안드로이드의 메소드를 호출할 수 있게 해준다.
        myWebView.addJavascriptInterface(mWebViewInterface, "Android");

        // Chrome client that handles file-upload requests from pages and drives the progress bar;
        // FullscreenableChromeClient is constructed with this activity.
        myWebView.setWebChromeClient(new FullscreenableChromeClient(this) {


            // The one-argument and three-argument overloads both funnel into the two-argument
            // version.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                filePathCallbackNormal = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);

            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooser(uploadMsg, acceptType);
            }


            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                if (filePathCallbackLollipop != null) {
                    filePathCallbackLollipop = null;
                }
                filePathCallbackLollipop = filePathCallback;

                String imageStorageDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString();

                // Creates the AndroidExampleFolder subfolder when it is absent.
                File file = new File(imageStorageDir, "AndroidExampleFolder");
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Create camera captured image file path and name
                File imageFile = new File(file + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis()) + ".jpg");

                // Kept in a field because the camera returns no data Intent; onActivityResult
                // reads it back.
                mCapturedImageURI = Uri.fromFile(imageFile);

                // Create camera capture image intent
                final Intent captureImageIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);

                // Content picker limited to openable image items; the camera intent is added to
                // its chooser below.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);

                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                // Create file chooser intent
                Intent chooserIntent = Intent.createChooser(i, "Image Chooser");

                // Set camera intent to file chooser
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS
                        , new Parcelable[]{captureImageIntent});

                // On select image call onActivityResult method of activity
                startActivityForResult(chooserIntent, 2);


                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs from 0 to 100 and maps straight onto the bar.
                progressBar.setProgress(newProgress);
            }
        });

        // Start page: the home preference, or firsturl while home still holds the marker string
        // not. A non-empty murl outranks both.
        String pmurl = prefs.getString("home", "not");

        if (pmurl.equals("not")) {

            if (this.murl == null || this.murl.length() == 0) {
                myWebView.loadUrl(getString(R.string.firsturl));
            } else {
                myWebView.loadUrl(this.murl);
            }

        } else {

            if (this.murl == null || this.murl.length() == 0) {
                myWebView.loadUrl(pmurl);
            } else {
                myWebView.loadUrl(this.murl);
            }
        }

        // A URL handed in through nowurlal is loaded after the start page, so it is the page that
        // ends up shown.
        if (!TextUtils.isEmpty(mur)) {
            myWebView.loadUrl(mur);
        }

        // Toggles the alarm. Turning off repaints the button, persists ison 0, sets the OFF label,
        // cancels both PendingIntents, broadcasts alarm off and cancels again through
        // cancelAlarm_new. Turning on persists ison 1, broadcasts alarm off, reloads the stored
        // weekdays through setfirst and re-registers at savedH:savedM through registAlarm2.
        this.alarm_onoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);

                hideKeyboard();

                if (onoff == 1) {

                    alarm_onoff.setBackgroundColor(c7);
                    alarm_onoff.setTextColor(c8);
                    alarm_onoff.setText(R.string.off2);

                    Toast.makeText(getApplicationContext(), R.string.off, Toast.LENGTH_LONG).show();

                    onoff = 0;
                    SharedPreferences pref2 = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    SharedPreferences.Editor edit2 = pref2.edit();
                    edit2.putInt("ison", onoff);
                    edit2.apply();

                    set_alarm_text("Alarm off!");

                    moffbtn.setText("OFF");
                    moffbtn.setTextColor(Color.parseColor("#BDBDBD"));

                    if (pending_intent != null) {
                        alarm_manager.cancel(pending_intent);
                    }

                    if (pending != null) {
                        alarm_manager.cancel(pending);
                    }

                    // Cancelling removes only future triggers; this direct broadcast delivers
                    // alarm off to Alarm_Receiver right away.
                    my_intent.putExtra("extra", "alarm off");

                    sendBroadcast(my_intent);

                    cancelAlarm_new(MainActivity.this, 0);

                } else {

                    alarm_onoff.setBackgroundColor(c8);
                    alarm_onoff.setTextColor(c7);
                    alarm_onoff.setText(R.string.on2);

                    Toast.makeText(getApplicationContext(), R.string.on, Toast.LENGTH_LONG).show();

                    onoff = 1;
                    SharedPreferences pref3 = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    SharedPreferences.Editor edit3 = pref3.edit();
                    edit3.putInt("ison", onoff);
                    edit3.apply();

                    if (pending_intent != null) {
                        alarm_manager.cancel(pending_intent);
                    }

                    // Sent before re-registering, so the receiver gets alarm off before the new
                    // schedule is set.
                    my_intent.putExtra("extra", "alarm off");

                    sendBroadcast(my_intent);

                    calendar.set(Calendar.HOUR_OF_DAY, MainActivity.this.savedH);
                    calendar.set(Calendar.MINUTE, MainActivity.this.savedM);

                    // setfirst runs first so tf1 to tf7 hold the stored weekdays rather than
                    // unsaved button toggles when registAlarm2 builds its day array.
                    setfirst();
                    registAlarm2();
                }
            }
        });

        // Saves the whole alarm. The picker time, current URL, weekday toggles and skip count go
        // into preferences with ison, isfirst and whichal all set to 1; the alarm is then
        // re-registered from the picker time through registAlarm.
        this.btnsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();

                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);

                alarm_onoff.setBackgroundColor(c8);
                alarm_onoff.setTextColor(c7);
                alarm_onoff.setText(R.string.on2);

                Toast.makeText(getApplicationContext(), R.string.on, Toast.LENGTH_LONG).show();

                onoff = 1;

                // Reads the skip field now, so a blank or non-numeric entry is stored as 0 under
                // isdelno.
                nodlt = skipCount();

                SharedPreferences pref3 = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                SharedPreferences.Editor edit3 = pref3.edit();

                edit3.putInt("ison", onoff);       //1
                edit3.putInt("isdelno", nodlt);    //2
                edit3.putInt("savedhour", alarm_timepicker.getHour());   //3
                edit3.putInt("savedmin", alarm_timepicker.getMinute()); //4
                // If no page has finished loading yet, nowurl is still null at this point.
                edit3.putString("savedurl", nowurl);//5
                // whichal 1 marks a web-page alarm, so setfirst prefixes the summary with Web-;
                // any other value shows Video- with youurlall.
                edit3.putInt("whichal", 1);//6
                edit3.putInt("isfirst", 1);//7

                edit3.putBoolean("tf1", tf1);//8
                edit3.putBoolean("tf2", tf2);//9
                edit3.putBoolean("tf3", tf3);//10
                edit3.putBoolean("tf4", tf4);//11
                edit3.putBoolean("tf5", tf5);//12
                edit3.putBoolean("tf6", tf6);//13
                edit3.putBoolean("tf7", tf7);//14
                edit3.apply();

                // The fields follow the picker so that setfirst and registAlarm2 use the new time.
                savedH = alarm_timepicker.getHour();
                savedM = alarm_timepicker.getMinute();

                if (pending_intent != null) {
                    alarm_manager.cancel(pending_intent);
                }

                my_intent.putExtra("extra", "alarm off");

                sendBroadcast(my_intent);

                calendar.set(Calendar.HOUR_OF_DAY, alarm_timepicker.getHour());
                calendar.set(Calendar.MINUTE, alarm_timepicker.getMinute());

                int hour = alarm_timepicker.getHour();
                int minute = alarm_timepicker.getMinute();

                String hour_string = String.valueOf(hour);
                String minute_string = String.valueOf(minute);

                // Converts to a 12-hour hour with no AM/PM: 15:05 becomes 3:05, while 12 stays 12
                // and 0 stays 0. Minutes under 10 get a leading zero, so 7 shows as 07. Because
                // onoff is now 1, the setfirst call below replaces this text with its AM/PM
                // summary.
                if (hour > 12) {
                    hour_string = String.valueOf(hour - 12);

                }
                if (minute < 10) {
                    minute_string = "0" + String.valueOf(minute);
                }

                set_alarm_text("Alarm set to: " + hour_string + ":" + minute_string);

                // Reloads tf1 to tf7 from the values just saved and repaints the buttons;
                // registAlarm then reads those fields.
                setfirst();
                // alarm start
                registAlarm();


            }
        });

        //set alarm button
        Button al_on = findViewById(R.id.start_al);
        // One-shot alarm from the picker time. It schedules a single RTC_WAKEUP broadcast carrying
        // alarm on at setTriggerTime; the other extras keep whatever my_intent already holds.
        al_on.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int hour = alarm_timepicker.getHour();
                int minute = alarm_timepicker.getMinute();

                String hour_string = String.valueOf(hour);
                String minute_string = String.valueOf(minute);

                if (hour > 12) {
                    hour_string = String.valueOf(hour - 12);
                }
                if (minute < 10) {
                    minute_string = "0" + String.valueOf(minute);
                }

                set_alarm_text("Alarm set to: " + hour_string + ":" + minute_string);

                my_intent.putExtra("extra", "alarm on");


                // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent that
                // getPendingIntent returns, with its extras overwritten from my_intent.
                pending_intent = PendingIntent.getBroadcast(MainActivity.this, 0, my_intent, PendingIntent.FLAG_UPDATE_CURRENT);

                alarm_manager.set(AlarmManager.RTC_WAKEUP, setTriggerTime(), pending_intent);
            }
        });

        //off alarm button
        Button al_off = findViewById(R.id.end_al);
        // Cancels the same way cancelAlarm does, but leaves ison and the on/off buttons untouched.
        al_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_alarm_text("Alarm off!");

                if (pending_intent != null) {
                    alarm_manager.cancel(pending_intent);
                }
                my_intent.putExtra("extra", "alarm off");
                sendBroadcast(my_intent);

                cancelAlarm_new(MainActivity.this, 0);
            }
        });

        // Each weekday button flips its tf flag and swaps between black-on-white and
        // white-on-black. Nothing is saved until btnsave runs.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);
                if (tf1 == false) {
                    btn1.setBackgroundColor(c8);
                    btn1.setTextColor(c7);
                    tf1 = true;
                } else {
                    btn1.setBackgroundColor(c7);
                    btn1.setTextColor(c8);
                    tf1 = false;
                }
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);
                if (tf2 == false) {
                    btn2.setBackgroundColor(c8);
                    btn2.setTextColor(c7);
                    tf2 = true;
                } else {
                    btn2.setBackgroundColor(c7);
                    btn2.setTextColor(c8);
                    tf2 = false;
                }
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);
                if (tf3 == false) {
                    btn3.setBackgroundColor(c8);
                    btn3.setTextColor(c7);
                    tf3 = true;
                } else {
                    btn3.setBackgroundColor(c7);
                    btn3.setTextColor(c8);
                    tf3 = false;
                }
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);
                if (tf4 == false) {
                    btn4.setBackgroundColor(c8);
                    btn4.setTextColor(c7);
                    tf4 = true;
                } else {
                    btn4.setBackgroundColor(c7);
                    btn4.setTextColor(c8);
                    tf4 = false;
                }
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);
                if (tf5 == false) {
                    btn5.setBackgroundColor(c8);
                    btn5.setTextColor(c7);
                    tf5 = true;
                } else {
                    btn5.setBackgroundColor(c7);
                    btn5.setTextColor(c8);
                    tf5 = false;
                }
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);
                if (tf6 == false) {
                    btn6.setBackgroundColor(c8);
                    btn6.setTextColor(c7);
                    tf6 = true;
                } else {
                    btn6.setBackgroundColor(c7);
                    btn6.setTextColor(c8);
                    tf6 = false;
                }
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);
                if (tf7 == false) {
                    btn7.setBackgroundColor(c8);
                    btn7.setTextColor(c7);
                    tf7 = true;
                } else {
                    btn7.setBackgroundColor(c7);
                    btn7.setTextColor(c8);
                    tf7 = false;
                }
            }
        });

        // Home button: repeats the start-page choice from onCreate, reading the home preference
        // again at click time.
        btnexit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                String mmu = prefs.getString("home", "not");

                if (mmu.equals("not")) {

                    if (murl == null || murl.length() == 0) {
                        myWebView.loadUrl(getString(R.string.firsturl));
                    } else {
                        myWebView.loadUrl(murl);
                    }

                } else {
                    if (murl == null || murl.length() == 0) {
                        myWebView.loadUrl(mmu);
                    } else {
                        myWebView.loadUrl(murl);
                    }
                }


            }
        });

        // Test toggle. On an even count it reads the skip count, fetches and speaks the current
        // page through doit, and starts the melody. On an odd count it stops speech, resets words
        // and stops the player.
        this.btnaddgo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideKeyboard();

                if (testalif % 2 == 0) {

                    nodlt = skipCount();

                    btnaddgo.setText(R.string.teststop);
                    // AsyncTask runs the network fetch off the UI thread; speech begins in
                    // onPostExecute once the text arrives.
                    new doit().execute();
                    testalif++;
                    // The melody starts immediately, while the fetch is still running, so it plays
                    // underneath the speech.
                    listenmelset();

                } else {
                    btnaddgo.setText(R.string.testalarm);
                    testalif++;

                    if (textToSpeech != null) {
                        textToSpeech.stop();
                        words = "Good Morning";
                        if (media_song_m != null) {
                            media_song_m.stop();
                            // prepare after stop puts the player back into a startable state; the
                            // next test still releases it through listenmelset and creates a new
                            // one.
                            try {
                                media_song_m.prepare();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                }
            }

        });

        // Stops any speech and opens popend, the same action the back key takes when there is no
        // history.
        this.power.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (textToSpeech != null) {
                    textToSpeech.stop();
                }

                Intent intent = new Intent(MainActivity.this, popend.class);
                startActivity(intent);
            }
        });


        // On API 21 and up, opens setyouActivity with a shared-element transition that pairs utube
        // with the view named sclogo.
        this.utube.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (textToSpeech != null) {
                    textToSpeech.stop();
                }

                Intent intent = new Intent(getApplicationContext(), setyouActivity.class);

                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){

                    Pair<View,String> p1 = Pair.create(utube, "sclogo");

                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(MainActivity.this, p1);
                    startActivity(intent, options.toBundle());
                }
                else {
                    startActivity(intent);
                }


            }
        });


        // Releases the melody and stops speech before opening popsetting, passing the current URL
        // as nowurlto.
        this.setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                stopmel();
                if (textToSpeech != null) {
                    textToSpeech.stop();
                }

                Intent intent = new Intent(MainActivity.this, popsetting.class);
                intent.putExtra("nowurlto", nowurl);
                startActivity(intent);
            }
        });


        // The same on/off toggle as alarm_onoff, except it reads ison from preferences first so it
        // acts on the stored state, and it also updates its own ON/OFF label.
        this.moffbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);

                SharedPreferences pref3 = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

                onoff = pref3.getInt("ison", 0); // which number I store  0 : not saved so

                if (onoff == 1) {

                    moffbtn.setText("OFF");
                    moffbtn.setTextColor(Color.parseColor("#BDBDBD"));

                    onoff = 0;

                    SharedPreferences.Editor edit3 = pref3.edit();
                    edit3.putInt("ison", onoff);
                    edit3.apply();

                    Toast.makeText(getApplicationContext(), R.string.off, Toast.LENGTH_LONG).show();

                    set_alarm_text("Alarm off!");

                    alarm_onoff.setBackgroundColor(c7);
                    alarm_onoff.setTextColor(c8);
                    alarm_onoff.setText(R.string.off2);

                    if (pending_intent != null) {
                        alarm_manager.cancel(pending_intent);
                    }

                    if (pending != null) {
                        alarm_manager.cancel(pending);
                    }

                    my_intent.putExtra("extra", "alarm off");

                    sendBroadcast(my_intent);

                    cancelAlarm_new(MainActivity.this, 0);
                } else {

                    moffbtn.setText("ON");
                    moffbtn.setTextColor(Color.parseColor("#000000"));

                    alarm_onoff.setBackgroundColor(c8);
                    alarm_onoff.setTextColor(c7);
                    alarm_onoff.setText(R.string.on2);

                    Toast.makeText(getApplicationContext(), R.string.on, Toast.LENGTH_LONG).show();

                    onoff = 1;
                    SharedPreferences.Editor edit3 = pref3.edit();
                    edit3.putInt("ison", onoff);
                    edit3.apply();

                    if (pending_intent != null) {
                        alarm_manager.cancel(pending_intent);
                    }

                    my_intent.putExtra("extra", "alarm off");

                    sendBroadcast(my_intent);

                    calendar.set(Calendar.HOUR_OF_DAY, MainActivity.this.savedH);
                    calendar.set(Calendar.MINUTE, MainActivity.this.savedM);

                    setfirst();
                    registAlarm2();
                }
            }
        });


    }


    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Reacts to Next, a hardware Enter key, or Done from the address field; event can be null
        // for IME actions, hence the null check.
        if (actionId ==EditorInfo.IME_ACTION_NEXT
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                || (view.getId() == R.id.editText && actionId == EditorInfo.IME_ACTION_DONE)) {
            String mali2 = address.getText().toString();

            if (mali2.contains("http://") || mali2.contains("https://")){

            }else{
               mali2 = "http://" + mali2;
            }
            myWebView.loadUrl(mali2);
        }
        // Returning false lets the framework also run its default handling for the action.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {


        // Request 1 answers the single-Uri callback. A cancel or missing data passes null, and the
        // callback is cleared so it is answered only once.
        if (requestCode == 1) {

            if (null == filePathCallbackNormal) return;

            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();

            filePathCallbackNormal.onReceiveValue(result);

            filePathCallbackNormal = null;


        } else if (requestCode == 2) {

            // Starts as an empty array, so a cancelled chooser reports no files rather than null.
            Uri[] results = new Uri[0];

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (resultCode == Activity.RESULT_OK) {
                    if (intent == null) {
                        // A null data Intent on OK means the camera was used, and the image is at
                        // mCapturedImageURI.
                        results = new Uri[]{mCapturedImageURI};
                    } else {
                        // parseResult extracts the chosen content URIs from the returned Intent.
                        results = WebChromeClient.FileChooserParams
                                .parseResult(resultCode, intent);
                    }
                }
                filePathCallbackLollipop.onReceiveValue(results);

            }

        }


    }

    /**
     * Layout click handler for the menu button. If the menu is open, it plays the slide-out and
     * restores the button's white colours; if closed, it shows the panel, plays the slide-in and
     * darkens the button. isopen changes only when the animation ends, so a second tap during an
     * animation repeats the same branch.
     */
    public void onButton1Clicked(View v)
    {
        TnkSession.actionCompleted(this);
        if (isopen == true) {
            bigmenu.startAnimation(upanim);
            int c7 = getResources().getColor(R.color.colorWhite);
            int c8 = getResources().getColor(R.color.colorBlack);

            btnopen.setBackgroundColor(c7);
            btnopen.setTextColor(c8);
            hideKeyboard();
        } else {
            // The panel has to be visible before the slide-in starts, so that the animation is
            // seen.
            bigmenu.setVisibility(View.VISIBLE);
            bigmenu.startAnimation(downanim);
            int c7 = getResources().getColor(R.color.colorWhite);
            int c8 = getResources().getColor(R.color.colorBlack);

            btnopen.setBackgroundColor(c8);
            btnopen.setTextColor(c7);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history and slides the menu out if it is open; returning true
        // consumes the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack();
            if (isopen == true) {
                bigmenu.startAnimation(upanim);
                int c7 = getResources().getColor(R.color.colorWhite);
                int c8 = getResources().getColor(R.color.colorBlack);

                btnopen.setBackgroundColor(c7);
                btnopen.setTextColor(c8);
            }

            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_BACK) && !myWebView.canGoBack()) {

            if (textToSpeech != null) {
                textToSpeech.stop();
            }
            Intent intent = new Intent(MainActivity.this, popend.class);
            startActivity(intent);
            return true;
        }

        // Every other key keeps its default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Shared by upanim and downanim. The end of either animation flips isopen, and the end of the
     * slide-out also hides the panel.
     */
    private class SlidingPageAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (isopen == true) {
                bigmenu.setVisibility(View.INVISIBLE);
                isopen = false;
            } else {
                isopen = true;
            }
        }
    }


    private void set_alarm_text(String output) {
        this.update_text.setText(output);
    }

    /**
     * Fetches nowurl with Jsoup in the background and keeps the whole document's text in words.
     * Any failure, including a null nowurl, is printed, and words keeps its earlier value.
     */
    public class doit extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // connect(...).get() performs a blocking HTTP GET and parses the HTML, which is
                // why it runs in doInBackground.
                Document doc = Jsoup.connect(MainActivity.this.nowurl).get();
                words = doc.text();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread once the fetch finishes and queues the text for speech.
            super.onPostExecute(result);
            speech(words);
        }
    }

    /**
     * Speaks words after dropping its first nodlt characters, queued in 150-character pieces with
     * QUEUE_ADD so they play in order. Cutting continues until substring runs past the end and
     * throws; the catch then speaks the remainder and leaves the loop. For example, 400 characters
     * with nodlt 50 leave 350, spoken as 0-150, 150-300 and then 300-350 from the catch. Text
     * shorter than nodlt is spoken whole.
     */
    private void speech(String words) {
        String rest = words.length() < nodlt ? words : words.substring(nodlt);

        int start = 0;
        int end = 150;

        while (true) {
            Log.e("in loop", "" + start);

            try {
                String sub = rest.substring(start, end);

                HashMap<String, String> myHash = new HashMap<String, String>();
                // The chunk text doubles as the utterance ID for the HashMap overload of speak.
                myHash.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, sub);
                textToSpeech.speak(sub, TextToSpeech.QUEUE_ADD, myHash);

                start += 150;
                end += 150;
            } catch (Exception e) {
                // Reached once end passes the text length. The remainder is empty when the length
                // is an exact multiple of 150.
                String sub = rest.substring(start, rest.length());
                textToSpeech.speak(sub, TextToSpeech.QUEUE_ADD, null);
                break;
            }
        }
    }


    /** The skip count typed in the skip field; 0 when it is empty or not a number that fits. */
    private int skipCount() {
        try {
            return Integer.parseInt(dltet.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Hides the soft keyboard for whichever of the two fields holds it.
     */
    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(address.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(dltet.getWindowToken(), 0);
    }


    /**
     * Clears any registered alarm in three steps: it cancels pending_intent if set, broadcasts
     * alarm off to Alarm_Receiver, and cancels through cancelAlarm_new. That last step also
     * reaches pending, because both use request code 0 for the same receiver.
     */
    private void cancelAlarm() {

        if (pending_intent != null) {
            alarm_manager.cancel(pending_intent);
        }

        my_intent.putExtra("extra", "alarm off");

        sendBroadcast(my_intent);

        cancelAlarm_new(MainActivity.this, 0);

    }

    /**
     * Finds the next time the picker's hour and minute occur, at second 0: today if that time is
     * still ahead, otherwise the same time tomorrow. For example, at 08:00 with 07:30 picked,
     * today's 07:30 has passed, so one INTERVAL_DAY (86,400,000 ms) is added. A time equal to the
     * current minute counts as passed once its first millisecond is gone.
     */
    private long setTriggerTime() {

        long now = System.currentTimeMillis();

        Calendar triggerTimeCal = Calendar.getInstance();
        triggerTimeCal.set(Calendar.HOUR_OF_DAY, alarm_timepicker.getHour());
        triggerTimeCal.set(Calendar.MINUTE, alarm_timepicker.getMinute());
        triggerTimeCal.set(Calendar.SECOND, 0);
        triggerTimeCal.set(Calendar.MILLISECOND, 0);

        long triggerTime = triggerTimeCal.getTimeInMillis();

        if (now > triggerTime) {
            triggerTime += AlarmManager.INTERVAL_DAY;
        }

        return triggerTime;

    }

    /**
     * Same calculation as setTriggerTime, but from the stored savedH and savedM, for switching
     * back on without the picker.
     */
    private long setTriggerTime2() {

        long now = System.currentTimeMillis();

        Calendar triggerTimeCal = Calendar.getInstance();
        triggerTimeCal.set(Calendar.HOUR_OF_DAY, this.savedH);
        triggerTimeCal.set(Calendar.MINUTE, this.savedM);
        triggerTimeCal.set(Calendar.SECOND, 0);
        triggerTimeCal.set(Calendar.MILLISECOND, 0);

        long triggerTime = triggerTimeCal.getTimeInMillis();

        if (now > triggerTime) {
            triggerTime += AlarmManager.INTERVAL_DAY;
        }

        return triggerTime;

    }


    /**
     * Registers the daily repeating alarm at the picker time; cancelAlarm runs first, so only one
     * registration stays active. The Intent carries one_time false, the day_of_week flags, alarm
     * on and the saved URL, and AlarmManager fires it every day.
     */
    private void registAlarm() {
        cancelAlarm();

        // Slot 0 is a fixed false, so the seven flags occupy indices 1 through 7.
        boolean day_of_week[] = {false, tf1, tf2, tf3, tf4, tf5, tf6, tf7};


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        boolean isEnableDay = false;
        for (boolean day : day_of_week) {
            if (day) {
                isEnableDay = true;
                break;
            }
        }

        // With at least one day picked, the flags are sent as they stand.
        if (isEnableDay) {

            my_intent.putExtra("one_time", false);

            my_intent.putExtra("day_of_week", day_of_week);

            my_intent.putExtra("extra", "alarm on");

            // alurl comes from preferences rather than nowurl, so it is the URL btnsave last
            // stored, or firsturl when none is stored.
            my_intent.putExtra("alurl", prefs.getString("savedurl", getString(R.string.firsturl)));

            pending = getPendingIntent(my_intent);

            long triggerTime = setTriggerTime();

            alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, pending);

        } else {
            // With no day picked, all seven days are selected and saved back as tf1 to tf7, and
            // setfirst repaints the buttons and reloads the fields as true.
            my_intent.putExtra("one_time", false);

            //day of week all true date = false
            my_intent.putExtra("day_of_week", new boolean[]{false, true, true, true, true, true, true, true});

            SharedPreferences.Editor edit2 = prefs.edit();
            edit2.putBoolean("tf1", true);//8
            edit2.putBoolean("tf2", true);//9
            edit2.putBoolean("tf3", true);//10
            edit2.putBoolean("tf4", true);//11
            edit2.putBoolean("tf5", true);//12
            edit2.putBoolean("tf6", true);//13
            edit2.putBoolean("tf7", true);//14
            edit2.apply();
            setfirst();

            my_intent.putExtra("extra", "alarm on");

            my_intent.putExtra("alurl", prefs.getString("savedurl", getString(R.string.firsturl)));

            pending = getPendingIntent(my_intent);

            long triggerTime = setTriggerTime();

            alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, pending);
        }
    }

    /**
     * Same as registAlarm, but the trigger time comes from savedH and savedM instead of the
     * picker; used when the alarm is switched back on.
     */
    private void registAlarm2() {
        cancelAlarm();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        boolean day_of_week[] = {false, tf1, tf2, tf3, tf4, tf5, tf6, tf7};

        boolean isEnableDay = false;
        for (boolean day : day_of_week) {
            if (day) {
                isEnableDay = true;
                break;
            }
        }

        if (isEnableDay) {

            my_intent.putExtra("one_time", false);

            my_intent.putExtra("day_of_week", day_of_week);

            my_intent.putExtra("extra", "alarm on");

            my_intent.putExtra("alurl", prefs.getString("savedurl", getString(R.string.firsturl)));

            pending = getPendingIntent(my_intent);

            long triggerTime = setTriggerTime2();

            alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, pending);

        } else {
            my_intent.putExtra("one_time", false);

            //day of week all true date = false
            my_intent.putExtra("day_of_week", new boolean[]{false, true, true, true, true, true, true, true});

            SharedPreferences.Editor edit2 = prefs.edit();
            edit2.putBoolean("tf1", true);//8
            edit2.putBoolean("tf2", true);//9
            edit2.putBoolean("tf3", true);//10
            edit2.putBoolean("tf4", true);//11
            edit2.putBoolean("tf5", true);//12
            edit2.putBoolean("tf6", true);//13
            edit2.putBoolean("tf7", true);//14
            edit2.apply();
            setfirst();

            my_intent.putExtra("extra", "alarm on");

            my_intent.putExtra("alurl", prefs.getString("savedurl", getString(R.string.firsturl)));

            pending = getPendingIntent(my_intent);

            long triggerTime = setTriggerTime2();

            alarm_manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, AlarmManager.INTERVAL_DAY, pending);
        }
    }

    /**
     * Every alarm PendingIntent here uses request code 0 and FLAG_UPDATE_CURRENT, so repeated
     * calls return one PendingIntent whose extras are refreshed from the given Intent.
     */
    private PendingIntent getPendingIntent(Intent intent) {
        return PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    private void cancelAlarm2() {
        PendingIntent pending = getPendingIntent(my_intent);

        alarm_manager.cancel(pending);
        my_intent.putExtra("extra", "alarm off");
        sendBroadcast(my_intent);
    }

    /**
     * Reloads the weekday flags, whichal, isfirst and ison from preferences, repaints the seven
     * weekday buttons, and writes the alarm summary. The summary holds AM/PM, the 12-hour hour,
     * two-digit minutes, the selected day labels and a Web- or Video- source line. The large clock
     * labels change only once isfirst is 1.
     */
    private void setfirst() {

        int c7 = getResources().getColor(R.color.colorWhite);
        int c8 = getResources().getColor(R.color.colorBlack);

        SharedPreferences prefs3 = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        this.tf1 = prefs3.getBoolean("tf1", false);
        this.tf2 = prefs3.getBoolean("tf2", false);
        this.tf3 = prefs3.getBoolean("tf3", false);
        this.tf4 = prefs3.getBoolean("tf4", false);
        this.tf5 = prefs3.getBoolean("tf5", false);
        this.tf6 = prefs3.getBoolean("tf6", false);
        this.tf7 = prefs3.getBoolean("tf7", false);

        int goes = prefs3.getInt("whichal", 1);

        String alchecku = "";

        if (goes == 1) {
            alchecku = "Web-" + prefs3.getString("savedurl", getString(R.string.firsturl));
        } else {
            alchecku = "Video-" + prefs3.getString("youurlall", "ALj5MKjy2BU");
        }

        // Labels of 36 or more characters are cut to their first 34 followed by ..., 37 characters
        // in all; a 40-character label therefore shows 34 characters and the ellipsis.
        int tell_all_length = alchecku.length();
        this.isfirst = prefs3.getInt("isfirst", 0);
        if (tell_all_length >= 36) {
            alchecku = alchecku.substring(0, 34) + "...";
        }

        this.onoff = prefs3.getInt("ison", 0);

        // Each selected day appends a space and its label, in btn1 to btn7 order, so the string
        // starts with a space whenever any day is set.
        String week = "";

        if (!tf1) {
            btn1.setBackgroundColor(c7);
            btn1.setTextColor(c8);
        } else {
            btn1.setBackgroundColor(c8);
            btn1.setTextColor(c7);
            week = week + " " + getString(R.string.sun);
        }

        if (!tf2) {
            btn2.setBackgroundColor(c7);
            btn2.setTextColor(c8);
        } else {
            btn2.setBackgroundColor(c8);
            btn2.setTextColor(c7);
            week = week + " " + getString(R.string.mn);

        }

        if (!tf3) {
            btn3.setBackgroundColor(c7);
            btn3.setTextColor(c8);
        } else {
            btn3.setBackgroundColor(c8);
            btn3.setTextColor(c7);
            week = week + " " + getString(R.string.thu);
        }

        if (!tf4) {
            btn4.setBackgroundColor(c7);
            btn4.setTextColor(c8);
        } else {
            btn4.setBackgroundColor(c8);
            btn4.setTextColor(c7);
            week = week + " " + getString(R.string.wd);
        }

        if (!tf5) {
            btn5.setBackgroundColor(c7);
            btn5.setTextColor(c8);
        } else {
            btn5.setBackgroundColor(c8);
            btn5.setTextColor(c7);
            week = week + " " + getString(R.string.tr);
        }

        if (!tf6) {
            btn6.setBackgroundColor(c7);
            btn6.setTextColor(c8);
        } else {
            btn6.setBackgroundColor(c8);
            btn6.setTextColor(c7);
            week = week + " " + getString(R.string.fri);
        }

        if (!tf7) {
            btn7.setBackgroundColor(c7);
            btn7.setTextColor(c8);
        } else {
            btn7.setBackgroundColor(c8);
            btn7.setTextColor(c7);
            week = week + " " + getString(R.string.sat);
        }

        if (this.onoff == 1) {

            // Hour 0 shows as 12 AM, 12 as 12 PM and 13 as 1 PM; ampm switches to the pm string
            // from hour 12 onward.
            String hour_string = String.valueOf(this.savedH % 12 == 0 ? 12 : this.savedH % 12);
            String minute_string = String.valueOf(this.savedM);
            String ampm = getString(R.string.am);


            if (this.savedH >= 12) {
                ampm = getString(R.string.pm);
            }
            if (this.savedM < 10) {
                minute_string = "0" + String.valueOf(this.savedM);
            }

            set_alarm_text("Alarm set to: " + ampm + " " + hour_string + ":" + minute_string + " " + week + "\n" + alchecku);
            if (this.isfirst == 1) {
                this.mtxam.setText(ampm);
                this.mtxtime.setText(hour_string + ":" + minute_string);
                this.mtxweek.setText(week);
                this.moffbtn.setText("ON");
                this.moffbtn.setTextColor(Color.parseColor("#000000"));
            }

        } else {

            // With the alarm off, the summary shows the set string; after a save, the large labels
            // still show the saved time and weekdays, with OFF in grey.
            set_alarm_text(getString(R.string.set));

            if (this.isfirst == 1) {

                String hour_string = String.valueOf(this.savedH % 12 == 0 ? 12 : this.savedH % 12);
                String minute_string = String.valueOf(this.savedM);
                String ampm = getString(R.string.am);

                if (this.savedH >= 12) {
                    ampm = getString(R.string.pm);
                }
                if (this.savedM < 10) {
                    minute_string = "0" + String.valueOf(this.savedM);
                }

                this.mtxam.setText(ampm);
                this.mtxtime.setText(hour_string + ":" + minute_string);
                this.mtxweek.setText(week);
                this.moffbtn.setText("OFF");
                this.moffbtn.setTextColor(Color.parseColor("#BDBDBD"));

            }
        }
    }

    /**
     * Stops and releases the player and nulls the field so callers can create a fresh one; a null
     * player is left alone.
     */
    private void stopmel(){

        if (this.media_song_m != null) {
            this.media_song_m.stop();
            this.media_song_m.release();
            this.media_song_m = null;
        }
    }

    /**
     * Re-reads melno and starts the chosen track looping at 60% volume on both channels, after
     * releasing any previous player. Values other than 1 to 3 leave silence.
     */
    private void listenmelset() {
        SharedPreferences melget = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.melno = melget.getInt("melno", 1);


        if (melno == 1) {
            stopmel();
            this.media_song_m = MediaPlayer.create(this, R.raw.nocturne);
            this.media_song_m.setLooping(true);
            this.media_song_m.setVolume(0.6f, 0.6f);

            // Start playing the alarm sound
            this.media_song_m.start();
        } else if (melno == 2) {
            stopmel();
            this.media_song_m = MediaPlayer.create(this, R.raw.piano_sonata);
            this.media_song_m.setLooping(true);
            this.media_song_m.setVolume(0.6f, 0.6f);

            // Start playing the alarm sound
            this.media_song_m.start();
        } else if (melno == 3) {
            stopmel();
            this.media_song_m = MediaPlayer.create(this, R.raw.waltz);
            this.media_song_m.setLooping(true);
            this.media_song_m.setVolume(0.6f, 0.6f);

            // Start playing the alarm sound
            this.media_song_m.start();
        } else if (melno == 4) {
            stopmel();
        }else{
            stopmel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Releases the banner, the player and the speech engine before the activity is destroyed;
        // shutdown frees the engine's resources.
        if (this.adView != null) {
            this.adView.destroy();
        }
        if (media_song_m != null) {
            media_song_m.release();
            media_song_m = null;
        }
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Dialog with a localized title: Yes opens the overlay permission settings page, and No just
     * closes it.
     */
    public void show_per() {

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);

        if (Locale.getDefault().getLanguage().equals("ko")) {
            builder.setTitle("권한 동의하러 이동");
        } else if (Locale.getDefault().getLanguage().equals("ar")) {
            builder.setTitle("اذهب للموافقة");
        } else if (Locale.getDefault().getLanguage().equals("hi")) {
            builder.setTitle("सहमत होने के लिए जाओ");
        } else if (Locale.getDefault().getLanguage().equals("vi")) {
            builder.setTitle("đi đến đồng ý");
        } else if (Locale.getDefault().getLanguage().equals("es")) {
            builder.setTitle("ir a un acuerdo");
        } else if (Locale.getDefault().getLanguage().equals("pt")) {
            builder.setTitle("vai concordar");
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            builder.setTitle("aller d'accord");
        } else if (Locale.getDefault().getLanguage().equals("en")) {
            builder.setTitle("Go to agree");
        } else {
            builder.setTitle("Go to agree");
        }
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The package: URI opens the settings entry for this app directly.
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // Create the AlertDialog
        builder.show();

    }

    /**
     * Cancels by rebuilding the receiver Intent. PendingIntent matching ignores extras, so the
     * same component and request code find the registered alarm; callers pass 0.
     */
    public void cancelAlarm_new(Context context, int receiver_id) {
        AlarmManager alarm_manager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, Alarm_Receiver.class);
        intent.putExtra("extra", "alarm off");
        PendingIntent intent2 = PendingIntent.getBroadcast(context, receiver_id, intent, 0);
        alarm_manager2.cancel(intent2);

    }


    /**
     * Refreshes the summary and weekday buttons on return, so preference changes made while the
     * activity was stopped are shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        setfirst();

    }

}
