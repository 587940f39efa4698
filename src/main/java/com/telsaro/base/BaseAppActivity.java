/*
 * Hosts a WebView that loads a local or configured index page, exposes plugin objects to its
 * scripts and mirrors the activity lifecycle into the page. Subclasses supply an IAppConfig
 * through getAppConfig, which onCreate reads first for the theme, layout and WebView id. Lifecycle
 * callbacks set the volatile paused flag and schedule delayed scripts that pause or resume the
 * game; postJavascriptActive holds scripts while paused and onResume runs them. Navigation other
 * than to the index page or a published html5 build goes to an external ACTION_VIEW intent, and
 * the last such URL is added to crash reports from the default exception handler installed here.
 */
package com.telsaro.base;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.telsaro.base.localpushes.LocalPushesPlugin;
import com.telsaro.base.plugins.AppActivityPlugin;
import com.telsaro.base.plugins.AudioPlugin;
import com.telsaro.base.plugins.DeviceInfoPlugin;
import com.telsaro.base.plugins.LocalStoragePlugin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseAppActivity extends AppCompatActivity {

    private final static String TAG = BaseAppActivity.class.getSimpleName();
    /**
     * Bound for consoleMessages: when a 16th message arrives, the oldest is dropped.
     */
    private static final int CONSOLE_MESSAGES_LIMIT = 15;
    /**
     * Set in each onCreate, so it points at the most recently created activity.
     */
    private static BaseAppActivity instance;
    /**
     * Static, so a replacement from project.json in onCreate stays for later activities in the
     * same process; shouldOverrideUrlLoading compares requests against it.
     */
    private static String INDEX_HTML = "file:///android_asset/index.html";
    protected IAppConfig appConfig;
    protected WebView webView;
    /**
     * Written by the lifecycle callbacks and read later by the delayed runnables, which check it
     * when they run rather than when they are scheduled.
     */
    private volatile boolean paused = false;
    /**
     * Text of the last URL sent to an external viewer, with a timestamp; cleared once it has been
     * reported so it is not reported twice.
     */
    private String lastShouldOverrideUrlLoading = null;
    /**
     * Scripts held back by postJavascriptActive while paused; onResume runs them in order and then
     * swaps in a new list.
     */
    private ArrayList<String> postJSActiveQueue = new ArrayList<>();
    private LinkedList<String> consoleMessages = new LinkedList<>();

    // Plugins
    private LocalStoragePlugin localStorage;
    private DeviceInfoPlugin deviceInfo;
    private LocalPushesPlugin localPushes;
    private AppActivityPlugin appActivity;
    private AudioPlugin audio;

    private Handler mainLoopHandler;
    private Thread.UncaughtExceptionHandler previousExceptionHandler;
    private Thread.UncaughtExceptionHandler exceptionHandler;

    private SoftInputAssist softInputAssist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        instance = this;
        // The config is needed before super.onCreate so the theme is set before any view is
        // inflated by setContentView.
        appConfig = getAppConfig();
        setTheme(appConfig.getAppTheme());
        super.onCreate(savedInstanceState);
        setContentView(appConfig.getContentView());

        initExceptionHandler();

        mainLoopHandler = new Handler(Looper.getMainLooper());
        webView = findViewById(appConfig.getWebViewId());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Keeps a sliding window of the newest messages, oldest first, for
                // getLastConsoleMessages.
                consoleMessages.addLast(consoleMessage.message());
                while (consoleMessages.size() > CONSOLE_MESSAGES_LIMIT) {
                    consoleMessages.removeFirst();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest webResourceRequest) {
                String requestUrl = webResourceRequest.getUrl().toString();
                // Published html5 builds are loaded inside the web view with caching enabled
                boolean publishUrl = requestUrl.contains("publish/html5") && requestUrl.contains("?source=");
                // A publish URL switches the whole WebView to cache-first loading, and the setting
                // stays for every later load.
                if (publishUrl) {
                    WebSettings webSettings = webView.getSettings();
                    webSettings.setAppCacheEnabled(true);
                    webSettings.setAppCachePath(getBaseContext().getCacheDir().getPath());
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }
                // Three cases: the index page loads in place, a URL containing both
                // "publish/html5" and "?source=" also loads in place, and anything else opens in
                // an outside app.
                if (!INDEX_HTML.equals(requestUrl) && !publishUrl) {
                    lastShouldOverrideUrlLoading = "shouldOverrideUrlLoading " + webResourceRequest.getUrl().toString() + " " + new Date();
                    Log.d(TAG, lastShouldOverrideUrlLoading);
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, webResourceRequest.getUrl());
                        startActivity(browserIntent);
                        // Returning true in every branch stops the WebView from loading the URL by
                        // itself; a failed intent is recorded instead of thrown.
                        return true;
                    } catch (Exception e) {
                        Log.d(TAG, lastShouldOverrideUrlLoading, e);
                        final RuntimeException exception = new RuntimeException(lastShouldOverrideUrlLoading, e);
                        lastShouldOverrideUrlLoading = null;
                        recordException(exception);
                        return true;
                    }
                } else {
                    Log.d(TAG, "location.reload " + requestUrl);
                    // The WebView loads the URL itself here, because returning true cancels its
                    // own handling.
                    webView.loadUrl(requestUrl);
                    return true;
                }
            }
        });

        // Lets scripts in the file-based index page read other file URLs and reach any origin.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);

        // Plugins must be registered before loadUrl, since interfaces added with
        // addJavascriptInterface only show up to the page on its next load.
        initPlugins();

        // An external index already carries a fresh "_t" query from Utils, so each launch asks for
        // a new URL while cache-first mode covers everything else.
        String externalIndexHtml = Utils.getExternalIndexHtml(this);
        if (externalIndexHtml != null) {
            INDEX_HTML = externalIndexHtml;
            webSettings.setAppCacheEnabled(true);
            webSettings.setAppCachePath(getBaseContext().getCacheDir().getPath());
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            Log.d(TAG, "indexHtml " + INDEX_HTML);
        }
        webView.loadUrl(INDEX_HTML);

        appConfig.getCompatUtils().hideSystemUI(this);

        softInputAssist = new SoftInputAssist(this);
    }

    /**
     * Subclasses that override this must call it to keep the script names; the audio plugin exists
     * only on API 24 and up, so audio can stay null, and the lifecycle methods check for that.
     */
    protected void initPlugins() {
        localStorage = new LocalStoragePlugin(webView, this);
        deviceInfo = new DeviceInfoPlugin(webView, this);
        localPushes = new LocalPushesPlugin(webView, this);
        appActivity = new AppActivityPlugin(webView, this);

        webView.addJavascriptInterface(localStorage, "LocalStoragePlugin");
        webView.addJavascriptInterface(deviceInfo, "DeviceInfoPlugin");
        webView.addJavascriptInterface(localPushes, "LocalPushesPlugin");
        webView.addJavascriptInterface(appActivity, "AppActivityPlugin");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio = new AudioPlugin(webView, this);
            webView.addJavascriptInterface(audio, "AudioPlugin");
        }
    }

    /**
     * Only logs here; subclasses can override it to send errors elsewhere, and both the navigation
     * failure path and the uncaught handler go through it.
     */
    public void recordException(Throwable exception) {
        Log.e(TAG, "recordException", exception);
    }

    /**
     * Wraps whatever default handler existed before, so reporting here happens first and the
     * previous behaviour still follows.
     */
    private void initExceptionHandler() {
        final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        previousExceptionHandler = handler;
        exceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                String uncaughtExceptionMessage = "uncaughtException";
                // Adds the pending external URL to the crash message so a crash right after
                // leaving the app can be traced to that navigation.
                if (lastShouldOverrideUrlLoading != null) {
                    uncaughtExceptionMessage += lastShouldOverrideUrlLoading;
                    lastShouldOverrideUrlLoading = null;
                }
                RuntimeException exception = new RuntimeException(uncaughtExceptionMessage, e);
                recordException(exception);
                // The previous handler gets the original throwable, not the wrapped one; without a
                // previous handler, the exit helper is called with status 1.
                if (handler != null) {
                    handler.uncaughtException(t, e);
                } else {
                    com.buongiorno.wrapper.util.Utils.exit(1);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        // The storage plugin is destroyed before the WebView it was built with; fields are set to
        // null so postJavascript stops posting.
        if (localStorage != null) {
            localStorage.destroy();
            localStorage = null;
        }
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio.onDestroy();
            audio = null;
        }
        if (softInputAssist != null) {
            softInputAssist.onDestroy();
        }
        // A recreated activity then wraps the handler it had, not this destroyed one.
        if (Thread.getDefaultUncaughtExceptionHandler() == exceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        webView.onPause();
        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio.onPause();
        }
        super.onPause();
        // Set after super.onPause so that gamePause's runnables see the paused state.
        paused = true;
        gamePause();
        if (softInputAssist != null) {
            softInputAssist.onPause();
        }
    }

    private void gamePause() {
        if (webView == null) {
            return;
        }

        // The pause script is retried at 1, 2, 3, 5 and 10 seconds, and each retry only runs if
        // still paused, so a quick resume stops the rest; the script's own isPaused check prevents
        // a double pause.
        for (Integer seconds : Arrays.asList(1, 2, 3, 5, 10)) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (paused) {
                        postJavascript("if (!cc.game.isPaused()) { console.log('AppActivity pause game'); " + "cc.game.pause();}");
                    }
                }
            }, seconds * 1000);
        }
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();

        // WebView timers are global to the process, so this resumes timers of every WebView, not
        // just this one.
        webView.resumeTimers();
        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio.onStart();
        }
    }

    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();

        // Pairs with resumeTimers in onStart; JavaScript timers stay stopped while the activity is
        // not visible.
        webView.pauseTimers();

        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio.onStop();
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        webView.onResume();
        // Cleared before gameResume and the queue flush so both of them see the activity as
        // active.
        paused = false;
        if (audio != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            audio.onResume();
        }
        gameResume();
        if (softInputAssist != null) {
            softInputAssist.onResume();
        }
        // Queued scripts run in the order they were added; the list is then replaced.
        for (String s : postJSActiveQueue) {
            postJavascript(s);
        }
        postJSActiveQueue = new ArrayList<>();
    }

    private void gameResume() {
        if (webView == null) {
            return;
        }

        // The resume retries only act if the page defines cc.game.resumeNative; if it does not,
        // the game stays paused on the script side.
        for (Integer seconds : Arrays.asList(1, 2, 3, 5, 10)) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!paused) {
                        postJavascript("if (cc.game.isPaused() &&  cc.game.resumeNative) { console.log('AppActivity " +
                                "resume game'); cc.game.resumeNative();}");
                    }
                }
            }, seconds * 1000);
        }

        // Resize events are sent at each second from 1 to 5 so the page layout catches up after
        // the window comes back.
        for (Integer seconds : Arrays.asList(1, 2, 3, 4, 5)) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!paused) {
                        postJavascript("cc.view && cc.view._resizeEvent();");
                    }
                }
            }, seconds * 1000);
        }
    }

    /**
     * While paused, the script is stored instead of run; for example, two calls during a pause
     * both run, in call order, on the next onResume.
     */
    public void postJavascriptActive(final String javascript) {
        if (!paused) {
            postJavascript(javascript);
            return;
        }
        postJSActiveQueue.add(javascript);
    }

    /**
     * Posts to the WebView's message queue, so callers on any thread get the script run on the UI
     * thread; the result is thrown away.
     */
    public void postJavascript(final String javascript) {
        if (webView == null) {
            return;
        }

        webView.post(new Runnable() {
            @Override
            public void run() {
                // Checked again because onDestroy may null the WebView between posting and
                // running.
                if (webView != null) {
                    webView.evaluateJavascript(javascript, null);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is never called, so the back key never closes the activity; the page decides what
        // back does.
        Log.d(TAG, "onBackPressed");
        // The back key is forwarded to the game instead of closing the activity
        postJavascript("cc.eventManager.dispatchEvent(new cc.EventKeyboard(cc.KEY.back, false))");
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * The handler is created in onCreate, so this must not be called before then.
     */
    public void runOnMainThread(Runnable r) {
        mainLoopHandler.post(r);
    }

    public static BaseAppActivity getInstance() {
        return instance;
    }

    public abstract IAppConfig getAppConfig();

    /**
     * openFd works only for assets stored uncompressed; any IOException gives null, which callers
     * must handle.
     */
    public AssetFileDescriptor openAssetFile(String path) {
        try {
            return getAssets().openFd(path);
        } catch (IOException ex) {
            Log.e(TAG, "open asset file error - " + path, ex);
            return null;
        }
    }

    /**
     * Returns the live list, not a copy, holding at most 15 messages, oldest first.
     */
    public List<String> getLastConsoleMessages() {
        return consoleMessages;
    }
}
