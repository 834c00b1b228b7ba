/*
 * Plays one movie in an ExoPlayer view, choosing among the servers, qualities and subtitles passed
 * in by the launching Intent. onResume calls restartPlayback, which picks the preferred server or
 * the first one, and playServerAt sends it by name to a resolver callback, an async fetch task or
 * a direct link. Each path fills the parallel quality lists, sets currentUrl and calls initPlayer,
 * which then calls startPlayer and preparePlayer. Player errors try the next quality, drop the
 * failing server, or request a fresh server list once the last one fails. Resume window and
 * position are read from WatchDbHelper in onCreate and written back on back-press and at playback
 * end.
 */
package com.symeza.squidcinemasmovies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.database.WatchDbHelper;
import app.core.model.Movie;
import app.core.stream.DropboxResolver;
import app.core.stream.FbResolver;
import app.core.stream.ForshareResolver;
import app.core.stream.LinkFetcher;
import app.core.stream.M4Resolver;
import app.core.stream.MgResolver;
import app.core.stream.RuResolver;
import app.core.stream.TbResolver;
import app.core.stream.TwResolver;
import app.core.stream.VbResolver;
import app.core.stream.VideoSource;

import com.melvario.utils.ConfirmTokenClient;
import com.melvario.utils.NetworkClient;
import com.melvario.utils.ScrambleDecoder;
import com.melvario.utils.StreamResolver;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.Player;
import com.google.android.material.snackbar.Snackbar;
import com.safedk.android.utils.Logger;

import java.io.IOException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in instance fields shared by the UI callbacks, the AsyncTasks and the player
 * listener, so the order in which they set fields matters. The usual order is: restartPlayback
 * picks a server, a path fills the quality lists and currentUrl, and then initPlayer runs.
 */
public class PlayerActivity extends Activity {
    /**
     * Public and static so other classes can reach it. playServerAt resets it to an empty list
     * before most resolvers run. initPlayer turns whatever it holds into one Cookie header.
     */
    public static ArrayList<HttpCookie> cookies;
    /**
     * Set once in onCreate. It is used by both HTTP data source factories and by the status probe
     * in handleDeadLink.
     */
    public static String userAgent;
    /**
     * Filled from the "cikidipap" extra. It is appended to tracking requests and passed to
     * TbResolver only when the current server is the tb one.
     */
    public static String sessionToken;
    String movieId;
    /**
     * Each pair is index-aligned: qualityLabels[i] names qualityUrls[i], and serverNames[i] names
     * serverLinks[i]. Removal by value has to be done on both lists of a pair together.
     * serverLinksCopy starts with every link from the Intent and grows with each link
     * ServerListTask parses.
     */
    ArrayList<String> subtitleLabels, qualityLabels, subtitleUrls, qualityUrls, serverNames, serverLinks, serverNamesCopy, serverLinksCopy;
    /**
     * currentServer and currentServerLink are the selected server pair. currentUrl and
     * currentQuality are the selected quality pair. responseCode holds the last HTTP status as
     * text, or a tail cut from a player error message.
     */
    String currentServerLink, contentInfo, year, currentQuality, currentServer, movieTitle, thumbnailUrl, description, subtitleUrl, subtitleLabel, currentUrl, releaseDate, rating, responseCode;
    TextView titleView;
    Button ccButton, qualityButton, serverButton;
    private LinkFetcher.Callback resolverCallback;
    /**
     * Static and shared. initPlayer replaces it with a fresh meter on each call.
     */
    private static DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    WatchDbHelper database;
    ContentValues watchedValues;
    ArrayList<Movie> watchedEntries = new ArrayList<>();
    DefaultHttpDataSourceFactory httpDataFactory;
    DefaultDataSourceFactory dataSourceFactory;
    View rootView;
    ProgressDialog progressDialog;
    /**
     * dropboxMode is set only for the db server and makes onPlayerError step through qualities
     * instead of dropping the server. The two show flags make their toasts appear once per
     * activity.
     */
    boolean allowRedirects, dropboxMode, showQualityPrompt, showServerPrompt;
    /**
     * Read from the "prior" extra. 0 routes link-less servers to FetchSourcesTask, and any other
     * value routes them to FetchLinksTask.
     */
    int priorIndex;
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackParameters;
    private TrackGroupArray trackGroups;
    private boolean playWhenReady;
    /**
     * A window of -1 means no saved point, so preparePlayer then starts from the default position.
     * The value is otherwise 0 or whatever onCreate loaded from the database.
     */
    private int resumeWindow;
    private long resumePosition;
    /**
     * Gates for the async paths. linksFetchPending and linksValid guard FetchLinksTask,
     * sourcesLoadPending and sourcesFetchPending guard FetchSourcesTask, counterPending allows one
     * start-tracking request per restart, and errorPending makes position jumps save the position.
     * handleDeadLink, showServerPicker, onPlayerError and restartPlayback reopen the four fetch
     * gates.
     */
    private boolean errorPending, linksFetchPending, linksValid, sourcesFetchPending, sourcesLoadPending, counterPending;
    private SpinKitView loadingView;
    /**
     * startTime is reset on every prepare. The exit dialog compares endTime against it to decide
     * whether to return RESULT_OK.
     */
    private long startTime, endTime;
    public interface ExitCallback { void onFinished(); }
    /**
     * linkPrior is a server name, not a URL. restartPlayback matches it against serverNames.
     */
    private static String reportMessage, linkPrior;
    private AlertDialog exitDialog;
    /**
     * Static so the static TrackingTask can read it. When it is set, any finishing TrackingTask
     * runs exitCallback.
     */
    private static boolean exitRequested;

    private static ExitCallback exitCallback;

    private MergingMediaSource mergedSource;
    /**
     * All fetch gates start open, both one-shot prompts are enabled, and cross-protocol redirects
     * are allowed for the HTTP data source.
     */
    public PlayerActivity() {
        linksFetchPending = true;
        linksValid = true;
        sourcesFetchPending = true;
        sourcesLoadPending = true;
        counterPending = true;
        allowRedirects = true;
        dropboxMode = false;
        showQualityPrompt = true;
        showServerPrompt = true;
    }

    /**
     * Always false, so startPlayer always picks EXTENSION_RENDERER_MODE_OFF whatever the
     * "prefer_extension_decoders" extra says.
     */
    public boolean useExtensionRenderers() {
        return false;
    }

    /**
     * Copies the selector's current parameters before releasePlayer drops the selector. When no
     * selector exists, nothing changes.
     */
    private void initializeTrackSelector() {
        if (trackSelector != null) trackParameters = trackSelector.getParameters();
    }

