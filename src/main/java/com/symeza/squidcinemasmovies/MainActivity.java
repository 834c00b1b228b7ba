/*
 * Runs the home screen: it reads ad switches, ad unit ids, an ad frequency and social links from
 * TabDbHelper rows, takes alert and legal texts from the first ConfigItem handed over by
 * AdLoaderActivity, and builds a toolbar, a navigation drawer and a ViewPager whose tabs are movie
 * category lists, with a recently watched tab in front when WatchDbHelper has entries. The static
 * members are the ad layer that other screens call. loadInterstitialAd preloads an AdMob or
 * AppLovin interstitial. showInterstitialAd counts requests in the ADCOUNT row and hands over to
 * showInterstitial, and loadBannerAd fills a container with a banner. The network tried first
 * follows adStatus, with the other network as fallback. Those static calls read fields that only
 * onCreate fills; until it runs, adsEnabled stays false and they only report onAdNotShown or do
 * nothing.
 */
package com.symeza.squidcinemasmovies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.database.TabDbHelper;
import app.database.WatchDbHelper;
import app.core.model.ConfigItem;
import app.core.model.Movie;
import app.movies.list.MovieListFragment;
import app.movies.list.WatchedListFragment;
import app.util.AdManager;
import app.util.PrefManager;

import com.melvario.utils.NetworkClient;
import com.melvario.utils.ScrambleDecoder;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.facebook.ads.AdSettings;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.safedk.android.internal.special.SpecialsBridge;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Mixes per-instance screen state with static ad state; the static fields outlive any one instance
 * and are read by other activities through the static methods below.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Shared config helper. onCreate and every showInterstitialAd call replace it with a new
     * instance, and onDestroy closes whichever instance it holds at that moment.
     */
    @SuppressLint("StaticFieldLeak")
    static TabDbHelper dbHelper;
    /**
     * Network priority read from the STATUS row. The exact string "0" puts AdMob first and any
     * other value puts AppLovin first, for interstitial loading, showing and banners alike.
     */
    public static String adStatus;
    /**
     * True when the pager begins with the recently watched tab, so category pages start at index 1
     * instead of 0.
     */
    public static boolean hasRecentWatched;
    /**
     * Most recently loaded AdMob interstitial. It stays null until a load callback stores one, and
     * load failures set it back to null so the next loadInterstitialAd call retries.
     */
    public static InterstitialAd admobInterstitial;
    public static AdRequest adRequest;
    public static String admobInterstitialId;
    public static String applovinInterstitialId;
    /**
     * Extras bundle for the Facebook mediation adapter, rebuilt before each AdRequest that carries
     * it.
     */
    public static Bundle adExtras;
    public static String admobBannerId;
    public static String applovinBannerId;
    /**
     * AppLovin interstitial. showInterstitial uses it only when isReady() is true, and a failed
     * load reported to the listeners set in loadInterstitialAd sets it to null.
     */
    public static MaxInterstitialAd applovinInterstitial;
    /**
     * adCount mirrors the persisted ADCOUNT row, and adFrequency is the threshold taken from the
     * IDS row (2 when that row is empty). An interstitial is attempted only once adCount reaches
     * adFrequency.
     */
    public static int adFrequency, adCount = 0;
    /**
     * Callback of the latest showInterstitialAd call. The ad listeners read this static field when
     * they fire, so a newer call redirects the close or not-shown report of an earlier one.
     */
    public static AdManager.AdCallback adCallback;
    /**
     * Set only by the AppLovin-first path of loadBannerAd; each such call replaces it.
     */
    public static MaxAdView applovinBannerView;

    /**
     * Shared by showRateDialog and showSocialDialog. Each opens a new Dialog and stores it here,
     * and their button listeners dismiss whatever this field holds at click time.
     */
    Dialog dialog;
    /**
     * Social links from the fb, ig and tele rows. An empty facebookUrl hides the whole group menu
     * item in setupNavigationDrawer.
     */
    String facebookUrl, instagramUrl, telegramUrl;
    String commTitle, commContent;
    /**
     * Bound in onCreate only on the path without an alert, which is also the only path that runs
     * setupNavigationDrawer and setupTabs.
     */
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String recentWatchedTitle;
    /**
     * Filled from the first ConfigItem. A non-empty alertTitle makes onCreate show an alert
     * instead of building the tabs, rateHomeFlag "0" hides the home rate banner, and alertUrl "*"
     * makes the alert's OK only close it. alertMessage is also reused as the text of the rate
     * banner and of the rate dialog.
     */
    String alertTitle, rateHomeFlag, alertUrl, alertMessage;
    /**
     * Views of the home rate banner; the layout is hidden by a "0" flag, by sent feedback or by a
     * high rating.
     */
    TextView dialogContentView, rateAppText;
    Button rateNowButton;
    public ArrayList<ConfigItem> configItems;
    RelativeLayout rateHomeLayout;
    SharedPreferences prefs;
    /**
     * Whether the terms were accepted, read once in onCreate from the "agreed" key that
     * saveAgreement writes; saveAgreement does not update this field.
     */
    boolean isAgreed;
    /**
     * HTML bodies for the terms WebView. privacyPolicyText is shown first, and links containing
     * /term.html or /index.html swap in the other two texts.
     */
    private String privacyPolicyText, termsPageText, termsIndexText;
    ArrayList<Movie> movieCategories;
    /**
     * A store with items adds the history tab in front of the categories.
     */
    WatchDbHelper recentWatchStore;
    View rootView;
    /**
     * Raw IDS value, kept as text and parsed into adFrequency in onCreate.
     */
    public String adCountSetting;
    private String appPackageName;
    /**
     * Parallel lists filled from movieCategories in onCreate: the title and the tab id at the same
     * index describe one category page.
     */
    List<String> tabTitles = new ArrayList<>();
    List<Integer> tabIds = new ArrayList<>();
    private DrawerLayout drawerLayout;
    private ProgressDialog loadingDialog;
    /**
     * Parsed with Boolean.valueOf, so only the text "true" in any letter case enables ads; any
     * other value, including a missing one, leaves them off.
     */
    static Boolean adsEnabled = false, bannerEnabled = false;
    /**
     * Row buffer for ADCOUNT writes; each write builds a fresh instance holding the Tipe and
     * IDIkeh columns.
     */
    static ContentValues contentValues;

    /**
     * Shares a text built from a string resource followed by appPackageName. That field is set in
     * onCreate before the drawer, the only caller here, is created.
     */
    private void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.inyodentapuak)+appPackageName);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Entry point that other screens call at an ad opportunity. It reloads the counter from the
     * ADCOUNT row, then, when ads are enabled, adds one and stores it, so every call counts even
     * when isFromContent is false. Only content calls go on to showInterstitial; every other path
     * reports onAdNotShown. Example with adFrequency 2 and a stored 0: the first content call
     * stores 1 and showInterstitial reports not shown; the second stores 2, and a ready ad is
     * shown with the counter reset to 0.
     */
    public static void showInterstitialAd(Context context, Boolean isFromContent, AdManager.AdCallback callback) {
        adCallback = callback;
        dbHelper = new TabDbHelper(context);
        // Reading the row on every call keeps the count across restarts. An empty value keeps the
        // in-memory count, and a non-numeric value makes parseInt throw NumberFormatException.
        String adCountString = dbHelper.findIdByType("ADCOUNT");
        if (!adCountString.isEmpty()) {
            adCount = Integer.parseInt(adCountString);
        }
        Log.w("act", "adsforload: jumlah show " + adFrequency);
        if(adsEnabled) {
            Log.w("act", "adsforload: statusads " + adsEnabled);
            adCount++;
            contentValues = new ContentValues();
            contentValues.put("Tipe", "ADCOUNT");
            contentValues.put("IDIkeh", adCount);
            // Stored before the decision below, so the increment persists whether or not an ad
            // appears.
            dbHelper.insertRow("kriesuz", contentValues, null);
            Log.w("act", "adsforload: jumlah count " + adCount);
            if (isFromContent) {
                Log.w("act", "adsforload: eksekusiiklan");
                showInterstitial(context);
            } else {
                Log.w("act", "adsforload: statusiklankonten " + isFromContent);
                callback.onAdNotShown();
            }
        }else {
            Log.w("act", "adsforload: statusiklan " + adsEnabled);
            callback.onAdNotShown();
        }
    }

    /**
     * Server alert from the config item. It cannot be cancelled, so only its OK button, handled by
     * LinkClickListener, closes it.
     */
    private void showAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
        builder.setTitle(alertTitle);
        builder.setMessage(alertMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new LinkClickListener());
        // Posted to show a second after onCreate instead of immediately.
        new Handler().postDelayed(builder::show, 1000);
    }

    /**
     * Picks and shows an interstitial once adCount has reached adFrequency, and otherwise reports
     * onAdNotShown. A loading spinner is shown first and dismissed on every branch that either
     * finds an ad or gives up. Whenever an ad is about to be shown, the counter is reset to 0 and
     * persisted first, so even a display failure starts a new cycle. The context must be an
     * Activity, because both networks are shown through a cast.
     */
    private static void showInterstitial(Context context) {
        Log.w("act", "adsforload: calliklan");
        Log.w("act", "adsforload: status iklan " + adStatus);
        // Example: with adFrequency 3, calls that leave adCount at 1 or 2 end in the final else as
        // not shown, and the third call reaches the ad branches.
        if (adCount >= adFrequency) {
            ProgressDialog progressDialog = new ProgressDialog(context, R.style.Dialog_Theme);
            if (!progressDialog.isShowing()) {
                progressDialog.setMessage("Loading...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
            // AdMob-first order: use the loaded AdMob ad if one exists, else a ready AppLovin ad,
            // else report not shown.
            if (adStatus.equals("0")) {
                if (admobInterstitial != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    adCount = 0;
                    contentValues = new ContentValues();
                    contentValues.put("Tipe", "ADCOUNT");
                    contentValues.put("IDIkeh", adCount);
                    dbHelper.insertRow("kriesuz", contentValues, null);
                    // Routes the AdMob results. Dismissal reports onAdClosed, and a failed show
                    // tries a ready AppLovin ad before giving up.
                    admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            adCallback.onAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            // Fallback after AdMob could not display. This listener replaces the
                            // one set while loading, so the AppLovin hide or display failure
                            // reaches adCallback.
                            if (applovinInterstitial != null && applovinInterstitial.isReady()) {
                                applovinInterstitial.setListener(new MaxAdListener() {
                                    @Override
                                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                        Log.w("act", "adsforload interstitial applovin failed display: ");
                                        adCallback.onAdNotShown();
                                    }

                                    @Override
                                    public void onAdHidden(MaxAd ad) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                        Log.w("act", "adsforload interstitial applovin hidden display: ");
                                        adCallback.onAdClosed();
                                    }

                                    @Override
                                    public void onAdClicked(MaxAd ad) {
                                        Log.w("act", "adsforload interstitial applovin click: ");
                                    }

                                    @Override
                                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                                        Log.w("act", "adsforload interstitial applovin failed load: ");
                                    }

                                    @Override
                                    public void onAdLoaded(MaxAd ad) {

                                    }

                                    @Override
                                    public void onAdDisplayed(MaxAd ad) {
                                        Log.w("act", "adsforload interstitial applovin display: ");
                                    }
                                });
                                applovinInterstitial.showAd();
                            }else{
                                adCallback.onAdNotShown();
                            }
                        }
                    });
                    // Shows the AdMob ad through SpecialsBridge with the context cast to Activity;
                    // a context that is not an Activity throws ClassCastException here.
                    SpecialsBridge.interstitialAdShow(admobInterstitial, (Activity) context);
                } else if (applovinInterstitial != null && applovinInterstitial.isReady()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    adCount = 0;
                    contentValues = new ContentValues();
                    contentValues.put("Tipe", "ADCOUNT");
                    contentValues.put("IDIkeh", adCount);
                    dbHelper.insertRow("kriesuz", contentValues, null);
                    // Replaces the listener set in loadInterstitialAd, so from here on only hide
                    // and display failure are acted on and the load callbacks do nothing.
                    applovinInterstitial.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {

                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {

                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            adCallback.onAdClosed();
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            Log.w("act", "adsforload interstitial applovin failed display: ");
                            adCallback.onAdNotShown();
                        }
                    });
                    applovinInterstitial.showAd();
                } else {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    adCallback.onAdNotShown();
                }
            } else {
                Log.w("act", "adsforload: calliklan prio 1");
                if (applovinInterstitial != null && applovinInterstitial.isReady()) {
                    Log.w("act", "adsforload: iklan gak null");
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    adCount = 0;
                    contentValues = new ContentValues();
                    contentValues.put("Tipe", "ADCOUNT");
                    contentValues.put("IDIkeh", adCount);
                    dbHelper.insertRow("kriesuz", contentValues, null);
                    applovinInterstitial.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {

                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {

                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {

                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                            if (progressDialog.isShowing()){
                                progressDialog.dismiss();
                            }
                            adCallback.onAdClosed();
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {

                        }

                        // A display failure ends the attempt as not shown; the counter was already
                        // reset above.
                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            Log.w("act", "adsforload: iklan failed");
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            adCallback.onAdNotShown();
                        }
                    });
                    applovinInterstitial.showAd();

                } else {
                    Log.w("act", "adsforload: iklan prio 1 null");
                    if (admobInterstitial != null) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        adCount = 0;
                        contentValues = new ContentValues();
                        contentValues.put("Tipe", "ADCOUNT");
                        contentValues.put("IDIkeh", adCount);
                        dbHelper.insertRow("kriesuz", contentValues, null);
                        admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                adCallback.onAdClosed();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                adCallback.onAdNotShown();
                            }
                        });
                        // Shown the same way, and with the same Activity cast requirement, as on
                        // the AdMob-first path.
                        SpecialsBridge.interstitialAdShow(admobInterstitial, (Activity) context);
                    } else {
                        if (progressDialog.isShowing()){
                            progressDialog.dismiss();
                        }
                        Log.d("act", "The interstitial admob ad wasn't ready yet.");
                        adCallback.onAdNotShown();
                    }
                }
            }
        } else {
            // Below the threshold no spinner was created, so only the callback fires.
            adCallback.onAdNotShown();
        }
    }

    /**
     * Must run after setupNavigationDrawer and after tabTitles and tabIds are filled in
     * onCreate. With watched items present, it opens on the first category tab (index 1) instead
     * of the history tab.
     */
    private void setupTabs() {
        // Reset before building, so a repeated run reflects the store's current state;
        // setupViewPager sets it again when it adds the history tab.
        hasRecentWatched = false;
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's page titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        if (recentWatchStore.hasWatchedItems()) {
            hasRecentWatched = true;
            // Index 1 exists only when at least one category follows the history tab. Otherwise
            // the history tab stays selected.
            if (tabLayout.getTabAt(1) != null) tabLayout.getTabAt(1).select();
        } else {
            Log.w("act", "initComponent: recentwatch empty");
        }
        // Adds the tab-to-page direction; setupViewPager already keeps the tabs in step when pages
        // are swiped.
        tabLayout.addOnTabSelectedListener(createTabPageListener(viewPager));
    }

    /**
     * Wires the home rate banner and the drawer. It reads alertMessage, facebookUrl and toolbar,
     * so onCreate must have set them before calling it.
     */
    private void setupNavigationDrawer() {
        rateAppText.setText(alertMessage);
        // The banner button opens the rate variant of the dialog without exit behaviour.
        rateNowButton.setOnClickListener(view -> showRateDialog(false, false));
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.navigation_view);
        Menu navMenu = navigationView.getMenu();
        MenuItem menuGroup = navMenu.findItem(R.id.menu_go_group);
        // Only the Facebook link decides whether the group item is visible, though the dialog it
        // opens also offers Instagram and Telegram tiles.
        if(facebookUrl.isEmpty()){
            menuGroup.setVisible(false);
        }
        ActionBarDrawerToggle toggle;
        // The two string resources are the accessibility descriptions for the open and close
        // actions that the toggle announces.
        toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawkaniak, R.string.drawkama) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };
        toggle.setDrawerIndicatorEnabled(true);
        toggle.setHomeAsUpIndicator(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_drawer_menu, getTheme()));
        drawerLayout.addDrawerListener(toggle);
        // syncState, called after the listener is added, aligns the indicator with the drawer's
        // current open or closed state.
        toggle.syncState();

        // Each item closes the drawer before acting. Every branch returns true, so the tapped item
        // is shown as the selected one.
        navigationView.setNavigationItemSelectedListener(menuItem -> {
            drawerLayout.closeDrawers();
            switch (menuItem.getItemId()) {
                case R.id.urangjot:
                    Intent i = new Intent(MainActivity.this, PrivacyPolicyActivity.class);
                    startActivity(i);
                    return true;
                case R.id.kamusocanti:
                    Intent inew = new Intent(MainActivity.this, CategoryIndexActivity.class);
                    startActivity(inew);
                    return true;
                case R.id.menu_go_rate:
                    showRateDialog(false, false);
                    return true;
                case R.id.menu_go_req:
                    // A second argument of true swaps the rate section for the movie request
                    // section of the same dialog layout.
                    showRateDialog(false, true);
                    return true;
                case R.id.menu_go_group:
                    showSocialDialog();
                    return true;
                case R.id.kitapenga:
                    shareApp();
                    return true;
                default:
                    return true;
            }
        });
    }

    /**
     * Only tab selection moves the pager; unselect and reselect are ignored, so tapping the
     * current tab does nothing.
     */
    private TabLayout.OnTabSelectedListener createTabPageListener(ViewPager viewPager) {
        return new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    /**
     * Preloads an interstitial so that showInterstitial finds one ready, and does nothing unless
     * adsEnabled. With adStatus "0" it loads AdMob only when none is held, and falls back to a new
     * AppLovin ad if that load fails and no AppLovin ad is ready. Otherwise it loads AppLovin
     * unless one is ready, and falls back to AdMob if that load fails and no AdMob ad is held. The
     * AppLovin paths need the context to be an Activity.
     */
    public static void loadInterstitialAd(Context context) {
        Log.w("act", "reqiklan: ");
        if (adsEnabled) {
            if(adStatus.equals("0")) {
                if (admobInterstitial == null) {
                    Log.w("act", "adsforload: prio 0");
                    // Initialization runs asynchronously and its callback only logs each adapter's
                    // status; the load below does not wait for it.
                    MobileAds.initialize(context, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                            for (String adapterClass : statusMap.keySet()) {
                                AdapterStatus status = statusMap.get(adapterClass);
                                Log.d("MyApp", String.format(
                                        "Adapter name: %s, Description: %s, Latency: %d",
                                        adapterClass, status.getDescription(), status.getLatency()));
                            }
                        }
                    });

                    adExtras = new FacebookExtras().build();

                    adRequest = new AdRequest.Builder()
                            .addNetworkExtrasBundle(FacebookAdapter.class, adExtras)
                            .build();

                    // The loaded ad is stored in the static field. The result arrives later
                    // through this callback, not when this method returns.
                    InterstitialAd.load(context, admobInterstitialId, adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            admobInterstitial = interstitialAd;
                            Log.w("act", "adsforload interstitial admob load:");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError message) {
                            Log.w("act", "adsforload interstitial admob failed load: ");
                            admobInterstitial = null;
                            if (applovinInterstitial == null || !applovinInterstitial.isReady()) {
                                // AppLovin initialization is started, but the ad object is created
                                // and loaded right away without waiting for its callback.
                                AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
                                    @Override
                                    public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                                    }
                                });
                                AppLovinSdk.getInstance(context).setMediationProvider("max");
                                // A new MaxInterstitialAd bound to the given Activity is made for
                                // every fallback attempt.
                                applovinInterstitial = new MaxInterstitialAd(applovinInterstitialId, (Activity) context);
                                applovinInterstitial.setListener(new MaxAdListener() {
                                    @Override
                                    public void onAdLoaded(MaxAd ad) {
                                        Log.w("act", "adsforload interstitial applovin Loaded: ");
                                    }

                                    @Override
                                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                                        Log.w("act", "adsforload interstitial applovin failed: ");
                                        // Clearing the field lets the next loadInterstitialAd call
                                        // retry and makes showInterstitial skip AppLovin.
                                        applovinInterstitial = null;
                                    }

                                    @Override
                                    public void onAdDisplayed(MaxAd ad) {
                                    }

                                    @Override
                                    public void onAdHidden(MaxAd ad) {
                                    }

                                    @Override
                                    public void onAdClicked(MaxAd ad) {
                                    }

                                    @Override
                                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                                        Log.w("act", "adsforload interstitial applovin failed display: ");
                                    }
                                });
                                applovinInterstitial.loadAd();
                            }
                        }
                    });
                }
            }else {
                Log.w("act", "prio 1 ");
                if (applovinInterstitial == null || !applovinInterstitial.isReady()) {
                    AppLovinSdk.getInstance(context).setMediationProvider("max");
                    AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {
                        @Override
                        public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                        }
                    });
                    applovinInterstitial = new MaxInterstitialAd(applovinInterstitialId, (Activity) context);
                    applovinInterstitial.setListener(new MaxAdListener() {
                        @Override
                        public void onAdLoaded(MaxAd ad) {
                            Log.w("act", "ads load ");
                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError error) {
                            Log.w("act", "load fail");
                            // On an AppLovin failure the field is cleared, and AdMob is loaded
                            // only when no AdMob ad is already held.
                            applovinInterstitial = null;
                            if (admobInterstitial == null) {
                                Log.w("act", "adsforload interstitial applovin failed: ");
                                // Only this path marks the Facebook extras for native banners; the
                                // other requests use default extras.
                                FacebookExtras extras = new FacebookExtras();
                                extras.setNativeBanner(true);
                                adExtras = extras.build();
                                adRequest = new AdRequest.Builder()
                                        .addNetworkExtrasBundle(FacebookAdapter.class, adExtras)
                                        .build();
                                MobileAds.initialize(context, new OnInitializationCompleteListener() {
                                    @Override
                                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                                        for (String adapterClass : statusMap.keySet()) {
                                            AdapterStatus status = statusMap.get(adapterClass);
                                            Log.d("MyApp", String.format(
                                                    "Adapter name: %s, Description: %s, Latency: %d",
                                                    adapterClass, status.getDescription(), status.getLatency()));
                                        }
                                    }
                                });

                                InterstitialAd.load(context, admobInterstitialId, adRequest, new InterstitialAdLoadCallback() {
                                    @Override
                                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                        admobInterstitial = interstitialAd;
                                        Log.w("act", "adsforload interstitial admob load:");
                                    }

                                    @Override
                                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                        Log.w("act", "adsforload interstitial admob failed load: ");
                                        admobInterstitial = null;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onAdDisplayed(MaxAd ad) {
                        }

                        @Override
                        public void onAdHidden(MaxAd ad) {
                        }

                        @Override
                        public void onAdClicked(MaxAd ad) {
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                            Log.w("act", "adsforload interstitial applovin failed display: ");
                        }
                    });
                    applovinInterstitial.loadAd();
                }
            }
        }
    }

    /**
     * Builds the pages in a fixed order: the recently watched list at index 0 when the store has
     * items, then one MovieListFragment per category in tabIds order. Example: two categories plus
     * history give three pages, with the categories at indices 1 and 2; without history they sit
     * at 0 and 1.
     */
    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        if (recentWatchStore.hasWatchedItems()) {
            // -3 selects the recently watched list
            adapter.addFragment(WatchedListFragment.newInstance(-3), recentWatchedTitle);
            hasRecentWatched = true;
        }
        for (int i = 0; i < tabTitles.size(); i++) {
            adapter.addFragment(MovieListFragment.newInstance(tabIds.get(i)), tabTitles.get(i));
        }
        viewPager.setAdapter(adapter);
        // Keeps the tab strip in step when the user swipes between pages.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    /**
     * Shows the terms in a WebView dialog, but only while they are not yet accepted. Accepting
     * records the agreement and closes the dialog. Declining closes it and finishes the activity,
     * and the dialog cannot be dismissed any other way. onCreate posts this at 100 ms and
     * setupTabs at 500 ms, so the tabs are built regardless of the answer.
     */
    private void showTermsDialog() {
        if (!isAgreed) {
            Dialog alertDialog = new Dialog(this);
            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialog.setContentView(R.layout.dialog_terms);
            alertDialog.setCancelable(false);
            // The attributes are copied now and applied, with full width and the animation style,
            // just before show.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(Objects.requireNonNull(alertDialog.getWindow()).getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            Log.w("act", "showCustomDialog: " + privacyPolicyText);
            WebView webView = alertDialog.findViewById(R.id.zwebView);
            // Wraps the policy in a page that loads a font from the app's assets and uses light
            // text on a dark background.
            String privacyHtml = "<html>" +
                    "<head>" +
                    "<style type=\"text/css\">" +
                    "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/ubuntu_light.ttf\")}" +
                    "body {font-family: MyFont;color: #ffffff;text-align:left;background: #252727}"
                    +" a{color:#ff3d00; text-decoration:none; font-weight:bold;}" +
                    "</style>" +
                    "</head>" +
                    "<body>"
                    + privacyPolicyText +
                    "</body>" +
                    "</html>";
            // Intercepts every link. /term.html and /index.html swap in the terms texts,
            // youtube.com links reload the policy, and any other URL is handed to an external app.
            // Each branch returns true, so the WebView itself does not navigate.
            webView.setWebViewClient(new WebViewClient() {
                @SuppressLint("NewApi")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    if (url.contains("/term.html")) {
                        view.loadDataWithBaseURL(null, "<html><head><style type=\"text/css\">" +
                                "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/ubuntu_light.ttf\")}body{font-family: MyFont;color: #ffffff;text-align:justify;background: #252727} a{color:#ff3d00; text-decoration:none; font-weight:bold;" +
                                "</style></head><body>" + termsPageText + "</body></html>", null, null, null);
                    } else if (url.contains("/index.html")) {
                        view.loadDataWithBaseURL(null, "<html><head><style type=\"text/css\">" +
                                "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/ubuntu_light.ttf\")}body{font-family: MyFont;color: #ffffff;text-align:justify;background: #252727} a{color:#ff3d00; text-decoration:none; font-weight:bold;" +
                                "</style></head><body>" + termsIndexText + "</body></html>", null, null, null);
                    } else {
                        if (!url.contains("youtube.com")) {
                            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            return true;
                        } else {
                            view.loadDataWithBaseURL(null, "<html><head><style type=\"text/css\">" +
                                    "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/ubuntu_light.ttf\")}body{font-family: MyFont;color: #ffffff;text-align:justify;background: #252727} a{color:#ff3d00; text-decoration:none; font-weight:bold;" +
                                    "</style></head><body>" + privacyPolicyText + "</body></html>", null, null, null);
                        }
                        return true;
                    }
                    return true;
                }
            });
            webView.loadDataWithBaseURL(null,privacyHtml,"text/html;charset=UTF-8","utf-8",null);
            // Accepting does not build the tabs here, because onCreate has already scheduled
            // setupTabs separately.
            alertDialog.findViewById(R.id.bt_accept).setOnClickListener(view -> {
                saveAgreement();
                alertDialog.dismiss();
            });

            alertDialog.findViewById(R.id.bt_decline).setOnClickListener(view -> {
                alertDialog.dismiss();
                finish();
            });
            lp.windowAnimations = R.style.dialogstyle;
            Objects.requireNonNull(alertDialog.getWindow()).setAttributes(lp);
            alertDialog.show();
        }
    }

    /**
     * Writes to the same "prefs" file and "agreed" key that onCreate reads; apply() saves
     * asynchronously.
     */
    private void saveAgreement() {
        SharedPreferences.Editor editor = getSharedPreferences("prefs", MODE_PRIVATE).edit();
        editor.putBoolean("agreed", true);
        editor.apply();
    }

    /**
     * Adds a banner to adsFrame when both ads and banners are enabled. With adStatus "0" an AdMob
     * banner is added and loaded, and on a load failure an AppLovin banner is added to the same
     * frame. Otherwise an AppLovin banner is added first, and an AdMob banner is added if that
     * load fails.
     */
    public static void loadBannerAd(final Activity activity, LinearLayout bannerContainer, RelativeLayout adsFrame) {
        if (adsEnabled && bannerEnabled) {
            if(adStatus.equals("0")) {
                MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        for (String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                            Log.d("MyApp", String.format(
                                    "Adapter name: %s, Description: %s, Latency: %d",
                                    adapterClass, status.getDescription(), status.getLatency()));
                        }
                    }
                });

                adExtras = new FacebookExtras().build();
                adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(FacebookAdapter.class, adExtras)
                        .build();
                AdView mAdView = new AdView(activity);
                mAdView.setAdSize(AdSize.BANNER);
                mAdView.setAdUnitId(admobBannerId);
                adsFrame.addView(mAdView);
                mAdView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        AdSettings.setDataProcessingOptions(new String[]{});
                        AppLovinSdk.getInstance(activity).setMediationProvider("max");
                        AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(activity);
                        appLovinSdk.getSettings().setMuted(!appLovinSdk.getSettings().isMuted());
                        MaxAdView adView = new MaxAdView(applovinBannerId, activity);

                        int width = ViewGroup.LayoutParams.MATCH_PARENT;
                        // The banner height is 90 dp on tablets and 50 dp otherwise, converted to
                        // pixels; at a density of 2.0 a phone banner is about 100 px tall, at full
                        // parent width.
                        int heightPx = AppLovinSdkUtils.dpToPx(activity, AppLovinSdkUtils.isTablet(activity) ? 90 : 50);

                        adView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));

                        adsFrame.addView(adView);

                        // Load the ad
                        adView.loadAd();
                    }
                });
                mAdView.loadAd(adRequest);

            }else {


                AdSettings.setDataProcessingOptions(new String[]{});
                AppLovinSdk.getInstance(activity).setMediationProvider("max");
                AppLovinSdk appLovinSdk = AppLovinSdk.getInstance(activity);
                appLovinSdk.getSettings().setMuted(!appLovinSdk.getSettings().isMuted());
                applovinBannerView = new MaxAdView(applovinBannerId, activity);

                List<String> testDeviceValues = Arrays.asList( "YOUR_TEST_DEVICE_ADVERTISING_ID" );
                AppLovinSdk.getInstance( activity ).getSettings().setTestDeviceAdvertisingIds( testDeviceValues );

                int width = ViewGroup.LayoutParams.MATCH_PARENT;
                int heightPx = AppLovinSdkUtils.dpToPx(activity, AppLovinSdkUtils.isTablet(activity) ? 90 : 50);

                applovinBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));

                adsFrame.addView(applovinBannerView);

                // Only a load failure is handled, by adding a standard-size AdMob banner to the
                // same frame.
                applovinBannerView.setListener(new MaxAdViewAdListener() {
                    @Override
                    public void onAdLoaded(MaxAd ad) {

                    }

                    @Override
                    public void onAdLoadFailed(String adUnitId, MaxError error) {
                        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                                for (String adapterClass : statusMap.keySet()) {
                                    AdapterStatus status = statusMap.get(adapterClass);
                                    Log.d("MyApp", String.format(
                                            "Adapter name: %s, Description: %s, Latency: %d",
                                            adapterClass, status.getDescription(), status.getLatency()));
                                }
                            }
                        });
                        adExtras = new FacebookExtras().build();
                        adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(FacebookAdapter.class, adExtras)
                                .build();
                        AdView mAdView = new AdView(activity);
                        mAdView.setAdSize(AdSize.BANNER);
                        mAdView.setAdUnitId(admobBannerId);
                        adsFrame.addView(mAdView);
                        mAdView.loadAd(adRequest);

                    }

                    @Override
                    public void onAdDisplayed(MaxAd ad) {

                    }

                    @Override
                    public void onAdHidden(MaxAd ad) {

                    }

                    @Override
                    public void onAdClicked(MaxAd ad) {

                    }

                    @Override
                    public void onAdExpanded(MaxAd ad) {

                    }

                    @Override
                    public void onAdCollapsed(MaxAd ad) {

                    }

                    @Override
                    public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                    }
                });

                applovinBannerView.loadAd();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exits unless the package name has the expected length
        if (getApplicationContext().getPackageName().length() + 46417 != 46447) {
            finishAffinity();
        }

        setContentView(R.layout.activity_main);
        recentWatchedTitle = "Recent Watched";
        recentWatchStore = new WatchDbHelper(getApplicationContext());
        dbHelper = new TabDbHelper(getBaseContext());
        movieCategories = dbHelper.getTabs();
        Log.w("act", "movudrop, cek : " + movieCategories);
        // Each value is a row looked up by its type key in TabDbHelper; the ad unit ids, the flags
        // and adStatus feed the static ad methods.
        adsEnabled = Boolean.valueOf(dbHelper.findIdByType("STATUSIKLAN"));
        bannerEnabled = Boolean.valueOf(dbHelper.findIdByType("STATUSBANNER"));
        adCountSetting = dbHelper.findIdByType("IDS");
        admobBannerId = dbHelper.findIdByType("BANNERADMOB");
        admobInterstitialId = dbHelper.findIdByType("INTERADMOB");
        applovinBannerId = dbHelper.findIdByType("APPLOVINBANNER");
        applovinInterstitialId = dbHelper.findIdByType("APPLOVININTER");
        adStatus = dbHelper.findIdByType("STATUS");
        commTitle = dbHelper.findIdByType("titlecomm");
        commContent = dbHelper.findIdByType("contentcomm");
        facebookUrl = dbHelper.findIdByType("fb");
        instagramUrl = dbHelper.findIdByType("ig");
        telegramUrl = dbHelper.findIdByType("tele");
        Log.w("act", "adsforload onCreate: " + Boolean.parseBoolean(dbHelper.findIdByType("KONTENTHOME")));
        // A non-empty IDS value sets how many counted requests make up one cycle. For example, "3"
        // tries an ad on every third counted request, and a non-numeric value throws here. An
        // empty or missing value falls back to 2.
        if (adCountSetting != null && !adCountSetting.equals("")) {
            adFrequency = Integer.parseInt(adCountSetting);
        } else {
            adFrequency = 2;
        }

        rateNowButton = findViewById(R.id.bt_ratenow);
        rateAppText = findViewById(R.id.rateapp);
        rateHomeLayout = findViewById(R.id.ratehome);
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);isAgreed = prefs.getBoolean("agreed", false);
        // The configuration arrives through AdLoaderActivity's static list, and only its first
        // item is read.
        ArrayList<ConfigItem> loadedConfig = AdLoaderActivity.beatItems;
        if (loadedConfig != null && !loadedConfig.isEmpty()) {
            configItems = AdLoaderActivity.beatItems;
            ConfigItem item = configItems.get(0);
            alertTitle = item.getAlertTitle();
            rateHomeFlag = item.getRateHomeFlag();
            alertUrl = item.getAlertUrl();
            alertMessage = item.getAlertMessage();
            privacyPolicyText = item.getPrivacyPolicy();
            termsPageText = item.getTermsPage();
            termsIndexText = item.getTermsIndex();
        } else {
            // Without configuration, resource texts are used and alertTitle and rateHomeFlag stay
            // null, so no alert appears and the rate banner stays visible.
            alertUrl = getResources().getString(R.string.rate) + getPackageName();
            termsPageText = getResources().getString(R.string.term);
            termsIndexText = getResources().getString(R.string.term);
            privacyPolicyText = getResources().getString(R.string.gdpr_privacy_policy);
        }
        Log.w("act", "title alert: " + alertTitle);
        // Comparing from the constant side keeps a null flag from throwing.
        if ("0".equals(rateHomeFlag)) {
            rateHomeLayout.setVisibility(View.GONE);
        }
        // With an alert title only the alert is shown; none of the tabs, toolbar or drawer below
        // are set up in this run.
        if (alertTitle != null && !alertTitle.isEmpty()) {
            showAlertDialog();
        } else {
            if (!movieCategories.isEmpty()) {
                for (int i = 0; i < movieCategories.size(); i++) {
                    Movie movie = movieCategories.get(i);
                    tabTitles.add(movie.getName());
                    tabIds.add(movie.getTabId());
                }
            } else {
                Log.w("act", "movudrop: " + movieCategories);
                // With no categories, a blocking warning finishes the activity on OK, while the
                // setup below still runs with empty lists.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this, R.style.MyAlertDialogStyle);
                builder.setTitle(getString(R.string.warn));
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.kipehang));
                builder.setPositiveButton("OK", (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

            // finish() takes effect after onCreate returns, so the remaining setup still runs for
            // a LOGOUT intent.
            if (getIntent().getBooleanExtra("LOGOUT", false)) {
                finish();
            }


            appPackageName = getApplicationContext().getPackageName();

            tabLayout = findViewById(R.id.tab_layout);
            viewPager = findViewById(R.id.view_pager);
            toolbar = findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getColor(R.color.indajale));
            setSupportActionBar(toolbar);
            rootView = findViewById(android.R.id.content);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_drawer_menu);
            }
            setupNavigationDrawer();
            // Without agreement, the terms dialog is posted at 100 ms and setupTabs at 500 ms, so
            // the tabs are built behind the dialog before the user has answered.
            if (isAgreed) {
                setupTabs();
            } else {
                Handler handlerTerm = new Handler();
                handlerTerm.postDelayed(this::showTermsDialog, 100);
                handlerTerm.postDelayed(this::setupTabs, 500);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.manuutamo, menu);

        MenuItem searchItem = menu.findItem(R.id.ibalpunsamo);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Losing focus collapses the search item and clears the query, so it reopens empty.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                MenuItemCompat.collapseActionView(searchItem);
                searchView.setQuery("", false);
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Opens SearchActivity with the query under the ibalpunsamo extra and clears focus.
            // Returning false lets SearchView run its default submit handling as well.
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
                searchIntent.putExtra("ibalpunsamo",query);
                startActivity(searchIntent);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Closes the shared static helper, which may by now be an instance that another screen
        // created through showInterstitialAd.
        dbHelper.close();
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * OK handler of the server alert: the value "*" only closes it, and any other alertUrl is
     * opened with ACTION_VIEW.
     */
    class LinkClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (alertUrl != null && alertUrl.equals("*")) {
                dialog.dismiss();
            } else {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(alertUrl));
                startActivity(i);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds the rate dialog, or with isFromWebserver the movie request variant of the same
     * layout. isExit makes cancel, feedback submission and back also finish the activity. A rating
     * above 4 goes to the store page, and a lower one reveals the feedback form. Feedback and
     * requests are sent as a URL assembled from decoded string resources and key values, fired
     * through SendFeedbackTask without waiting for a reply.
     */
    public void showRateDialog(boolean isExit, boolean isFromWebserver) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_rate);
        // NOT_RATE_APP is set to TRUE after feedback or a high rating; the request path does not
        // set it.
        final PrefManager prefManager = new PrefManager(getApplicationContext());
        dialogContentView = dialog.findViewById(R.id.content);
        dialogContentView.setText(alertMessage);
        Button cancel = dialog.findViewById(R.id.button_cancel);
        Button submitFeedback = dialog.findViewById(R.id.buttun_send_feedback);
        Button cancelRequest = dialog.findViewById(R.id.button_cancel_request);
        Button sendRequest = dialog.findViewById(R.id.buttun_send_request);
        final RatingBar userRating = dialog.findViewById(R.id.AppCompatRatingBar_dialog_rating_app);
        LinearLayout ratingLayout = dialog.findViewById(R.id.linear_layout_feedback);
        LinearLayout rateApp = dialog.findViewById(R.id.linear_layout_rate);
        if (isFromWebserver) {
            LinearLayout requestMovie = dialog.findViewById(R.id.linear_layout_request);
            requestMovie.setVisibility(View.VISIBLE);
        } else {
            rateApp.setVisibility(View.VISIBLE);
        }
        // The transparent window background lets the layout's own shape show; the full width is
        // applied with the attributes just before show.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (isExit) {
                    finish();
                }
            }
        });
        cancelRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        final EditText etFeedback = dialog.findViewById(R.id.edit_text_feed_back);
        submitFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending feedback counts as having rated: the home banner is hidden and the flag
                // is stored.
                rateHomeLayout.setVisibility(View.GONE);
                prefManager.putString("NOT_RATE_APP", "TRUE");
                // The user text goes through Uri.encode so that it stays inside the message
                // parameter, for example "great app" becomes "great%20app"; the other pieces are
                // joined as given.
                new SendFeedbackTask().execute(
                        ScrambleDecoder.decodeText(getString(R.string.feedback_base_url), ApiKeys.getInstance().getApiKey(1)) +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_message_param), ApiKeys.getInstance().getApiKey(1)) + "Feedback rating navigasi: " + Uri.encode(etFeedback.getText().toString()) +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_key_param), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2) +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_app_param), ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion() +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_device_param), ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(MainActivity.this) +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_rating_key_param), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2) +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_num_param), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum()
                );
                // The confirmation appears as soon as the task is started, not after the server
                // replies.
                Snackbar.make(rootView, R.string.mokadih, Snackbar.LENGTH_SHORT).show();
                dialog.dismiss();
                if (isExit) {
                    finish();
                }
            }
        });
        EditText etRequest = dialog.findViewById(R.id.edit_text_request);
        sendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SendFeedbackTask().execute(
                        ScrambleDecoder.decodeText(getString(R.string.feedback_base_url), ApiKeys.getInstance().getApiKey(1)) +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_message_param), ApiKeys.getInstance().getApiKey(1)) + "Request movie: " + Uri.encode(etRequest.getText().toString()) +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_key_param), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2) +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_app_param), ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion() +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_device_param), ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(MainActivity.this) +
                                ScrambleDecoder.decodeText(getString(R.string.request_key_param), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2) +
                                ScrambleDecoder.decodeText(getString(R.string.feedback_num_param), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum()
                );
                Snackbar.make(rootView, R.string.basaba, Snackbar.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
        userRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (fromUser) {
                    // Above 4 means only the top values count, such as 4.5 or 5 with half steps. A
                    // rating of 4 or less shows the feedback form instead of leaving.
                    if (rating > 4) {
                        rateHomeLayout.setVisibility(View.GONE);
                        String appPackageName = getApplication().getPackageName();
                        try {
                            // The market scheme opens an installed store app; if none handles it,
                            // ActivityNotFoundException switches to the web page.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        prefManager.putString("NOT_RATE_APP", "TRUE");
                        dialog.dismiss();
                    } else {
                        ratingLayout.setVisibility(View.VISIBLE);
                        rateApp.setVisibility(View.GONE);
                    }
                }else {
                    Log.w("act", "onRatingChanged: other");
                }
            }
        });
        // Returning false also hands the key to the dialog's own back handling; the dismiss here
        // is what lets isExit finish the activity on back.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    if (isExit) {
                        finish();
                    }
                }
                return false;
            }
        });
        lp.windowAnimations = R.style.dialogstyle;
        Objects.requireNonNull(dialog.getWindow()).setAttributes(lp);
        dialog.show();
    }

    /**
     * Community dialog with its title and text from the titlecomm and contentcomm rows. Each tile
     * opens its link and then closes the dialog, which replaces the shared dialog field.
     */
    public void showSocialDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_social);
        TextView title = dialog.findViewById(R.id.title);
        TextView description = dialog.findViewById(R.id.content);
        title.setText(commTitle);
        description.setText(commContent);
        LinearLayout fbLay = dialog.findViewById(R.id.fblay);
        LinearLayout igLay = dialog.findViewById(R.id.iglay);
        LinearLayout teleLay = dialog.findViewById(R.id.telelay);
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        // Unlike the rate dialog, this one sizes to its content in both directions.
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        fbLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no app handles the link directly, the same intent is retried through a
                    // chooser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)));
                } catch (ActivityNotFoundException ex) {
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl)), null));
                }
                dialog.dismiss();
            }
        });
        igLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl)));
                } catch (ActivityNotFoundException ex) {
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl)), null));
                }
                dialog.dismiss();
            }
        });
        teleLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl)));
                } catch (ActivityNotFoundException ex) {
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(telegramUrl)), null));
                }
                dialog.dismiss();
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                // Back closes the dialog, and returning false leaves the default handling in
                // place.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return false;
            }
        });
        lp.windowAnimations = R.style.dialogstyle;
        Objects.requireNonNull(dialog.getWindow()).setAttributes(lp);
        dialog.show();
    }

    /**
     * Fetches the given URL off the main thread through NetworkClient. Only params[0] is used, the
     * reply is discarded, and an IOException yields null after its stack trace is printed.
     */
    @SuppressLint("StaticFieldLeak")
    private class SendFeedbackTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                return NetworkClient.fetch(params[0]);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.w("act", "onPreExecute: sending");
        }
    }

    /**
     * Holds the pages in two parallel lists: addFragment appends a fragment and its title at the
     * same index, which getItem and getPageTitle read back.
     */
    private static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            // With this behaviour only the visible page reaches the resumed state, and the others
            // stop at started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Returns the instance created up front. FragmentPagerAdapter asks for it only when no
            // fragment for that position is attached yet.
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }
    }
}
