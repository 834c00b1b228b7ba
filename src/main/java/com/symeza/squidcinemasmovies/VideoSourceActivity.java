/*
 * Pulls playable video links out of a web page shown in a WebView and hands them to
 * PlayerActivity. The page loads from the incoming "url" extra. Every network request it makes is
 * matched against three URL patterns, and the matches are kept as deduplicated link lists. After
 * loading, the page's HTML is read back through the HtmlViewer bridge and its server buttons are
 * parsed into onclick scripts. Each switch script is run, and then each load script, with the HTML
 * read again after each one so new requests can be caught. When no scripts are left, the collected
 * links are sent on once in an Intent.
 */
package com.symeza.squidcinemasmovies;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.HashSet;

public class VideoSourceActivity extends Activity {
    // Makes the page hand its current HTML back through the HtmlViewer bridge.
    public void requestHtml() {
        // The bridge call runs inside the page. The Java side gets the html element's innerHTML
        // wrapped in html tags, not the exact source.
        webView.loadUrl("javascript:window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
    }


    /**
     * These lists are queues of onclick JavaScript taken from server buttons. The first entry is
     * run and then removed, one per HTML pass.
     */
    ArrayList<String> loadMvCalls = new ArrayList<>();
    ArrayList<String> switchMvCalls = new ArrayList<>();
    ArrayList<String> sourceTypes = new ArrayList<>();
    /**
     * Raw captures are kept in the *Links lists and bioskopUrls. The matching *Urls lists are
     * rebuilt from them with duplicates removed after every intercepted request.
     */
    ArrayList<String> driveLinks = new ArrayList<>();
    ArrayList<String> driveUrls = new ArrayList<>();

    ArrayList<String> docsLinks = new ArrayList<>();
    ArrayList<String> docsUrls = new ArrayList<>();

    ArrayList<String> bioskopUrls = new ArrayList<>();
    ArrayList<String> svUrls = new ArrayList<>();
    /**
     * sourceTypes, linkTypes and links are parallel lists sent to the player. Index i in each
     * describes the same source.
     */
    ArrayList<String> linkTypes = new ArrayList<>();
    ArrayList<String> links = new ArrayList<>();
    ArrayList<String> subtitles = new ArrayList<>();
    ArrayList<String> subtitleUrls = new ArrayList<>();
    Handler handler = new Handler();
    /**
     * serverParsed stops the server-wrapper blocks from being parsed twice. extendServers turns on
     * the extend-block parse during the switch phase. switchPhaseDone and loadPhase move the flow
     * from switch scripts to load scripts. launchPending makes sure the player is started at most
     * once.
     */
    boolean loadPhase = false, extendServers = false, serverParsed = false;
    boolean switchPhaseDone = false, launchPending = true;
    String switchScript, url;
    WebView webView;

    private class SourceWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Defers to the default, so the WebView keeps loading every URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.w("webview", "onPageFinished: JS");
            // Each finished page load schedules an HTML read 3 s later. This gives scripts that
            // run after load time to build the server list. Any extra page-finished events
            // schedule extra reads, which enter the same state machine in showHTML.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Log.w("webview", "run: loadMVSrcs ");
                    requestHtml();
                }
            }, 3000);

            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setTitle("Loading...");
            super.onPageStarted(view, url, favicon);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This callback runs off the UI thread. Posting to the view moves the list updates
            // onto the UI thread, where showHTML also reads these lists.
            view.post(new Runnable() {
                @Override
                public void run() {
                    Log.w("webview", "run intercept : " + url);
                    if (url.contains("googlevideo.com/videoplayback")) {
                        // Keeps the text between "driveid=" and "&mime". For example,
                        // "...driveid=AB12&mime=video" gives "AB12". If "&mime" is missing,
                        // everything after "driveid=" is kept.
                        String[] results = url.split("driveid=");
                        if (results.length > 1) {
                            String[] result2 = results[1].split("&mime");
                            driveLinks.add(result2[0]);
                        }
                    }
                    if (url.contains("docs.googleusercontent.com/")) {
                        String[] results = url.split("/\\*/");
                        if (results.length > 1) {
                            String[] result2 = results[1].split("\\?");
                            docsLinks.add(result2[0]);
                        }
                    }
//menghandle khusus server bioskokl
                    if (url.contains("bioskopkeren")) {
                        // Takes the percent-encoded media URL between "mp4&mu=" and "&pbc=".
                        String[] results = url.split("mp4&mu=");
                        if (results.length > 1) {
                            String[] result2 = results[1].split("&pbc=");
                            if (result2[0] != null) {
                                Log.w("webview", "url bioskop : " + result2[0]);
                                String url = result2[0].replace("%3A", ":");
                                String finalurl = url.replace("%2F", "/");
                                bioskopUrls.add(finalurl);
                                // A URL ending in "360.MP4" adds three entries: the original, then
                                // a 480 and a 720 variant. For "v360.MP4" these are "v480.MP4" and
                                // "v720.MP4", added whether or not those files exist.
                                if (finalurl.endsWith("360.MP4")) {
                                    String noscalingurl = finalurl.replace("360.MP4", "480.MP4");
                                    bioskopUrls.add(noscalingurl);
                                }
                                if (finalurl.endsWith("360.MP4")) {
                                    String noscalingurl = finalurl.replace("360.MP4", "720.MP4");
                                    bioskopUrls.add(noscalingurl);
                                }
                            }
                        }
                    }
                    // The lists are rebuilt from all captures so far, so each HTML pass sees every
                    // link caught up to that moment.
                    driveUrls = removeDuplicates(driveLinks);
                    docsUrls = removeDuplicates(docsLinks);
                    svUrls = removeDuplicates(bioskopUrls);
                    Log.w("webview", "url hasil gd: " + driveUrls);
                    Log.w("webview", "url hasil dc: " + docsUrls);
                    Log.w("webview", "url hasil sv: " + svUrls);

                }
            });
            // Always returns the default response. Requests are only observed here, never changed
            // or blocked.
            return super.shouldInterceptRequest(view, url);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The WebView is torn down here as well as in onDestroy. This stops pending page work once
        // the user leaves.
        webView.destroy();
        finish();
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_source);
        // The page to scrape must come in the "url" extra. If it is missing, loadUrl receives
        // null.
        url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.webView);
        WebView.setWebContentsDebuggingEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);
        // LOAD_CACHE_ELSE_NETWORK serves cached copies even when they are stale. A repeat visit
        // may therefore parse an older server list.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webView.setWebChromeClient(new WebChromeClient ());
        webView.setWebViewClient(new SourceWebViewClient ());
        // This replaces the plain client set above, so page alerts, confirms and prompts are
        // cancelled silently. The scripted clicks therefore never block on a dialog.
        webView.setWebChromeClient(new DialogSuppressingChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes HtmlBridge to page JavaScript as window.HtmlViewer, the name requestHtml calls.
        // It must be registered before loadUrl so the page can see it.
        webView.addJavascriptInterface(new HtmlBridge(), "HtmlViewer");
        webView.loadUrl(url);
    }

    /**
     * Keeps the first copy of each string and preserves order. For example, [a, b, a, c] gives [a,
     * b, c]. An empty list gives an empty list, and the input list is not changed.
     */
    static ArrayList<String> removeDuplicates(ArrayList<String> arrList) {

        ArrayList<String> newArr = new ArrayList<String>();
        HashSet<String> hSet = new HashSet<>();


        for (String str : arrList) {


            if (!hSet.contains(str)) {

                newArr.add(str);
                hSet.add(str);
            }
        }

        return newArr;
    }

    /**
     * Receives the page HTML and advances the click-and-read cycle one step per call.
     */
    private class HtmlBridge {

        @JavascriptInterface
        public void showHTML(final String html) {

            // JavascriptInterface methods are called on a WebView background thread. The handler
            // was created with the activity on the main thread, so this moves the work there,
            // which webView.loadUrl requires.
            handler.post(new Runnable() {
                public void run() {
                    {
                        Log.w("webview", "hasilnya " + html);
                        if (!serverParsed) {
                            // Each piece after the first follows a server-wrapper div. Blocks
                            // holding the listed icon image are skipped, and only that block is
                            // skipped.
                            String results[] = html.split("<div class=\"server-wrapper\">");
                            int x = 1;
                            while (x < results.length) {
                                if (!results[x].contains("https://img.akubebas.com/images/icon-server/oload.png")) {
                                    String result[] = results[x].split("onclick");
                                    // Splitting on double quotes makes index 1 the onclick
                                    // attribute's value. For example, onclick="switchMVSrc(2)"
                                    // gives "switchMVSrc(2)". Values that mention neither script
                                    // name are dropped.
                                    String result2[] = result[1].split("\"");
                                    Log.w("webview", "result2 " + result2[1]);
                                    if (result2[1].contains("switchMVSrc")) {
                                        switchMvCalls.add(result2[1]);
                                        Log.w("webview", "pisah " + switchMvCalls);
                                    } else if (result2[1].contains("loadMVSrc")) {
                                        loadMvCalls.add(result2[1]);
                                        Log.w("webview", "split " + loadMvCalls);
                                    }
                                }
                                x++;
                            }

                        }
                        if (extendServers) {
                            String results[] = html.split("<div class=\"server-extend-wrapper\"");
                            Log.w("webview", "server extend ");
                            int x = 1;
                            // Unlike the loop above, this loop stops at the first extend block
                            // that contains the hardsub icon. Later blocks are not read.
                            while (x < results.length && !results[x].contains("https://img.akubebas.com/images/icon-server/hardsub.png")) {
                                String result[] = results[x].split("onclick");
                                String result2[] = result[1].split("\"");
                                loadMvCalls.add(result2[1]);
                                Log.w("webview", "split 2 " + loadMvCalls);
                                x++;
                            }

                        }
                        if (!switchPhaseDone) {
                            // The first pass with queued switch scripts sets serverParsed and
                            // extendServers. Later passes therefore skip the main parse and read
                            // the extend blocks that each switch reveals.
                            if (!(switchMvCalls == null || switchMvCalls.isEmpty())) {
                                serverParsed = true;
                                extendServers = true;
                                Log.w("webview", "run: switchMVs" + switchMvCalls);
                                {
                                    switchScript = switchMvCalls.get(0);
                                    webView.loadUrl("javascript:" + switchScript);
                                    Log.w("webview", "run: click " + switchScript);
                                    switchMvCalls.remove(0);
                                    Log.w("webview", "run: loadswitchMVs");
                                }
                                // The page gets 2 s to react to the switch before its HTML is read
                                // again. The next showHTML then runs the next switch script.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        Log.w("webview", "run: calljav switchMVs ");
                                        requestHtml();
                                    }
                                }, 2000);

                            } else {
                                // With no switch scripts left, the load phase starts in this same
                                // call.
                                Log.w("webview", "run: anu3 true");
                                loadPhase = true;
                                switchPhaseDone = true;
                            }
                        }
                        if (loadPhase) {
                            // extendServers is turned off so later passes do not add the same
                            // extend-block scripts to the load queue again.
                            extendServers = false;
                            serverParsed = true;
                            switchPhaseDone = true;
                            if (!(loadMvCalls == null || loadMvCalls.isEmpty())) {
                                // Load scripts run one per second. Each HTML read triggers the
                                // next one until the queue is empty.
                                webView.loadUrl("javascript:" + loadMvCalls.get(0));
                                Log.w("webview", "run: click " + loadMvCalls.get(0));
                                loadMvCalls.remove(0);
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        Log.w("webview", "run: calljav loadmvsrc ");
                                        requestHtml();
                                    }
                                }, 1000);
                            } else {
                                // Launches only if at least one of the three link lists has
                                // entries. If all are empty, nothing starts, and the flow waits
                                // for a later HTML pass.
                                if (launchPending && driveUrls != null && !(driveUrls.isEmpty() && svUrls.isEmpty() && docsUrls.isEmpty())) {
                                    // The order is SV links, then VP links, then DC links. Each
                                    // gets link type "one", which keeps the three parallel lists
                                    // aligned.
                                    for (int i = 0; i < svUrls.size(); i++) {
                                        sourceTypes.add("SV");
                                        linkTypes.add("one");
                                        links.add(svUrls.get(i));
                                    }
                                    for (int i = 0; i < driveUrls.size(); i++) {
                                        sourceTypes.add("VP");
                                        linkTypes.add("one");
                                        links.add(driveUrls.get(i));
                                    }
                                    for (int i = 0; i < docsUrls.size(); i++) {
                                        sourceTypes.add("DC");
                                        linkTypes.add("one");
                                        links.add(docsUrls.get(i));
                                    }
                                    // Supplies a single subtitle choice, "Off", paired with its
                                    // URL in the parallel subs_url list.
                                    subtitles.add("Off");
                                    subtitleUrls.add("https://pastebin.com/raw/");
                                    Intent intent = new Intent(VideoSourceActivity.this, PlayerActivity.class);
                                    intent.putExtra("title", "testing");
                                    intent.putExtra("subs", subtitles);
                                    intent.putExtra("subs_url", subtitleUrls);
                                    intent.putExtra("src", sourceTypes);
                                    intent.putExtra("type", linkTypes);
                                    intent.putExtra("link", links);
                                    // The caller's "unid" extra is passed straight through to the
                                    // player.
                                    intent.putExtra("unid", getIntent().getStringExtra("unid"));
                                    startActivity(intent);
                                    // Clearing the flag and destroying the WebView keeps a later
                                    // HTML pass from starting a second player.
                                    launchPending = false;
                                    webView.destroy();
                                }
                            }
                        }
                    }

                }
            });
        }

    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if(webView != null) {
            // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
            // one. The Java delays above still fire while paused.
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    public void onResume () {
        super.onResume();
        if(webView != null) {
            webView.resumeTimers();
        }
    }

    /**
     * Cancelling each dialog and returning true tells the WebView the dialog was handled. The page
     * sees an alert dismissed, a confirm answered false and a prompt answered null.
     */
    private class DialogSuppressingChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            result.cancel();
            return true;
        }

        @Override
        public boolean onJsPrompt(
                WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            result.cancel();
            return true;
        }
    }
}
