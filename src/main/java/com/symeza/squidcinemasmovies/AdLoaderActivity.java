/*
 * Runs the launch screen: it checks a digest of the package name, builds a request address from
 * resource strings passed through ScrambleDecoder and from device data, and, when a network is up
 * and no tunnel-like interface is active, downloads a JSON configuration on a background task. The
 * download also parses the reply into TabDbHelper tables and the static beatItems list before
 * onPostExecute runs, so initAds can read the ad switch and unit ids back from the database.
 * initAds loads an interstitial from one network and falls back to the other on failure. The
 * terminal callbacks schedule openMainScreen five seconds later, guarded by the static
 * delayedStartScheduled flag. Loaded ads and the shared ad request are handed to MainActivity
 * through its static fields.
 */
package com.symeza.squidcinemasmovies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.database.TabDbHelper;
import app.core.model.CachedItem;
import app.core.model.ConfigItem;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.melvario.utils.ConfirmTokenClient;
import com.melvario.utils.ScrambleDecoder;
import com.melvario.utils.NetworkClient;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.ads.mediation.facebook.FacebookAdapter;
import com.google.ads.mediation.facebook.FacebookExtras;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoaderActivity extends AppCompatActivity {
    @SuppressLint("StaticFieldLeak")
    private SpinKitView spinner;
    /**
     * Written by downloadConfig on the worker thread and parsed by saveConfig; it stays null when
     * the request throws or the status is not 200, which onPostExecute treats as an error.
     */
    String responseJson = null;
    /**
     * Assembled in onCreate before checkConnection hands it to FetchConfigTask.
     */
    String requestUrl;
    /**
     * Static and boxed, so it is shared by every instance and must be set before a callback
     * unboxes it; onCreate resets it to false and the first ad callback to reach its guard flips
     * it to true.
     */
    static Boolean delayedStartScheduled;
    public static Boolean readyFlag;
    /**
     * Filled by Boolean.valueOf on the stored STATUSIKLAN text, so only "true" in any letter case
     * enables ads; any other text, or a missing row, leaves them off.
     */
    static Boolean adsEnabled = false;
    /**
     * Read from the kriesuz rows in initAds: the two interstitial unit ids and the STATUS value
     * that picks which network is tried first.
     */
    private String applovinInterstitialId, admobInterstitialId, adStatus;
    public static ArrayList<CachedItem> cachedItems;
    /**
     * Receives one ConfigItem each time the beatpop section parses; onCreate replaces the list
     * before the fetch starts, so saveConfig never adds to a null list.
     */
    public static ArrayList<ConfigItem> beatItems;
    /**
     * Created in onCreate for saveConfig; initAds replaces it with a fresh helper before reading.
     */
    TabDbHelper db;

    /**
     * Reached from the delayed handlers or directly when ads are off; finishing afterwards keeps
     * Back from returning to this screen.
     */
    private void openMainScreen() {
        spinner.setVisibility(View.GONE);
        Intent i = new Intent(AdLoaderActivity.this, MainActivity.class);
        startActivitySafely(AdLoaderActivity.this, i);
        finish();
    }

    @SuppressLint("StaticFieldLeak")
    private class FetchConfigTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // downloadConfig also parses and stores the configuration here on the worker thread,
            // so the database is filled before onPostExecute reads it.
            return downloadConfig(params[0]);
        }

        @Override
        protected void onPostExecute(String responseData) {
            super.onPostExecute(responseData);

            // Null comes from a failed or non-200 request; an empty string comes from a 200 reply
            // with no body. Both end in the error dialog, which closes the activity.
            if (responseData == null || responseData.length() == 0) {
                showErrorDialog();
            } else {
                Log.w("load data", "onPostExecute sukses: " + responseData);
                // Only reached with a non-empty body, though the body may still have failed to
                // parse; initAds then reads whatever rows the table already holds.
                initAds();
            }
        }
    }

    /**
     * Four independent try blocks each re-parse responseJson, so a missing section skips only that
     * block. Inside a block, getString throws on a missing key and stops the remaining inserts.
     * For example, if yhemi lacks HOME, the table is cleared, STATUS through STATUSIKLAN are
     * written, and HOME onward are not.
     */
    private void saveConfig() throws JSONException {
        try {
            JSONObject rootObject = new JSONObject(responseJson);
            JSONObject kalbeObject = rootObject.getJSONObject("kalbe");
            JSONArray yhemiArray = kalbeObject.getJSONArray("yhemi");
            // Clearing happens only when yhemi has entries, so an empty array keeps the rows from
            // the previous run; only the first element is read.
            if (yhemiArray.length() != 0) {
                db.clearKriesuz();
                JSONObject yhemiObject = yhemiArray.getJSONObject(0);
                ContentValues cv4a = new ContentValues();
                // Each row is a key/value pair, with Tipe holding the key and IDIkeh the value;
                // initAds looks the values up by Tipe through findIdByType.
                cv4a.put("Tipe", "STATUS");
                cv4a.put("IDIkeh", yhemiObject.getString("STATUS"));
                db.insertRow("kriesuz", cv4a, null);
                db.close();
                ContentValues cv4b = new ContentValues();
                cv4b.put("Tipe", "PLAYDOWNLOAD");
                cv4b.put("IDIkeh", yhemiObject.getString("PLAYDOWNLOAD"));
                db.insertRow("kriesuz", cv4b, null);
                db.close();

                ContentValues cv4c = new ContentValues();
                cv4c.put("Tipe", "IDS");
                cv4c.put("IDIkeh", yhemiObject.getString("IDS"));
                db.insertRow("kriesuz", cv4c, null);
                db.close();
                ContentValues cv4d = new ContentValues();
                cv4d.put("Tipe", "STATUSIKLAN");
                cv4d.put("IDIkeh", yhemiObject.getString("STATUSIKLAN"));
                // STATUSIKLAN becomes adsEnabled in initAds, and STATUS, stored first, chooses the
                // network order there.
                db.insertRow("kriesuz", cv4d, null);
                db.close();
                ContentValues cv5 = new ContentValues();
                cv5.put("Tipe", "HOME");
                cv5.put("IDIkeh", yhemiObject.getString("HOME"));
                db.insertRow("kriesuz", cv5, null);
                db.close();
                ContentValues cv6 = new ContentValues();
                cv6.put("Tipe", "KONTENTHOME");
                cv6.put("IDIkeh", yhemiObject.getString("KONTENTHOME"));
                db.insertRow("kriesuz", cv6, null);
                db.close();

                ContentValues cv6a = new ContentValues();
                cv6a.put("Tipe", "KONTENTRELATED");
                cv6a.put("IDIkeh", yhemiObject.getString("KONTENTRELATED"));
                db.insertRow("kriesuz", cv6a, null);
                db.close();

                ContentValues cv6b = new ContentValues();
                cv6b.put("Tipe", "KONTENTCAT");
                cv6b.put("IDIkeh", yhemiObject.getString("KONTENTCAT"));
                db.insertRow("kriesuz", cv6b, null);
                db.close();

                ContentValues cv6c = new ContentValues();
                cv6c.put("Tipe", "KONTENTCAST");
                cv6c.put("IDIkeh", yhemiObject.getString("KONTENTCAST"));
                db.insertRow("kriesuz", cv6c, null);
                db.close();

                ContentValues cv6d = new ContentValues();
                cv6d.put("Tipe", "PLAY");
                cv6d.put("IDIkeh", yhemiObject.getString("PLAY"));
                db.insertRow("kriesuz", cv6d, null);
                db.close();

                ContentValues cv6e = new ContentValues();
                cv6e.put("Tipe", "DOWNLOAD");
                cv6e.put("IDIkeh", yhemiObject.getString("DOWNLOAD"));
                db.insertRow("kriesuz", cv6e, null);
                db.close();

                ContentValues cv6g = new ContentValues();
                cv6g.put("Tipe", "STATUSBANNER");
                cv6g.put("IDIkeh", yhemiObject.getString("STATUSBANNER"));
                db.insertRow("kriesuz", cv6g, null);
                db.close();

                ContentValues cv6f = new ContentValues();
                cv6f.put("Tipe", "SEARCHIKLAN");
                cv6f.put("IDIkeh", yhemiObject.getString("SEARCHIKLAN"));
                db.insertRow("kriesuz", cv6f, null);
                db.close();

                ContentValues cv6g1 = new ContentValues();
                cv6g1.put("Tipe", "BANNERADMOB");
                cv6g1.put("IDIkeh", yhemiObject.getString("BANNERADMOB"));
                db.insertRow("kriesuz", cv6g1, null);
                db.close();

                ContentValues cv6g2 = new ContentValues();
                cv6g2.put("Tipe", "INTERADMOB");
                cv6g2.put("IDIkeh", yhemiObject.getString("INTERADMOB"));
                // INTERADMOB is the unit id passed to InterstitialAd.load in both branches of
                // initAds.
                db.insertRow("kriesuz", cv6g2, null);
                db.close();

                ContentValues cv6g3 = new ContentValues();
                cv6g3.put("Tipe", "APPLOVINBANNER");
                cv6g3.put("IDIkeh", yhemiObject.getString("APPLOVINBANNER"));
                db.insertRow("kriesuz", cv6g3, null);
                db.close();

                ContentValues cv6g4 = new ContentValues();
                cv6g4.put("Tipe", "APPLOVININTER");
                cv6g4.put("IDIkeh", yhemiObject.getString("APPLOVININTER"));
                // APPLOVININTER is the unit id for the MaxInterstitialAd built in both branches of
                // initAds.
                db.insertRow("kriesuz", cv6g4, null);
                db.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject rootObject = new JSONObject(responseJson);
            JSONObject kalbeObject = rootObject.getJSONObject("kalbe");
            JSONArray beatpopArray = kalbeObject.getJSONArray("beatpop");
            // There is no length check here; an empty beatpop array makes getJSONObject(0) throw,
            // the catch logs it, and nothing is added to beatItems.
            JSONObject beatpopObject = beatpopArray.getJSONObject(0);
            ConfigItem configItem = new ConfigItem();
            configItem.setAlertTitle(beatpopObject.getString("titledrect"));
            configItem.setRateHomeFlag(beatpopObject.getString("statusrate"));
            configItem.setAlertUrl(beatpopObject.getString("drect"));
            configItem.setAlertMessage(beatpopObject.getString("beat"));
            configItem.setDrects(beatpopObject.getString("drects"));

            configItem.setTermsPage(beatpopObject.getString("termc"));
            configItem.setTermsIndex(beatpopObject.getString("priv"));
            configItem.setPrivacyPolicy(beatpopObject.getString("gdpr"));

            // Appended to the static list, so consumers of beatItems see one entry per successful
            // parse since the last onCreate.
            beatItems.add(configItem);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject rootObject = new JSONObject(responseJson);
            JSONObject kalbeObject = rootObject.getJSONObject("kalbe");
            JSONArray communityArray = kalbeObject.getJSONArray("community");
            // No clear call precedes these inserts; kriesuz is emptied only by the first block,
            // and only when yhemi is non-empty.
            if (communityArray.length() != 0) {
                JSONObject community = communityArray.getJSONObject(0);
                ContentValues customValue3a = new ContentValues();
                customValue3a.put("Tipe", "titlecomm");
                customValue3a.put("IDIkeh", community.getString("title"));
                db.insertRow("kriesuz", customValue3a, null);
                db.close();
                ContentValues customValue3b = new ContentValues();
                customValue3b.put("Tipe", "contentcomm");
                customValue3b.put("IDIkeh", community.getString("content"));
                db.insertRow("kriesuz", customValue3b, null);
                db.close();
                ContentValues customValue4 = new ContentValues();
                customValue4.put("Tipe", "fb");
                customValue4.put("IDIkeh", community.getString("fb"));
                db.insertRow("kriesuz", customValue4, null);
                db.close();
                ContentValues customValue5 = new ContentValues();
                customValue5.put("Tipe", "ig");
                customValue5.put("IDIkeh", community.getString("ig"));
                db.insertRow("kriesuz", customValue5, null);
                db.close();
                ContentValues customValue6 = new ContentValues();
                customValue6.put("Tipe", "tele");
                customValue6.put("IDIkeh", community.getString("tele"));
                db.insertRow("kriesuz", customValue6, null);
                db.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject rootObject = new JSONObject(responseJson);
            JSONObject kalbeObject = rootObject.getJSONObject("kalbe");
            JSONArray tabsArray = kalbeObject.getJSONArray("nmtithme");
            if (tabsArray.length() != 0) {
                // The tab table is cleared only when the reply holds at least one tab, so an empty
                // nmtithme keeps the stored tabs.
                db.clearTabs();
                // One ContentValues is reused; every pass overwrites both keys before inserting,
                // so each row carries the current tab's pair. For example, two tab objects produce
                // two inserts into tabtabs.
                ContentValues values = new ContentValues();
                for (int j = 0; j < tabsArray.length(); j++) {
                    JSONObject tabObject = tabsArray.getJSONObject(j);
                    values.put("rressrrakasrra", tabObject.getString("idtext"));
                    values.put("txttab", tabObject.getString("nmes"));
                    db.insertEntry("tabtabs", values, null);
                    db.close();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the AsyncTask worker. It reads the body one byte at a time into a buffer, then
     * stores and parses it. Any exception is caught and logged, and the method returns whatever
     * responseJson holds, which is null on a first-run failure.
     */
    private String downloadConfig(String targetUrl) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(targetUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            int statusCode = urlConnection.getResponseCode();
            // Any other status skips reading and parsing, leaving responseJson unchanged.
            if (statusCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConnection.getInputStream();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int read;
                while ((read = inputStream.read()) != -1) {
                    byteArrayOutputStream.write(read);
                }
                // new String(byte[]) decodes with the platform default charset.
                responseJson = new String(byteArrayOutputStream.toByteArray());
                try {
                    // Parsing before returning means every insert has finished by the time
                    // onPostExecute starts initAds.
                    saveConfig();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return responseJson;
    }

    /**
     * There are three outcomes: with a network and no tunnel-like interface, the fetch starts;
     * with a tunnel-like interface up, or with no network, a non-cancelable dialog appears whose
     * OK ends the activity.
     */
    private void checkConnection(Context context) {
        if (NetworkClient.isNetworkAvailable(this)) {
            // collect active interface names to detect a VPN tunnel
            List<String> list = new ArrayList<>();
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                for (NetworkInterface intf : interfaces) {
                    if (intf.isUp()) {
                        list.add(intf.getName());
                    }
                }
            } catch (Exception e) {
                // the check runs on whatever interfaces were collected
            }
            Log.w("load data", "isVpnConnectionActive: " + list);
            // This is a substring test on the joined list text. For example, "[wlan0, tun0]"
            // contains "tun" and blocks the app, and so does any interface name containing ppp or
            // pptp.
            if (list.toString().contains("tun") || list.toString().contains("ppp") || list.toString().contains("pptp")) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
                alertDialog.setTitle("VPN Connection Detect");
                alertDialog.setMessage("Please turn off VPN Connection to continue use this app");
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton("OK", new DismissClickListener());
                // The no-argument Handler binds to the calling thread's looper, the main thread
                // here, and shows the dialog after one second.
                new Handler().postDelayed(alertDialog::show, 1000);
            } else {
                // The assembled URL is the task's only parameter, read as params[0] in
                // doInBackground.
                new FetchConfigTask().execute(requestUrl);
            }
        } else {
            // The no-network branch ends the same way as the tunnel branch, with a delayed dialog
            // that finishes the activity.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
            alertDialog.setTitle(R.string.nioikoperob);
            alertDialog.setMessage(R.string.kutakgas);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("OK", new DismissClickListener());
            new Handler().postDelayed(alertDialog::show, 1000);
        }
    }
    /**
     * This is the shared OK handler for both checkConnection dialogs: it hides the spinner and
     * closes the screen without reaching MainActivity.
     */
    class DismissClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            spinner.setVisibility(View.GONE);
            finish();
        }
    }

    /**
     * This dialog uses the framework AlertDialog builder rather than the AppCompat one, and it is
     * shown at once on the main thread from onPostExecute.
     */
    private void showErrorDialog() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        alertDialog.setTitle(R.string.warn2);
        alertDialog.setMessage(R.string.kipehang);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("OK", (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        alertDialog.show();
    }

    /**
     * Reads back the rows saveConfig stored. With ads off it opens the main screen at once. With
     * STATUS equal to "0" it tries Google Mobile Ads first and AppLovin MAX second; with any other
     * value the order is reversed.
     */
    private void initAds() {
        db = new TabDbHelper(getBaseContext());
        adsEnabled = Boolean.valueOf(db.findIdByType("STATUSIKLAN"));
        admobInterstitialId = db.findIdByType("INTERADMOB");
        applovinInterstitialId = db.findIdByType("APPLOVININTER");
        adStatus = db.findIdByType("STATUS");

        if (adsEnabled) {
            if (adStatus.equals("0")) {
                Log.w("load data", "adsforload: prio 0");
                // Initialization only logs each adapter's state; the interstitial load below is
                // issued without waiting for this callback.
                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        for (String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                            Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d",
                                    adapterClass, status.getDescription(), status.getLatency()));
                        }
                    }
                });

                // The Facebook extras bundle and the request are kept in MainActivity's static
                // fields so later loads there can reuse them.
                MainActivity.adExtras = new FacebookExtras().build();
                MainActivity.adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(FacebookAdapter.class, MainActivity.adExtras)
                        .build();

                InterstitialAd.load(this, admobInterstitialId, MainActivity.adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        MainActivity.admobInterstitial = interstitialAd;
                        Log.w("load data", "adsforload interstitial admob load:");
                        // This guard keeps a second callback from scheduling another launch once
                        // one is pending.
                        if (!delayedStartScheduled) {
                            delayedStartScheduled = true;
                            // The five-second delay runs on the main looper before MainActivity
                            // opens with the ad already stored.
                            new Handler().postDelayed(() -> openMainScreen(), 5000);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.w("load data", "adsforload interstitial admob failed load: ");
                        // Cleared so MainActivity sees no Google ad when only the fallback network
                        // may supply one.
                        MainActivity.admobInterstitial = null;

                        // On failure the fallback initializes AppLovin and sets the max mediation
                        // provider before building the interstitial.
                        AppLovinSdk.initializeSdk(AdLoaderActivity.this, new AppLovinSdk.SdkInitializationListener() {
                            @Override
                            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                            }
                        });
                        AppLovinSdk.getInstance(AdLoaderActivity.this).setMediationProvider("max");

                        // Stored on MainActivity, which is where the ad is expected to be shown
                        // later.
                        MainActivity.applovinInterstitial = new MaxInterstitialAd(applovinInterstitialId, AdLoaderActivity.this);
                        MainActivity.applovinInterstitial.setListener(new MaxAdListener() {
                            @Override
                            public void onAdLoaded(final MaxAd ad) {
                                Log.w("load data", "adsforload interstitial applovin Loaded: ");
                                // A load failure below also schedules the launch, so the splash
                                // ends whether or not the fallback has an ad.
                                if (!delayedStartScheduled) {
                                    delayedStartScheduled = true;
                                    new Handler().postDelayed(() -> openMainScreen(), 5000);
                                }
                            }

                            @Override
                            public void onAdDisplayed(final MaxAd ad) {
                            }

                            @Override
                            public void onAdHidden(final MaxAd ad) {
                            }

                            @Override
                            public void onAdClicked(final MaxAd ad) {
                            }

                            @Override
                            public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                                Log.w("load data", "adsforload interstitial applovin failed: ");
                                if (!delayedStartScheduled) {
                                    delayedStartScheduled = true;
                                    new Handler().postDelayed(() -> openMainScreen(), 5000);
                                }
                            }

                            @Override
                            public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                                // Display failures do not affect navigation, since nothing is
                                // shown from this screen.
                                Log.w("load data", "adsforload interstitial applovin failed display: ");
                            }
                        });
                        // The listener is attached before loadAd so that no load callback is
                        // missed.
                        MainActivity.applovinInterstitial.loadAd();
                    }
                });
            } else {
                // This branch mirrors the one above with the networks swapped: AppLovin first,
                // then Google Mobile Ads on failure.
                AppLovinSdk.initializeSdk(this, new AppLovinSdk.SdkInitializationListener() {
                    @Override
                    public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    }
                });

                AppLovinSdk.getInstance(this).setMediationProvider("max");

                MainActivity.applovinInterstitial = new MaxInterstitialAd(applovinInterstitialId, this);
                MainActivity.applovinInterstitial.setListener(new MaxAdListener() {
                    @Override
                    public void onAdLoaded(final MaxAd ad) {
                        Log.w("load data", "adsforload interstitial applovin Loaded: ");
                        if (!delayedStartScheduled) {
                            delayedStartScheduled = true;
                            new Handler().postDelayed(() -> openMainScreen(), 5000);
                        }
                    }

                    @Override
                    public void onAdDisplayed(final MaxAd ad) {
                    }

                    @Override
                    public void onAdHidden(final MaxAd ad) {
                    }

                    @Override
                    public void onAdClicked(final MaxAd ad) {
                    }

                    @Override
                    public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                        // Nulled so MainActivity does not hold a MAX instance whose load failed.
                        MainActivity.applovinInterstitial = null;
                        Log.w("load data", "adsforload interstitial applovin failed: ");

                        MobileAds.initialize(AdLoaderActivity.this, new OnInitializationCompleteListener() {
                            @Override
                            public void onInitializationComplete(InitializationStatus initializationStatus) {
                                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                                for (String adapterClass : statusMap.keySet()) {
                                    AdapterStatus status = statusMap.get(adapterClass);
                                    Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d",
                                            adapterClass, status.getDescription(), status.getLatency()));
                                }
                            }
                        });

                        MainActivity.adExtras = new FacebookExtras().build();
                        MainActivity.adRequest = new AdRequest.Builder()
                                .addNetworkExtrasBundle(FacebookAdapter.class, MainActivity.adExtras)
                                .build();

                        // This is the last network tried; both of its callbacks schedule the
                        // launch.
                        InterstitialAd.load(AdLoaderActivity.this, admobInterstitialId, MainActivity.adRequest, new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                MainActivity.admobInterstitial = interstitialAd;
                                Log.w("load data", "adsforload interstitial admob load:");
                                if (!delayedStartScheduled) {
                                    delayedStartScheduled = true;
                                    new Handler().postDelayed(() -> openMainScreen(), 5000);
                                }
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                Log.w("load data", "adsforload interstitial admob failed load: ");
                                MainActivity.admobInterstitial = null;
                                // With both networks failed, the app still moves on after five
                                // seconds with neither ad set.
                                if (!delayedStartScheduled) {
                                    delayedStartScheduled = true;
                                    new Handler().postDelayed(() -> openMainScreen(), 5000);
                                }
                            }
                        });
                    }

                    @Override
                    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
                        Log.w("load data", "adsforload interstitial applovin failed display: ");
                    }
                });
                MainActivity.applovinInterstitial.loadAd();
            }
        } else {
            // Ads are off when STATUSIKLAN is anything other than "true", and the spinner is
            // dismissed immediately.
            openMainScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // package-name digest check
        String md5 = ConfirmTokenClient.hashDigest(getApplicationContext().getPackageName(), "MD5");
        // requireNonNull throws if no digest is returned. The character at index 20 is compared
        // with '4', and a mismatch calls finishAffinity, which finishes this task's activities.
        if (Objects.requireNonNull(md5).charAt(20) != '4') {
            finishAffinity();
        }
        // Writes the device's Build values to the log under the same tag as the loading messages.
        Log.w("load data", "Device Values");
        Log.w("load data", "Fingerprint: " + Build.FINGERPRINT);
        Log.w("load data", "Brand: " + Build.BRAND);
        Log.w("load data", "Device: " + Build.DEVICE);
        Log.w("load data", "Manufacturer: " + Build.MANUFACTURER);
        Log.w("load data", "Model: " + Build.MODEL);
        Log.w("load data", "Product: " + Build.PRODUCT);
        Log.w("load data", "Hardware: " + Build.HARDWARE);
        Log.w("load data", "Hardware: " + Build.HOST);
        Log.w("load data", "Hardware: " + Build.BOARD);

        // setup activity layout
        setContentView(R.layout.esekrpsseeprar);
        db = new TabDbHelper(getBaseContext());
        String packageLabel = this.getString(R.string.getPackageName);

        spinner = findViewById(R.id.spin_kit);
        // Both static lists are replaced on every launch; beatItems must exist before saveConfig
        // appends to it.
        cachedItems = new ArrayList<>();
        beatItems = new ArrayList<>();

        // Reset before any ad callback can read it, so a relaunch can schedule the main screen
        // again.
        delayedStartScheduled = false;

        // Each scrambled resource string is passed to ScrambleDecoder.decodeText with the same key
        // from ApiKeys.
        String baseUrl = ScrambleDecoder.decodeText(this.getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1));
        String domainPart = ScrambleDecoder.decodeText(this.getString(R.string.ekrrpaskpreeas), ApiKeys.getInstance().getApiKey(1));
        String curlPart = ScrambleDecoder.decodeText(this.getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1));
        String versionPart = AppConstants.getVersion();
        String queryPart = ScrambleDecoder.decodeText(this.getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1));
        String devicePart = DeviceInfo.getDeviceId(this);
        String serverDirName = ScrambleDecoder.decodeText(this.getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1));
        String apiKey = ApiKeys.getInstance().getAccessKey();
        String phpName = ApiKeys.getInstance().getApiKey(2);
        String paramsPart = ScrambleDecoder.decodeText(this.getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1));
        String tokenNum = ApiKeys.getInstance().getAccessNum();
        // The pieces are joined in this fixed order with no separators added, so each piece must
        // carry its own delimiters; the request therefore includes the version, the device id, the
        // access key and the access number.
        requestUrl = baseUrl + domainPart + curlPart + versionPart + queryPart + devicePart + serverDirName + apiKey + phpName + paramsPart + tokenNum;

        // Passes the activity as the context for any dialog the check shows.
        checkConnection(AdLoaderActivity.this);
    }

    /**
     * Logs the call through the SafeDK Logger, returns without doing anything for a null intent,
     * and otherwise starts the activity from the given one.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

}