    /**
     * Not cancelable, so the only way out is OK, which stops and releases the player and finishes
     * the activity. It is shown when no servers remain or when the server list request fails.
     */
    private void showErrorDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        dialogBuilder.setTitle(getString(R.string.tapasoliak));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(getString(R.string.korusakcu));
        dialogBuilder.setPositiveButton("OK", (dialog, which) -> {
            releasePlayerState();
            dialog.dismiss();
            finish();
        });
        AlertDialog errorDialog = dialogBuilder.create();
        errorDialog.show();
    }

    /**
     * Saves the position first so Retry, which rebuilds the player through initPlayer, resumes
     * from the same point. onPlayerError shows this dialog two seconds after an error that occurs
     * with no network.
     */
    private void showRetryDialog() {
        savePlaybackPosition();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        dialogBuilder.setTitle(getString(R.string.nioikoperob));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(getString(R.string.cikodokcu));
        dialogBuilder.setPositiveButton("Retry", (dialog, which) -> {
            dialog.dismiss();
            initPlayer();
        });
        dialogBuilder.setNegativeButton("Exit", (dialog, which) -> {
            dialog.dismiss();
            releasePlayerState();
            finish();
        });
        AlertDialog retryDialog = dialogBuilder.create();
        retryDialog.show();
    }

    /**
     * On API 23 and below the player is released here, matching onResume, which always restarts on
     * those versions. Newer versions only pause here, because onStop does the release.
     */
    @Override public void onPause() { super.onPause(); if (Util.SDK_INT <= 23) { releasePlayer(); Log.w("exo", "onPause : Release Player"); } else { if (player != null) player.setPlayWhenReady(false); } }

    /**
     * Single-source result from the resolver callback. A usable URL becomes one HD quality entry
     * and playback starts. A null source or a null URL is handled as a dead link, which is also
     * how onFailed arrives here.
     */
    private void applyResolvedLink(VideoSource videoSource) {
        if ((videoSource != null ? videoSource.getUrl() : null) != null) {
            qualityLabels = new ArrayList<>();
            qualityUrls = new ArrayList<>();
            qualityLabels.add(getString(R.string.hd));
            qualityUrls.add(videoSource.getUrl());
            currentUrl = qualityUrls.get(0);
            currentQuality = getString(R.string.hd);
            qualityButton.setText(getString(R.string.hd));
            loadingView.setVisibility(View.VISIBLE);
            initPlayer();
        } else {
            handleDeadLink();
        }
    }

    /**
     * Hands the shared meter to the factory builder only when asked, otherwise null, so no
     * transfers are reported.
     */
    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter meter = useBandwidthMeter ? bandwidthMeter : null;
        return buildMediaDataSourceFactory(meter);
    }

    private void preparePlayer() {
        // Sideloaded SubRip track tagged English. Selection flags -1 has every flag bit set, and
        // the offset Long.MAX_VALUE is the value ExoPlayer uses for "no subsample offset".
        Format format = new Format.Builder().setSampleMimeType("application/x-subrip").setSelectionFlags(-1).setLanguage("en").setSubsampleOffsetUs(Long.MAX_VALUE).build();
        // The seek comes before prepare, and prepare's resetPosition argument is the opposite of
        // haveStartPosition. That way a saved window and position survive the prepare, and only a
        // cleared one (-1) starts from the default.
        boolean haveStartPosition = resumeWindow != -1;
        if (haveStartPosition) player.seekTo(resumeWindow, resumePosition);
        // db and tv servers are treated as HLS and everything else as progressive. A subtitle is
        // merged in unless subtitleUrl still holds the placeholder URL that onCreate stores when
        // no subtitles were passed.
        if (currentServer.equals(getString(R.string.db))) {
            HlsMediaSource dropboxSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(currentUrl));
            if (!subtitleUrl.equals("https://pastebin.com/raw/")) {
                SingleSampleMediaSource subtitle = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(subtitleUrl), format, C.TIME_UNSET);
                mergedSource = new MergingMediaSource(dropboxSource, subtitle);
                player.prepare(mergedSource, !haveStartPosition, false);
            } else player.prepare(dropboxSource, !haveStartPosition, false);
        } else if (currentServer.equals(getString(R.string.tv))) {
            Log.w("exo", "callthis: hlsMediaSource");
            HlsMediaSource hlsSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(currentUrl));
            if (!subtitleUrl.equals("https://pastebin.com/raw/")) {
                SingleSampleMediaSource subtitle = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(subtitleUrl), format, C.TIME_UNSET);
                mergedSource = new MergingMediaSource(hlsSource, subtitle);
                player.prepare(mergedSource, !haveStartPosition, false);
            } else player.prepare(hlsSource, !haveStartPosition, false);
        } else {
            Log.w("exo", "callthis: extractorMediaSource");
            ProgressiveMediaSource extractorSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(currentUrl));
            if (!subtitleUrl.equals("https://pastebin.com/raw/")) {
                SingleSampleMediaSource subtitle = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(subtitleUrl), format, C.TIME_UNSET);
                Log.w("exo", "callthis: sub merge " + subtitleUrl);
                mergedSource = new MergingMediaSource(extractorSource, subtitle);
                player.prepare(mergedSource, !haveStartPosition, false);
            } else player.prepare(extractorSource, !haveStartPosition, false);
        }
        Log.w("exo", "callthis : player " + playWhenReady);
        // The view, play state and picker buttons are rebound on every prepare, because quality
        // and subtitle changes re-prepare the same player.
        playerView.setPlayer(player);
        player.setPlayWhenReady(playWhenReady);
        qualityButton.setOnClickListener(v -> showQualityPicker());
        serverButton.setOnClickListener(v -> showServerPicker());
        ccButton.setOnClickListener(v -> showSubtitlePicker());
        // A successful prepare clears the error flag so later position jumps no longer save the
        // position, and restarts the five-minute exit timer.
        errorPending = false;
        startTime = System.currentTimeMillis();
        // counterPending lets only the first prepare after a restart send a start-tracking
        // request, even if the quality or subtitle is changed later. For the tb server the request
        // also carries sessionToken.
        if (counterPending) {
            counterPending = false;
            if (currentServer.equals(getString(R.string.tb))) {
                Log.w("exo", "callthis: update counter");
                new TrackingTask().execute(
                       ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1))
                                + ScrambleDecoder.decodeText(getString(R.string.appkpkeskapapr), ApiKeys.getInstance().getApiKey(1)) + currentServerLink
                                + ScrambleDecoder.decodeText(getString(R.string.askapsskerskpp), ApiKeys.getInstance().getApiKey(1)) + sessionToken
                                + ScrambleDecoder.decodeText(getString(R.string.eaaeerekeesspa), ApiKeys.getInstance().getApiKey(1)) +  movieId
                                + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion()
                                + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(this)
                                + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                                + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
            } else {
                new TrackingTask().execute(
                        ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak), ApiKeys.getInstance().getApiKey(1))
                                + ScrambleDecoder.decodeText(getString(R.string.appkpkeskapapr), ApiKeys.getInstance().getApiKey(1)) + currentServerLink
                                + ScrambleDecoder.decodeText(getString(R.string.eaaeerekeesspa), ApiKeys.getInstance().getApiKey(1)) + movieId
                                + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas), ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion()
                                + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps), ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(this)
                                + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                                + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk), ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
            }
        }
    }

    private void initPlayer() {
        Log.w("exo","changes: URL "+ currentUrl);
        Log.w("exo","changes: URL id "+ currentServerLink);
        // A new meter and HTTP factory are built each time, with default timeouts. The last
        // argument lets HTTP and HTTPS redirect to each other.
        bandwidthMeter = new DefaultBandwidthMeter();
        httpDataFactory = new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, allowRedirects);
        // Each cookie is added to a fresh CookieManager store under a null URI, and their string
        // forms are joined with ";" into one default Cookie request header for every request from
        // this factory.
        if(!cookies.isEmpty()){
            CookieManager manager = new CookieManager();
            for (HttpCookie cookie : cookies) {
                manager.getCookieStore().add(null, cookie);
            }
            String cookieString = TextUtils.join(";", manager.getCookieStore().getCookies());
            httpDataFactory.getDefaultRequestProperties().set("Cookie", cookieString);
        }

        // Wraps the HTTP factory so file and content URIs also resolve. The null listener means
        // this wrapper reports no transfers itself.
        dataSourceFactory = new DefaultDataSourceFactory(
                this,
                null,
                httpDataFactory);
        startPlayer();
    }

    /**
     * Marks that there is no saved point, so preparePlayer will neither seek nor keep the
     * position.
     */
    private void clearResumePosition() { Log.w("exo", "sedang Clear Resume Position"); resumeWindow = -1; resumePosition = C.TIME_UNSET; }

    /**
     * Used only in dropboxMode. It removes the failing quality by value and plays the first one
     * left from the saved position. For example, with [1080, 720, 360] where 720 fails, the list
     * becomes [1080, 360] and 1080 plays. With one or zero entries it falls through to
     * handleDeadLink.
     */
    private void switchToNextQuality() {
        if (qualityLabels.size() > 1) {
            qualityLabels.remove(currentQuality);
            qualityUrls.remove(currentUrl);
            showToast("Quality " + currentQuality + " Broken, load new quality");
            loadingView.setVisibility(View.VISIBLE);
            Log.w("exo", "executedblink link 1: " + qualityLabels.get(0));
            currentQuality = qualityLabels.get(0);
            currentUrl = qualityUrls.get(0);
            qualityButton.setText(currentQuality);
            savePlaybackPosition();
            preparePlayer();
        } else handleDeadLink();
    }

    /**
     * Reopens every fetch gate so the next server can run its fetch tasks again. It then probes
     * the dead link without following redirects to record its status. If the probe throws,
     * responseCode keeps its previous value.
     */
    private void handleDeadLink() {
        linksValid = true;
        linksFetchPending = true;
        sourcesLoadPending = true;
        sourcesFetchPending = true;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(currentServerLink).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.addRequestProperty("User-Agent", userAgent);
            responseCode = String.valueOf(connection.getResponseCode());
        } catch (Exception ignored) { } finally { if (connection != null) connection.disconnect(); }
        Log.w("exo", "onPlayerError: nonaktif link " + currentServerLink + ", responcode=" + responseCode);
        // Reports the failing link and its status before the server list is changed.
        new TrackingTask().execute( ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak),ApiKeys.getInstance().getApiKey(1))
                + ScrambleDecoder.decodeText(getString(R.string.ekkpaerpaseerp),ApiKeys.getInstance().getApiKey(1)) + currentServerLink
                + ScrambleDecoder.decodeText(getString(R.string.prrappekkepprr),ApiKeys.getInstance().getApiKey(1)) + responseCode
                + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas),ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion()
                + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps),ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(this)
                + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
        // Removes the failing server by name and link and restarts with the rest. For example,
        // with servers [A, B, C] where A fails, the list becomes [B, C], and restartPlayback
        // chooses linkPrior if it is still present, otherwise B. The quality lists are cleared
        // first so stale URLs are not reused.
        if (serverNames.size() > 1) {
            Log.w("exo", "onPlayerError: src size " + serverNames);
            if (qualityLabels != null && !qualityLabels.isEmpty()) { Log.w("exo", "onPlayerError: clear film quality"); qualityLabels.clear(); }
            if (qualityUrls != null && !qualityUrls.isEmpty()) { Log.w("exo", "onPlayerError: clear film link"); qualityUrls.clear(); }
            Log.w("exo", "onPlayerError: prior " + priorIndex);
            serverNames.remove(currentServer);
            Log.w("exo", "onPlayerError: remove src " + currentServer);
            serverLinks.remove(currentServerLink);
            Log.w("exo", "onPlayerError: remove link " + currentServerLink);
            loadingView.setVisibility(View.VISIBLE);
            restartPlayback();
        } else if (serverNames.size() == 1) {
            Log.w("exo", "onPlayerError: src size = 1 " + serverNames);
            serverNames.remove(currentServer);
            serverLinks.remove(currentServerLink);
            String allLinks = StringUtils.join(serverLinksCopy, ", ");
            Log.w("exo", "executeserver: " + allLinks);
            if (allLinks.isEmpty()) { allLinks = ""; }
            new ServerListTask().execute(
                      ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak),ApiKeys.getInstance().getApiKey(1))
                    + ScrambleDecoder.decodeText(getString(R.string.aaesrkaskprkek),ApiKeys.getInstance().getApiKey(1)) + movieId
                    + ScrambleDecoder.decodeText(getString(R.string.ssrpkprerskssk),ApiKeys.getInstance().getApiKey(1)) + allLinks
                    + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas),ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion()
                    + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps),ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(this)
                    + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                    + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
        }
    }

    /**
     * The player view gets first chance at key events such as media keys. Only keys it does not
     * consume reach the activity.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) { return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event); }

    /**
     * The callback receives results from every resolver call in playServerAt. onCreate installs
     * it.
     */
    public void setResolverCallback(LinkFetcher.Callback callback) { resolverCallback = callback; }
    public void setExitCallback(ExitCallback callback) { exitCallback = callback; }

    /**
     * Confirms leaving. No keeps playback as it is, and Yes closes only after a tracking request
     * completes.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setMessage(getString(R.string.exit)).setTitle(getString(R.string.niokalua)).setCancelable(true).setPositiveButton("Yes", new DialogInterface.OnClickListener() { @Override public void onClick(final DialogInterface dialog, int id) { endTime = System.currentTimeMillis();
            // If at least 300 seconds passed since the last prepare, the caller gets RESULT_OK
            // with "editTextValue" set to "OK". For example, 320000 ms elapsed gives 320 s, which
            // is 300 or more, so the result is set, while 299 s sets nothing.
            long durationSeconds = (endTime - startTime) / 1000; if (durationSeconds >= 300) { Intent data = new Intent(); data.putExtra("editTextValue", "OK"); setResult(RESULT_OK, data); }
            // Closing is deferred: the callback is stored and exitRequested is set, then
            // TrackingTask.onPostExecute runs it whether or not the request succeeded. The
            // callback releases the player, dismisses the dialog and finishes.
            setExitCallback(new ExitCallback() { @Override public void onFinished() { releasePlayerState(); dialog.dismiss(); finish(); } });
            exitRequested = true;
            if (currentServer.equals(getString(R.string.tb))) {
                    new TrackingTask().execute(    ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak),ApiKeys.getInstance().getApiKey(1))
                            + ScrambleDecoder.decodeText(getString(R.string.kersrsspkprrak),ApiKeys.getInstance().getApiKey(1)) + currentServerLink
                            + ScrambleDecoder.decodeText(getString(R.string.askapsskerskpp),ApiKeys.getInstance().getApiKey(1)) + sessionToken
                            + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas),ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion()
                            + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps),ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(PlayerActivity.this)
                            + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                            + ScrambleDecoder.decodeText(getString(R.string.kprkresaksasrs),ApiKeys.getInstance().getApiKey(1)) + movieId
                            + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
            } else {
                    new TrackingTask().execute(   ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak),ApiKeys.getInstance().getApiKey(1))
                            + ScrambleDecoder.decodeText(getString(R.string.kersrsspkprrak),ApiKeys.getInstance().getApiKey(1)) + currentServerLink
                            + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas),ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion()
                            + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps),ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(PlayerActivity.this)
                            + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                            + ScrambleDecoder.decodeText(getString(R.string.kprkresaksasrs),ApiKeys.getInstance().getApiKey(1)) + movieId
                            + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
            } } }).setNegativeButton("No", new DialogInterface.OnClickListener() { public void onClick(final DialogInterface dialog, int id) { dialog.cancel(); } });
        exitDialog = builder.create(); exitDialog.show();
    }

    /**
     * Multi-source result, copied into the parallel lists. For tb and db servers the last label
     * containing "480" wins, otherwise index 0; for example, labels [360p, 480p, 720p] pick index
     * 1. Other servers take index 0. An empty URL list means a dead link.
     */
    private void applyResolvedLinks(ArrayList<VideoSource> videoList) {
        qualityLabels = new ArrayList<>(); qualityUrls = new ArrayList<>();
        for (int index = 0; index < videoList.size(); index++) { qualityLabels.add(videoList.get(index).getQuality()); qualityUrls.add(videoList.get(index).getUrl()); }
        if (currentServer.equals(getString(R.string.tb)) || currentServer.equals(getString(R.string.db))) {
            if (!qualityUrls.isEmpty()) { int bestIndex = -1;
                for (int idx = 0; idx < qualityLabels.size(); idx++) { if (qualityLabels.get(idx).toUpperCase().contains("480")) { bestIndex = idx; } }
                if (bestIndex == -1) bestIndex = 0;
                currentUrl = qualityUrls.get(bestIndex);
                currentQuality = qualityLabels.get(bestIndex);
            } else { handleDeadLink(); return; }
        } else {
            if (!qualityUrls.isEmpty()) { currentUrl = qualityUrls.get(0); } else { handleDeadLink(); return; }
            // URLs exist but no labels came back, so a single HD label is added to keep the button
            // text and the picker non-empty.
            if (!qualityLabels.isEmpty()) { currentQuality = qualityLabels.get(0); } else { qualityLabels.add(getString(R.string.hd)); currentQuality = getString(R.string.hd); }
        }
        qualityButton.setText(currentQuality); loadingView.setVisibility(View.VISIBLE); initPlayer();
    }

    /**
     * Full restart: reopens gates, re-arms the start counter, leaves dropbox mode and releases any
     * player, keeping its position. It then selects a server and starts it through playServerAt.
     */
    private void restartPlayback() {
        Log.w("exo", "initial ");
        linksValid = true; linksFetchPending = true; sourcesLoadPending = true; sourcesFetchPending = true;
        counterPending = true; dropboxMode = false;

        Log.w("exo", "array src " + serverNames); Log.w("exo", "array link " + serverLinks); Log.w("exo", "initial quality: " + qualityLabels);
        releasePlayer(); Log.w("exo", "initial: Release Player");
        // A single subtitle entry leaves nothing to switch to, so the CC button is hidden.
        if (subtitleLabels.size() == 1) ccButton.setVisibility(View.GONE);
        if (!serverNames.isEmpty()) { Log.w("exo", "initial: link prior " + linkPrior);
            // Allows network calls on the main thread from here on, which the blocking probe in
            // handleDeadLink makes when called from the UI thread.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            loadingView.setVisibility(View.VISIBLE);
            // linkPrior is matched by exact name. The loop plays the first server with that name
            // and keeps the name and link pair aligned by index.
            if (linkPrior != null) {
                if (serverNames.contains(linkPrior)) {
                    for (int serverIndex = 0; serverIndex < serverNames.size(); serverIndex++) {
                        if (linkPrior.equals(serverNames.get(serverIndex))) {
                            currentServerLink = serverLinks.get(serverIndex);
                            currentServer = serverNames.get(serverIndex);
                            playServerAt(serverIndex);
                            break;
                        } } } else {
                    Log.w("exo", "initial: src gak contain link prior");
                    currentServerLink = serverLinks.get(0);
                    currentServer = serverNames.get(0);
                    playServerAt(0);
                } } else {
                Log.w("exo", "initial: linkprior null");
                currentServerLink = serverLinks.get(0);
                currentServer = serverNames.get(0);
                playServerAt(0);
            }
            titleView.setText(movieTitle);
        } else {
            // No servers at all: the movie is reported as unplayable and the non-cancelable error
            // dialog closes the activity.
            new ReportTask().execute(           ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak),ApiKeys.getInstance().getApiKey(1))
                    + ScrambleDecoder.decodeText(getString(R.string.kskrpspkeaekss),ApiKeys.getInstance().getApiKey(1)) + reportMessage
                    + ScrambleDecoder.decodeText(getString(R.string.akesespsprsrrk),ApiKeys.getInstance().getApiKey(1)) + movieTitle
                    + ScrambleDecoder.decodeText(getString(R.string.ekrekaeersrere),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                    + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas),ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion()
                    + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps),ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(PlayerActivity.this)
                    + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                    + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
            showErrorDialog(); } }

    /**
     * Walks the source exception's cause chain, because the live-window error may be wrapped.
     * Non-source errors are never treated as behind-live-window.
     */
    private static boolean isBehindLiveWindowError(ExoPlaybackException exError) { if (exError.type != ExoPlaybackException.TYPE_SOURCE) return false;
        Throwable cause = exError.getSourceException();
        while (cause != null) { if (cause instanceof BehindLiveWindowException) return true; cause = cause.getCause(); }
        return false;
    }

    /**
     * Nothing happens without a network, apart from the toast. Links without "http" go to one of
     * the two fetch tasks chosen by priorIndex. Otherwise the server name is compared with string
     * resources: sv as a regex through matches, dv by substring, and all others by equality.
     */
    private void playServerAt(int serverIndex) {
        if (isNetworkAvailable()) {
            if (!currentServerLink.contains("http")) {
                if (priorIndex == 0) { new FetchSourcesTask().execute();
                } else { new FetchLinksTask().execute(); } }
            else if (currentServer.equals(getString(R.string.ph))) {
                serverButton.setText(R.string.ph);
                buildYoutubeQualities(serverLinks.get(serverIndex));
            } else if (currentServer.matches(getString(R.string.sv))) {
                Log.w("exo", "listli: " + currentServer + currentServerLink);
                serverButton.setText(R.string.sv);
                useSingleLink(serverLinks.get(serverIndex));
            } else if (currentServer.equals(getString(R.string.ol))) {
                // Records the movie as watched with a zero resume point, then hands the link to
                // VideoSourceActivity and finishes. This player never starts for this server.
                if (!database.isWatched(movieId)) {
                    watchedValues = new ContentValues();
                    watchedValues.put("unid", movieId);
                    watchedValues.put("unmee", movieTitle);
                    watchedValues.put("ratun", rating);
                    watchedValues.put("contun", contentInfo);
                    watchedValues.put("yago", year);
                    watchedValues.put("unthum", thumbnailUrl);
                    watchedValues.put("detum", releaseDate);
                    watchedValues.put("descun", description);
                    watchedValues.put("reswindow", 0);
                    watchedValues.put("resposition", 0);
                    database.insertRecordAlt("watchedzz", watchedValues, null); }
                Intent intent = new Intent(this, VideoSourceActivity.class);
                intent.putExtra("url", serverLinks.get(serverIndex));
                intent.putExtra("unid", movieId);
                releasePlayerState();
                finish();
                // Starting an activity after finish is still allowed, because this activity is
                // only marked to finish at this point.
                startActivitySafely(this, intent);
            } else if (currentServer.equals(getString(R.string.mf))) {
                serverButton.setText(R.string.mf);
                // Cookies are cleared before resolving. Each resolver answers through
                // resolverCallback, which leads to applyResolvedLink or applyResolvedLinks and
                // then initPlayer.
                cookies = new ArrayList<>();
                StreamResolver.resolveDownload(serverLinks.get(serverIndex), "play", resolverCallback);
            } else if (currentServer.equals(getString(R.string.md))) {
                serverButton.setText(R.string.md);
                cookies = new ArrayList<>();
                StreamResolver.resolveDownload(serverLinks.get(serverIndex), "play", resolverCallback);
            } else if (currentServer.equals(getString(R.string.tv))) {
                serverButton.setText(R.string.tv);
                useTvLink(serverLinks.get(serverIndex));
            } else if (currentServer.equals(getString(R.string.tw))) {
                serverButton.setText(R.string.tw);
                cookies = new ArrayList<>();
                TwResolver.resolve(serverLinks.get(serverIndex), resolverCallback);
            } else if (currentServer.equals(getString(R.string.vb))) {
                serverButton.setText(R.string.vb);
                VbResolver.resolve(serverLinks.get(serverIndex), resolverCallback);
            } else if (currentServer.equals(getString(R.string.tb))) {
                serverButton.setText(R.string.tb);
                cookies = new ArrayList<>();
                TbResolver.resolve(this, serverLinks.get(serverIndex), sessionToken, resolverCallback);
            } else if (currentServer.equals(getString(R.string.ru))) {
                serverButton.setText(R.string.ru);
                cookies = new ArrayList<>();
                RuResolver.resolve(serverLinks.get(serverIndex), resolverCallback);
            } else if (currentServer.equals(getString(R.string.fb))) {
                serverButton.setText(R.string.fb);
                cookies = new ArrayList<>();
                FbResolver.resolve(serverLinks.get(serverIndex), resolverCallback);
            } else if (currentServer.equals(getString(R.string.forshare))) {
                serverButton.setText(R.string.forshare);
                cookies = new ArrayList<>();
                ForshareResolver.resolve(this, serverLinks.get(serverIndex), resolverCallback);
            } else if (currentServer.equals(getString(R.string.mg))) {
                serverButton.setText(R.string.mg);
                cookies = new ArrayList<>();
                new MgResolver().resolve(this, serverLinks.get(serverIndex), resolverCallback);
            } else if (currentServer.equals(getString(R.string.m4))) {
                serverButton.setText(R.string.m4);
                cookies = new ArrayList<>();
                M4Resolver.resolve(serverLinks.get(serverIndex), resolverCallback);
            } else if (currentServer.contains(getString(R.string.dv))) {
                serverButton.setText(R.string.dv);
                cookies = new ArrayList<>();
                // A dv-named server with an http link uses the same fetch tasks as link-less ones.
                if (priorIndex == 0) { new FetchSourcesTask().execute();
                } else { new FetchLinksTask().execute(); }
            } else if (currentServer.equals(getString(R.string.db))) {
                Log.w("exo", "listli: DROPBOX");
                cookies = new ArrayList<>();
                serverButton.setText(R.string.db);
                // Makes player errors walk through this server's qualities before the server is
                // dropped.
                dropboxMode = true;
                DropboxResolver.resolve(this, serverLinks.get(serverIndex), resolverCallback); } } }

    /**
     * Keeps the resume point and sets playWhenReady so the next prepare plays at once.
     * releasePlayerState differs by clearing the resume point.
     */
    private void releasePlayer() { if (player != null) { initializeTrackSelector(); playWhenReady = true; savePlaybackPosition(); player.release(); player = null; trackSelector = null; } }

    /**
     * Builds a new player each time, after releasing the old one and saving its position. It uses
     * an adaptive track selector with default parameters, an event logger and the error and state
     * listener. Subtitles are drawn yellow with a black drop shadow.
     */
    private void startPlayer() {
        if (showServerPrompt && serverNames.size() > 0) { showServerPrompt = false; showToastRes(R.string.servselect); }
        releasePlayer();
        boolean preferExtension = getIntent().getBooleanExtra("prefer_extension_decoders", false);
        int extensionMode = useExtensionRenderers() ? (preferExtension ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON) : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
        DefaultRenderersFactory rendererFactory = new DefaultRenderersFactory(this, extensionMode);
        AdaptiveTrackSelection.Factory selectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector.ParametersBuilder parametersBuilder = new DefaultTrackSelector.ParametersBuilder();
        trackParameters = parametersBuilder.build();
        trackSelector = new DefaultTrackSelector(selectionFactory);
        trackSelector.setParameters(trackParameters);
        trackGroups = null;
        player = new SimpleExoPlayer.Builder(this, rendererFactory).setTrackSelector(trackSelector).build();
        player.addAnalyticsListener(new EventLogger(trackSelector));
        player.addListener(new PlayerEventListener());
        playerView.setPlayer(player);
        playerView.getSubtitleView().setStyle(new CaptionStyleCompat(Color.YELLOW, Color.TRANSPARENT, Color.TRANSPARENT, CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW, Color.BLACK, null));
        preparePlayer();
    }

    /**
     * Builds sibling quality URLs by swapping the two-character code at the end of the link. For
     * example, a link ending in "37" yields 1080p, 720p and 360p with endings "37", "22" and "18",
     * and 720p is then chosen. An unknown code keeps the link as a single HD entry.
     */
    private void buildYoutubeQualities(String youtubeUrl) {
        qualityLabels = new ArrayList<>();
        qualityUrls = new ArrayList<>();
        loadingView.setVisibility(View.VISIBLE);
        char[] codeChars = youtubeUrl.toCharArray();
        // The last two characters of the link carry the format code
        String youtubeCode = "" + codeChars[codeChars.length - 2] + codeChars[codeChars.length - 1];
        String urlBase = "";
        switch (youtubeCode) {
            case "37":
                qualityLabels.add("1080p");
                qualityLabels.add("720p");
                qualityLabels.add("360p");
                // Everything except the last two characters, copied character by character, is the
                // base that the new codes are appended to.
                for (int i = 0; i < codeChars.length - 2; i++) { urlBase = urlBase + codeChars[i]; }
                qualityUrls.add(urlBase + "37");
                qualityUrls.add(urlBase + "22");
                qualityUrls.add(urlBase + "18");
                break;
            case "22":
                qualityLabels.add("720p");
                qualityLabels.add("360p");
                for (int i = 0; i < codeChars.length - 2; i++) { urlBase = urlBase + codeChars[i]; }
                qualityUrls.add(urlBase + "22");
                qualityUrls.add(urlBase + "18");
                break;
            case "18":
                qualityLabels.add("360p");
                for (int i = 0; i < codeChars.length - 2; i++) { urlBase = urlBase + codeChars[i]; }
                qualityUrls.add(urlBase + "18");
                break;
            default:
                qualityLabels.add(getString(R.string.hd));
                qualityUrls.add(youtubeUrl);
                break; }
        int preferredIndex = -1;
        // The last label that equals "720P" ignoring case wins, otherwise index 0. For example,
        // code "22" gives [720p, 360p] and index 0.
        for (int i = 0; i < qualityLabels.size(); i++) { if (qualityLabels.get(i).toUpperCase().equals("720P")) { preferredIndex = i; } }
        if (preferredIndex == -1) preferredIndex = 0;
        currentUrl = qualityUrls.get(preferredIndex);
        currentQuality = qualityLabels.get(preferredIndex);
        qualityButton.setText(qualityLabels.get(preferredIndex));
        loadingView.setVisibility(View.VISIBLE);
        initPlayer();
    }

    /**
     * Wraps the id between two decoded strings to form one HD URL. FetchSourcesTask falls back to
     * this when it got no token.
     */
    private void useDirectLink(String sourceUrl) {
        qualityLabels = new ArrayList<>();
        qualityUrls = new ArrayList<>();
        qualityLabels.add(getString(R.string.hd));
        qualityUrls.add(ScrambleDecoder.decodeText(getString(R.string.aakprrskeaesks),ApiKeys.getInstance().getApiKey(1)) + sourceUrl + ScrambleDecoder.decodeText(getString(R.string.peaeaaappeprer),ApiKeys.getInstance().getApiKey(1)));
        currentUrl = qualityUrls.get(0);
        currentQuality = getString(R.string.hd);
        qualityButton.setText(getString(R.string.hd));
        loadingView.setVisibility(View.VISIBLE);
        initPlayer();
    }

    /**
     * Uses the link unchanged as the only, HD, quality.
     */
    private void useSingleLink(String singleUrl) {
        qualityLabels = new ArrayList<>();
        qualityUrls = new ArrayList<>();
        qualityLabels.add(getString(R.string.hd));
        qualityUrls.add(singleUrl); currentUrl = qualityUrls.get(0);
        currentQuality = getString(R.string.hd);
        qualityButton.setText(getString(R.string.hd));
        loadingView.setVisibility(View.VISIBLE);
        initPlayer();
    }

    /**
     * Same as useSingleLink. The tv server name later makes preparePlayer build an HLS source.
     */
    private void useTvLink(String tvUrl) {
        qualityLabels = new ArrayList<>();
        qualityUrls = new ArrayList<>();
        qualityLabels.add(getString(R.string.hd));
        qualityUrls.add(tvUrl); currentUrl = qualityUrls.get(0);
        currentQuality = getString(R.string.hd);
        qualityButton.setText(getString(R.string.hd));
        loadingView.setVisibility(View.VISIBLE);
        initPlayer();
    }

    /**
     * For the tv server, qualities come from the HLS tracks, so ExoPlayer's track dialog is opened
     * for renderer 0. Adaptive selection is allowed when that renderer is video, or audio when no
     * video tracks exist. Other servers list qualityLabels.
     */
    private void showQualityPicker() {
        if (currentServer.equals(getString(R.string.tv))) {
            qualityButton.setText("Quality");
            if (player == null) { return; }
            MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
            if (trackInfo == null) { return; }
            int videoType = trackInfo.getRendererType(0);
            boolean videoTrackPresent = videoType == C.TRACK_TYPE_VIDEO || videoType == C.TRACK_TYPE_AUDIO && trackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS;
            TrackSelectionDialogBuilder trackDialogBuilder = new TrackSelectionDialogBuilder(this, "Quality", trackSelector, 0);
            trackDialogBuilder.setShowDisableOption(false);
            trackDialogBuilder.setAllowAdaptiveSelections(videoTrackPresent);
            trackDialogBuilder.build().show();
        } else {
            AlertDialog.Builder qualityDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            ArrayAdapter<String> qualityAdapter = new ArrayAdapter<String>(this, R.layout.kpsrprkksresar);
            qualityDialogBuilder.setTitle(R.string.qual);
            for (int i = 0; i < qualityLabels.size(); i++) { qualityAdapter.add(qualityLabels.get(i)); }
            // Picking a different label saves the position and re-prepares the same player with
            // the new URL. Picking the current one only shows a toast.
            qualityDialogBuilder.setAdapter(qualityAdapter, (dialog, which) -> {
                Log.d("TAG", String.valueOf(which));
                for (int i = 0; i < qualityLabels.size(); i++) {
                    if (which == i) {
                        Log.d("TAG", qualityLabels.get(i));
                        if (!currentQuality.equals(qualityLabels.get(i))) {
                            currentUrl = qualityUrls.get(i);
                            currentQuality = qualityLabels.get(i);
                            loadingView.setVisibility(View.VISIBLE);
                            savePlaybackPosition();
                            Log.w("exo", "showQuality: " + currentQuality);
                            qualityButton.setText(currentQuality);
                            preparePlayer();
                        } else {
                            showToastRes(R.string.selec);
                        } } } });
            qualityDialogBuilder.show(); } }

    /**
     * Reopens every fetch gate so the newly chosen server can run the fetch tasks again.
     */
    private void showServerPicker() {
        linksValid = true;
        linksFetchPending = true;
        sourcesLoadPending = true;
        sourcesFetchPending = true;
        AlertDialog.Builder serverDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        final ArrayAdapter<String> serverAdapter = new ArrayAdapter<String>(this, R.layout.kpsrprkksresar);
        serverDialogBuilder.setTitle(R.string.serv);
        for (int i = 0; i < serverNames.size(); i++) { serverAdapter.add(serverNames.get(i)); }
        serverDialogBuilder.setAdapter(serverAdapter, (dialog, which) -> {
            Log.d("TAG", String.valueOf(which));
            for (int i = 0; i < serverNames.size(); i++) {
                if (which == i) {
                    Log.d("TAG", serverNames.get(i));
                    // Switching releases the player, sends a leave-tracking request for the old
                    // server (with sessionToken for tb), and only then moves to the new pair.
                    if (!currentServer.equals(serverNames.get(i))) {
                        releasePlayer();
                        Log.w("exo", "Show server : release player " + serverLinks.get(i));
                        if (currentServer.equals(getString(R.string.tb))) {
                            new TrackingTask().execute(  ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak),ApiKeys.getInstance().getApiKey(1))
                                    + ScrambleDecoder.decodeText(getString(R.string.kersrsspkprrak),ApiKeys.getInstance().getApiKey(1)) + currentServerLink
                                    + ScrambleDecoder.decodeText(getString(R.string.askapsskerskpp),ApiKeys.getInstance().getApiKey(1)) + sessionToken
                                    + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas),ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion()
                                    + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps),ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(PlayerActivity.this)
                                    + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                                    + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
                        } else {
                            new TrackingTask().execute( ScrambleDecoder.decodeText(getString(R.string.aereeereaesaak),ApiKeys.getInstance().getApiKey(1))
                                    + ScrambleDecoder.decodeText(getString(R.string.kersrsspkprrak),ApiKeys.getInstance().getApiKey(1)) + currentServerLink
                                    + ScrambleDecoder.decodeText(getString(R.string.erkesakeskkpas),ApiKeys.getInstance().getApiKey(1)) + AppConstants.getVersion()
                                    + ScrambleDecoder.decodeText(getString(R.string.ksrsesersrasps),ApiKeys.getInstance().getApiKey(1)) + DeviceInfo.getDeviceId(PlayerActivity.this)
                                    + ScrambleDecoder.decodeText(getString(R.string.ppeeraeperappk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessKey() + ApiKeys.getInstance().getApiKey(2)
                                    + ScrambleDecoder.decodeText(getString(R.string.peepespseesapk),ApiKeys.getInstance().getApiKey(1)) + ApiKeys.getInstance().getAccessNum());
                        }
                        currentServerLink = serverLinks.get(i);
                        currentServer = serverNames.get(i);
                        playServerAt(i);
                    } else {
                        showToastRes(R.string.piliahlahcu);
                    } } } });
        serverDialogBuilder.show();
    }

    /**
     * Picking a different subtitle saves the position and re-prepares, so preparePlayer merges the
     * new subtitle URL. Picking the current one only shows a toast.
     */
    private void showSubtitlePicker() {
        AlertDialog.Builder subtitleDialogBuilder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        final ArrayAdapter<String> subtitleAdapter = new ArrayAdapter<>(this, R.layout.kpsrprkksresar);
        subtitleDialogBuilder.setTitle(R.string.subse);
        for (int i = 0; i < subtitleLabels.size(); i++) { subtitleAdapter.add(subtitleLabels.get(i)); }
        subtitleDialogBuilder.setAdapter(subtitleAdapter, (dialog, which) -> {
            Log.w("TAG", String.valueOf(which));
            for (int i = 0; i < subtitleLabels.size(); i++) {
                if (which == i) {
                    Log.w("TAG", subtitleLabels.get(i));
                    if (!subtitleLabel.equals(subtitleLabels.get(i))) {
                        subtitleUrl = subtitleUrls.get(i);
                        subtitleLabel = subtitleLabels.get(i);
                        Log.w("Subtitle ", subtitleUrl);
                        savePlaybackPosition();
                        ccButton.setText(subtitleLabels.get(i));
                        loadingView.setVisibility(View.VISIBLE);
                        preparePlayer();
                    } else {
                        showToastRes(R.string.selecsu);
                    } } } });
        subtitleDialogBuilder.show();
    }

    private void showToastRes(int messageResId) { showToast(getString(messageResId)); }
    private void showToast(String message) { Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show(); }
    /**
     * Negative positions, which can be reported before playback starts, are clamped to 0.
     */
    private void savePlaybackPosition() { if (player != null) { resumeWindow = player.getCurrentWindowIndex(); resumePosition = Math.max(0, player.getCurrentPosition()); } }

    /**
     * On API 23 and below every resume restarts playback. On newer versions it restarts only when
     * no player exists, for example after onStop released it, and otherwise just resumes playing.
     */
    @Override public void onResume() { int sdkVersion = Util.SDK_INT; if (sdkVersion > 23) { if (player == null) { super.onResume(); restartPlayback(); } else { if (sdkVersion >= 24 || player == null) { if (player != null) { player.setPlayWhenReady(true); } } } } else { super.onResume(); restartPlayback(); } super.onResume(); }

    /**
     * The position is saved before it is persisted, so the database row gets the current point.
     */
    @Override public void onBackPressed() { savePlaybackPosition(); saveWatchedProgress(); showExitDialog(); }

    /**
     * Reads movie metadata, server and subtitle lists from the Intent, loads the saved resume
     * point, selects a default subtitle and installs the resolver callback. Playback itself starts
     * later in onResume.
     */
    @Override protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);
        // Closes the app when the package name does not have the expected length
        if(this.getApplicationContext().getPackageName().length() + 59897 != 59927) finishAffinity(); setContentView(R.layout.skspaarrrpesee);
        // Empty defaults, most of which the Intent extras replace on the next lines.
        subtitleLabels = new ArrayList<String>(); subtitleUrls = new ArrayList<String>(); cookies = new ArrayList<HttpCookie>(); qualityLabels = new ArrayList<String>(); serverNames = new ArrayList<String>(); serverNamesCopy = new ArrayList<String>(); serverLinks = new ArrayList<String>(); serverLinksCopy = new ArrayList<String>(); sessionToken = "";
        progressDialog = new ProgressDialog(this, R.style.Dialog_Theme); createDataSourceFactory(true);
        userAgent = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/71.0.3578.99 Safari/537.36";
        movieId = getIntent().getStringExtra("unid"); movieTitle = getIntent().getStringExtra("title"); thumbnailUrl = getIntent().getStringExtra("unthum"); description = getIntent().getStringExtra("descun"); releaseDate = getIntent().getStringExtra("detum"); rating = getIntent().getStringExtra("ratun"); contentInfo = getIntent().getStringExtra("contun"); year = getIntent().getStringExtra("yago");
        // serverLinksCopy is seeded with every initial link so handleDeadLink can send the full
        // history later.
        subtitleLabels = getIntent().getStringArrayListExtra("subs"); subtitleUrls = getIntent().getStringArrayListExtra("subs_url"); serverNames = getIntent().getStringArrayListExtra("src"); serverLinks = getIntent().getStringArrayListExtra("link"); linkPrior = getIntent().getStringExtra("linkprior"); serverLinksCopy.addAll(serverLinks); sessionToken = getIntent().getStringExtra("cikidipap");
        priorIndex = getIntent().getIntExtra("prior", 0); Log.w("exo", ": prior dan unid " + priorIndex + movieId);
        rootView = findViewById(android.R.id.content);
        database = new WatchDbHelper(getApplicationContext());
        watchedEntries = database.getWatchedByUnid(movieId);
        // The first stored row for this movie gives the resume point. Both values are stored as
        // text and parsed here.
        if (!watchedEntries.isEmpty()) {
            Movie entry = watchedEntries.get(0);
            resumeWindow = Integer.parseInt(entry.getResumeWindow());
            resumePosition = Long.parseLong(entry.getResumePosition());
        }
        Log.w("exo", "onCreate: " + resumeWindow + resumePosition);
        loadingView = findViewById(R.id.spin_kit);
        titleView = findViewById(R.id.title_movie);
        ccButton = findViewById(R.id.iv_cc);
        serverButton = findViewById(R.id.iv_server);
        qualityButton = findViewById(R.id.iv_quality);
        int subsIndex = -1;
        playerView = findViewById(R.id.player_view);
        playWhenReady = true;
        playerView.requestFocus();
        reportMessage = "Report movie : all link cant stream";
        exitRequested = false;
        // Prefers the last label equal to "ENGLISH" ignoring case, otherwise the first. For
        // example, [Spanish, English] picks index 1.
        if (subtitleLabels != null && !subtitleLabels.isEmpty()) { for (int i = 0; i < subtitleLabels.size(); i++) { if (subtitleLabels.get(i).toUpperCase().equals("ENGLISH")) { subsIndex = i; } }
            if (subsIndex == -1) { subsIndex = 0; }
            ccButton.setText(subtitleLabels.get(subsIndex));
            subtitleUrl = subtitleUrls.get(subsIndex);
            subtitleLabel = subtitleLabels.get(subsIndex);
            Log.w("exo", "onCreate: " + subtitleUrls.size());
        } else {
            ccButton.setVisibility(View.GONE);
            subtitleUrl = "https://pastebin.com/raw/";
            subtitleLabel = "Off"; }
        Log.w("exo", "subs " + subtitleUrl);
        Log.w("exo", "subs2 " + subtitleLabel);
        Log.w("exo", "initial pertama ");
        showToastRes(R.string.loadmo);
        new LinkFetcher(this);
        // The flag says whether a list or a single source came back. A null list or onFailed is
        // sent to applyResolvedLink(null), which handles a dead link.
        setResolverCallback(new LinkFetcher.Callback() {
            @Override
            public void onResolved(ArrayList<VideoSource> sources, boolean multipleSources) {
                if (multipleSources) {
                    if (sources != null) {
                        applyResolvedLinks(sources);
                    } else {
                        applyResolvedLink(null);
                    }
                } else {
                    applyResolvedLink(sources.get(0));
                }
            }

            @Override
            public void onFailed() {
                applyResolvedLink(null);
            }
        });
    }

    /**
     * Dismisses the progress dialog so it does not outlive the activity.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) { progressDialog.dismiss(); progressDialog = null; }
    }

    /**
     * Only makes the next prepare start playing. The new Intent's extras are not read.
     */
    @Override public void onNewIntent(Intent intent) { Log.w("exo", "New Intent"); playWhenReady = true; }

    @Override public void onStart() { super.onStart(); }

    /**
     * On API 24 and up the player is released here and the exit dialog is closed. onResume
     * rebuilds the player through restartPlayback.
     */
    @Override public void onStop() { super.onStop(); if (Util.SDK_INT > 23) { releasePlayer(); Log.w("exo", "Release onStop "); if (exitDialog != null) { exitDialog.dismiss(); exitDialog = null; } } }

    /**
     * The first save writes a full metadata row. Later saves update only the resume window and
     * position for this movie id.
     */
    public void saveWatchedProgress() {
        Log.w("exo", "addwatchedlist: " + resumeWindow + " " + resumePosition);
        database = new WatchDbHelper(getApplicationContext());
        if (!database.isWatched(movieId)) {
            watchedValues = new ContentValues();
            watchedValues.put("unid", movieId);
            watchedValues.put("unmee", movieTitle);
            watchedValues.put("ratun", rating);
            watchedValues.put("contun", contentInfo);
            watchedValues.put("yago", year);
            watchedValues.put("unthum", thumbnailUrl);
            watchedValues.put("detum", releaseDate);
            watchedValues.put("descun", description);
            watchedValues.put("reswindow", resumeWindow);
            watchedValues.put("resposition", resumePosition);
            database.insertRecordAlt("watchedzz", watchedValues, null);
        } else {
            watchedValues = new ContentValues();
            watchedValues.put("unid", movieId);
            watchedValues.put("reswindow", resumeWindow);
            watchedValues.put("resposition", resumePosition);
            database.updateRow("watchedzz", watchedValues, "unid = ?", movieId); } }

    /**
     * Both factories report transfers to the given listener, which may be null.
     */
    public DataSource.Factory buildMediaDataSourceFactory(TransferListener bandwidthMeter) { return new DefaultDataSourceFactory(this, bandwidthMeter, buildHttpDataFactory(bandwidthMeter)); }
    public HttpDataSource.Factory buildHttpDataFactory(TransferListener bandwidthMeter) { return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter); }
    /**
     * Shows a short toast when there is no network, so callers only need the result.
     */
    public boolean isNetworkAvailable() { boolean networkAvailable = false; if (NetworkClient.isNetworkAvailable(this)) { networkAvailable = true; } else { Toast.makeText(this, "No internet connection!", Toast.LENGTH_SHORT).show(); }
        return networkAvailable; }
    /**
     * Stops and releases the player and clears the saved point. It is used on every path that
     * finishes the activity.
     */
    public void releasePlayerState() { if (player != null) { clearResumePosition(); player.stop(); player.setPlayWhenReady(false); player.release(); player = null; trackSelector = null; } }
    /**
     * Drives the loading spinner from playback state. The one-shot quality hint appears on the
     * first buffering when no "HD" label exists.
     */
    private class PlayerEventListener implements Player.EventListener { @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_BUFFERING) {
                loadingView.setVisibility(View.VISIBLE);
                if (showQualityPrompt && !qualityLabels.contains("HD")) { showQualityPrompt = false; showToastRes(R.string.qualitychoice); } } else if (playbackState == Player.STATE_IDLE) {
                loadingView.setVisibility(View.VISIBLE);
            } else if (playbackState == Player.STATE_ENDED) {
                Log.w("exo", "onPlayerStateChanged: player tutup");
                saveWatchedProgress();
                releasePlayerState();
                finish();
            } else if (playbackState == Player.STATE_READY) {
                loadingView.setVisibility(View.INVISIBLE);
            } }

        /**
         * Runs only when the track group array changes. A toast appears when video or audio tracks
         * exist but none is supported.
         */
        @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            if (trackGroups != PlayerActivity.this.trackGroups) { MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) { showToastRes(R.string.sariagden); }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) { showToastRes(R.string.maemoside); } }
                PlayerActivity.this.trackGroups = trackGroups; } }

        /**
         * Reopens every fetch gate. Decoder messages are only logged. The branches are checked in
         * order: a live-window lag rebuilds the player from the default point, dropbox mode tries
         * the next quality, an error with a network takes the last three characters of the message
         * as the status and drops the server, and an error without a network shows the retry
         * dialog after two seconds.
         */
        @Override public void onPlayerError(final ExoPlaybackException e) {
            Log.w("exo", "onplay error");
            linksValid = true;
            linksFetchPending = true;
            sourcesLoadPending = true;
            sourcesFetchPending = true;
            String errorString = null;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.codecInfo == null) { if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        } else if (decoderInitializationException.secureDecoderRequired) { errorString = getString(R.string.paijokambang, decoderInitializationException.mimeType);
                        } else { errorString = getString(R.string.kokituangsz, decoderInitializationException.mimeType); } } } }
            if (errorString != null) { Log.w("exo", "onPlayerError string: " + errorString); }
            errorPending = true;
            if (isBehindLiveWindowError(e)) { clearResumePosition(); Log.w("exo", "Clear Resume Position"); loadingView.setVisibility(View.VISIBLE); initPlayer();
            } else if (dropboxMode) { Log.w("exo", "onPlayerError: qualitydblink " + currentQuality); switchToNextQuality();
            } else if (NetworkClient.isNetworkAvailable(PlayerActivity.this)) {
                // For example, a message ending in "403" gives "403".
                showToastRes(R.string.kadigantikoha); responseCode = Objects.requireNonNull(e.getMessage()).substring(e.getMessage().length() - 3);
                Log.w("exo", "onPlayerError responcode: " + responseCode); handleDeadLink();
            } else { new Handler().postDelayed(() -> { showRetryDialog(); }, 2000);
            } }

        /**
         * While an error is pending, each position jump records the current point so a retry can
         * resume there.
         */
        @Override public void onPositionDiscontinuity(int reason) { if (errorPending) { savePlaybackPosition(); } } }

    /**
     * Background fetch of quality links for the current server id, gated by linksFetchPending so a
     * repeated run does nothing.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchLinksTask extends AsyncTask<Void, Void, Void> {
        @Override protected Void doInBackground(Void... voids) {
            if (linksFetchPending) { fetchLinks(voids);
            } return null; }
        protected Void fetchLinks(Void... voids) {
            if (linksFetchPending) {
                String dvUrl = ScrambleDecoder.decodeText(getString(R.string.skrrsskakraars),ApiKeys.getInstance().getApiKey(1)) + currentServerLink + ScrambleDecoder.decodeText(getString(R.string.arkkkksrkprsar),ApiKeys.getInstance().getApiKey(1));
                HttpURLConnection connection = null;
                try { connection = (HttpURLConnection) new URL(dvUrl).openConnection(); responseCode = String.valueOf(connection.getResponseCode());
                } catch (Exception ignored) { } finally { if (connection != null) connection.disconnect(); }
                if (responseCode.contains("200")) { Log.w("exo", "respon prrappekkepprr " + responseCode);
                    String dvResponse = new StreamResolver().postRequest(dvUrl, "play");
                    if (dvResponse != null && !dvResponse.isEmpty()) { String[] linksArray = dvResponse.split(",");
                        for (String link : linksArray) { String[] qualityParts = link.split(Pattern.quote("|"));
                            qualityLabels.add(qualityParts[0]);
                            qualityUrls.add(qualityParts[1].replace("\\u003d", "=").replace("\\u0026", "&").replace("%2C", ",")); } } }
                linksFetchPending = false; } return null; }

        /**
         * Fresh lists and an empty status, so a probe that throws leaves "" and skips the post.
         */
        @Override protected void onPreExecute() { super.onPreExecute();
            Log.w("exo", "onPreExecute gas myxx");
            loadingView.setVisibility(View.VISIBLE);
            qualityLabels = new ArrayList<String>();
            qualityUrls = new ArrayList<String>();
            responseCode = ""; }

        /**
         * Maps codes 37, 22, 18 and 59 to 1080, 720, 360 and 480, and prefers the 720 entry. For
         * example, [18, 22] becomes [360, 720] and index 1 is chosen. No URLs marks the links
         * invalid and drops the server.
         */
        @Override protected void onPostExecute(Void result) { super.onPostExecute(result); if (linksValid) {
                Log.w("exo", "onPostExecute: myxx link " + qualityUrls);
                Log.w("exo", "onPostExecute:  myxx quality " + qualityLabels);
                if (qualityUrls != null && !qualityUrls.isEmpty()) { if (qualityLabels != null && !qualityLabels.isEmpty()) { int hdIndex = -1;
                        for (int i = 0; i < qualityLabels.size(); i++) { if (qualityLabels.get(i).equals("37")) { qualityLabels.set(i, "1080"); } if (qualityLabels.get(i).equals("22")) { qualityLabels.set(i, "720"); hdIndex = i; } if (qualityLabels.get(i).equals("18")) { qualityLabels.set(i, "360"); } if (qualityLabels.get(i).equals("59")) { qualityLabels.set(i, "480"); } }
                        if (hdIndex == -1) hdIndex = 0;
                        currentUrl = qualityUrls.get(hdIndex); currentQuality = qualityLabels.get(hdIndex);
                        qualityButton.setText(qualityLabels.get(hdIndex)); } else { currentUrl = ScrambleDecoder.decodeText(String.valueOf(R.string.prrkaapekeakrr),ApiKeys.getInstance().getApiKey(1));
                        currentQuality = getString(R.string.hd);
                        qualityButton.setText(getString(R.string.hd)); }
                    loadingView.setVisibility(View.VISIBLE);
                    initPlayer();
                } else { Log.w("exo", "onPostExecute: myxx link rusak " + currentServerLink);
                    linksValid = false;
                    handleDeadLink(); } } } }

    /**
     * Background fetch of a single tokenized stream URL for the current server id, gated by
     * sourcesLoadPending.
     */
    @SuppressLint("StaticFieldLeak")
    private class FetchSourcesTask extends AsyncTask<Void, Void, Void> {
        @Override protected Void doInBackground(Void... voids) {
            if (sourcesLoadPending) { fetchSources(voids);
            } return null; }
        /**
         * Asks ConfirmTokenClient for a token. When one comes back, the token is appended to the
         * URL as the only HD entry; when none comes back, the lists stay empty.
         */
        protected Void fetchSources(Void... voids) {
            if (sourcesLoadPending) {
                qualityLabels = new ArrayList<>();
                qualityUrls = new ArrayList<>();
                String dvUrl = ScrambleDecoder.decodeText(getString(R.string.eskrprskpseekr),ApiKeys.getInstance().getApiKey(1)) + currentServerLink;
                ConfirmTokenClient confirmClient = new ConfirmTokenClient();
                String streamToken = confirmClient.fetchConfirmToken(dvUrl, "play");
                if (streamToken != null) { qualityUrls.add(dvUrl + ScrambleDecoder.decodeText(getString(R.string.rkrkrrasperrap),ApiKeys.getInstance().getApiKey(1)) + streamToken);
                qualityLabels.add(getString(R.string.hd)); }
                currentQuality = getString(R.string.hd);
                sourcesLoadPending = false; } return null; }

        @Override protected void onPreExecute() { super.onPreExecute();
            Log.w("exo", "onPreExecute gas myzz");
            loadingView.setVisibility(View.VISIBLE); }

        /**
         * Runs once per gate opening, one second after the fetch. It plays the first URL if any
         * was built, otherwise falls back to useDirectLink.
         */
        @Override protected void onPostExecute(Void result) { super.onPostExecute(result);
            if (sourcesFetchPending) { new Handler().postDelayed(() -> {
                        if (qualityUrls != null && !qualityUrls.isEmpty()) {
                            currentUrl = qualityUrls.get(0);
                            loadingView.setVisibility(View.VISIBLE);
                            qualityButton.setText(qualityLabels.get(0));
                            initPlayer();
                        } else { useDirectLink(currentServerLink); } }, 1000); sourcesFetchPending = false; } } }

    /**
     * Requests a fresh server list and, on success, rebuilds serverNames and serverLinks and
     * restarts playback.
     */
    @SuppressLint("StaticFieldLeak")
    private class ServerListTask extends AsyncTask<String, Void, String> {
        @Override protected String doInBackground(String... params) {
            try { return NetworkClient.fetch(params[0]);
            } catch (IOException e) { e.printStackTrace(); } return null; }
        /**
         * Clears the live server lists before the request. The copy lists keep their history.
         */
        @Override protected void onPreExecute() { super.onPreExecute();
            Log.w("exo", "onPreExecute: fetch ulang");
            serverNames = new ArrayList<>();
            serverLinks = new ArrayList<>(); }

        /**
         * An empty or failed reply shows a snackbar and the error dialog. Otherwise each NORMAL
         * entry's "drecturl" array adds its src and link pairs, except DV and DB, to both the live
         * and the copy lists. A JSON error in one entry's array skips only that entry.
         */
        @Override protected void onPostExecute(String result) { super.onPostExecute(result);
            if (result == null || result.length() == 0) {
                Snackbar.make(rootView, R.string.kipehden, Snackbar.LENGTH_SHORT).show();
                showErrorDialog();
            } else {
                try { JSONObject jsonResponse = new JSONObject(result);
                    JSONObject kalbe = jsonResponse.getJSONObject("kalbe");
                    JSONArray gotyoudata = kalbe.getJSONArray("gotyoudata");
                    for (int i = 0; i < gotyoudata.length(); i++) { Movie serverItem = new Movie();
                        JSONObject dataObject = gotyoudata.getJSONObject(i);
                        if (!dataObject.getString("flag").equals("NORMAL")) { serverItem.setDirectUrl(dataObject.getString("drecturl"));
                        } else { try { JSONArray links = gotyoudata.getJSONObject(i).getJSONArray("drecturl");
                                for (int j = 0; j < links.length(); j++) { JSONObject linkObject = links.getJSONObject(j);
                                    if (!"DV".equals(linkObject.getString("src")) && !"DB".equals(linkObject.getString("src"))) { serverNames.add(linkObject.getString("src")); serverLinks.add(linkObject.getString("link")); serverNamesCopy.add(linkObject.getString("src")); serverLinksCopy.add(linkObject.getString("link")); }
                                }
                            } catch (JSONException linkError) { linkError.printStackTrace(); }
                        } } restartPlayback();
                } catch (JSONException e) { e.printStackTrace(); showErrorDialog(); } } } }

    /**
     * Fires a request and ignores the reply. When an exit is pending, its completion, successful
     * or not, closes the activity through exitCallback.
     */
    @SuppressLint("StaticFieldLeak")
    private static class TrackingTask extends AsyncTask<String, Void, String> {
        @Override protected String doInBackground(String... params) {
            try { return NetworkClient.fetch(params[0]);
            } catch (IOException e) { e.printStackTrace(); } return null; }
        @Override protected void onPreExecute() {  }
        @Override protected void onPostExecute(String result) { super.onPostExecute(result);
            if (exitRequested) { exitCallback.onFinished(); } } }

    /**
     * Sends the report request. The reply is only received, with no further action.
     */
    @SuppressLint("StaticFieldLeak")
    private static class ReportTask extends AsyncTask<String, String, String> {
        @Override protected String doInBackground(String... params) {
            try { return NetworkClient.fetch(params[0]);
            } catch (IOException e) { e.printStackTrace(); } return null; }
        @Override protected void onPreExecute() { super.onPreExecute();
            Log.w("exo", "onPreExecute: report movie"); }

        @Override protected void onPostExecute(String result) { super.onPostExecute(result); } }

    /**
     * Logs the call and ignores a null Intent instead of starting nothing.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");

        if(intent == null) return;
        activity.startActivity(intent);
    }
}
