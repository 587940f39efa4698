/*
 * Calls each plugin object that the started activity registers on its WebView, the way the page's
 * script would. The tests cover local storage across a restart, the device name and Android
 * version, app info and closing, local push scheduling and delivery, and audio through the
 * activity's pause and resume. Every test starts a fresh activity with start and fetches a plugin
 * by its interface name with plugin. idle drains the main looper, so work the plugins post there
 * has run before the asserts.
 */
package com.telsaro.wondermerge.pliega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.telsaro.base.localpushes.LocalPushesPlugin;
import com.telsaro.base.plugins.AppActivityPlugin;
import com.telsaro.base.plugins.AudioPlugin;
import com.telsaro.base.plugins.DeviceInfoPlugin;
import com.telsaro.base.plugins.LocalStoragePlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.net.URLDecoder;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The plugins as the page reaches them: the objects that the started activity registered on its WebView.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

    private static ActivityController<WonderMergePliegaAppActivity> start() {
        return Robolectric.buildActivity(WonderMergePliegaAppActivity.class).setup();
    }

    @SuppressWarnings("unchecked")
    private static <T> T plugin(Activity activity, String name) {
        // The cast is unchecked, so a name with no interface gives null, and a wrong type fails
        // only where the result is assigned.
        return (T) shadowOf((WebView) activity.findViewById(R.id.webview)).getJavascriptInterface(name);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localStorageKeepsItsPairsAcrossRestarts() throws Exception {
        ActivityController<WonderMergePliegaAppActivity> controller = start();
        LocalStoragePlugin storage = plugin(controller.get(), "LocalStoragePlugin");
        assertTrue(storage.isInitialized());

        // Setting a again replaces its value, so the stored data holds two keys, not three.
        storage.setItem("a", "1");
        storage.setItem("b", "two words+");
        storage.setItem("a", "one");
        assertEquals("one", storage.getItem("a"));
        assertNull(storage.getItem("missing"));
        // getData gives URL-encoded JSON. URLDecoder turns a bare + into a space, so b comes back
        // with its + only if the plugin escaped it.
        JSONObject data = new JSONObject(URLDecoder.decode(storage.getData(), "UTF-8"));
        assertEquals(2, data.length());
        assertEquals("one", data.getString("a"));
        assertEquals("two words+", data.getString("b"));

        storage.removeItem("a");
        assertNull(storage.getItem("a"));

        // A full teardown followed by a new activity shows that the pairs are persisted and not
        // just held in the plugin object.
        controller.pause().stop().destroy();
        storage = plugin(start().get(), "LocalStoragePlugin");
        assertEquals("two words+", storage.getItem("b"));
        storage.clear();
        assertNull(storage.getItem("b"));
        assertEquals("{}", URLDecoder.decode(storage.getData(), "UTF-8"));
    }

    @Test
    public void deviceInfoNamesTheMakerOnce() {
        DeviceInfoPlugin deviceInfo = plugin(start().get(), "DeviceInfoPlugin");
        // When the model already starts with the maker's name, ignoring case, the device name is
        // the model alone; otherwise the maker is put in front of the model.
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("acme X1");
        assertEquals("acme X1", deviceInfo.getDeviceName());
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", deviceInfo.getDeviceName());
        ShadowBuild.setVersionRelease("15");
        assertEquals("15", deviceInfo.getAndroidVersion());
    }

    @Test
    public void appInfoAndClose() {
        Activity activity = start().get();
        AppActivityPlugin app = plugin(activity, "AppActivityPlugin");
        assertTrue(app.isAndroid());

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // The language is read from the default locale at call time. The old default is put back
        // so that later tests don't inherit German.
        assertEquals("de", app.getDefaultLanguage());
        Locale.setDefault(locale);

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 is 3 GiB in bytes, that is 3,221,225,472.
        memory.totalMem = 3L << 30;
        shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        assertEquals(3L << 30, app.getTotalMemory(), 0);

        assertEquals(BuildConfig.VERSION_NAME, app.getVersion());

        activity.getPackageManager().setInstallerPackageName(activity.getPackageName(), "store");
        assertEquals("store", app.getInstaller());

        WebChromeClient console = shadowOf((WebView) activity.findViewById(R.id.webview)).getWebChromeClient();
        List<String> last = new ArrayList<>();
        // Sixteen messages go in, and the expected string holds only m2 to m16, so the plugin
        // keeps the last fifteen, joined with " - ".
        for (int i = 1; i <= 16; i++) {
            console.onConsoleMessage(new ConsoleMessage("m" + i, "index.html", i, ConsoleMessage.MessageLevel.LOG));
            if (i > 1) {
                last.add("m" + i);
            }
        }
        assertEquals(String.join(" - ", last), app.getLastConsoleMessages());

        // Keeps this process alive: closeApplication ends it with Utils.exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            app.closeApplication();
            fail("closeApplication did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally keeps the exit check from reaching other tests, even
            // when an assert above fails.
            System.setSecurityManager(null);
        }
        // closeApplication also leaves the activity finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void localPushesScheduleCancelAndNotify() {
        Activity activity = start().get();
        LocalPushesPlugin pushes = plugin(activity, "LocalPushesPlugin");
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));

        long before = System.currentTimeMillis();
        // An empty string is the success result. Scheduling the same id twice still leaves one
        // alarm, so a new alarm replaces the earlier one with that id.
        assertEquals("", pushes.scheduleNotification("Title", "Message", 60000, 7));
        assertEquals("", pushes.scheduleNotification("Title", "Message", 60000, 7));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time is the current time plus the delay in milliseconds, so it must fall
        // between before + 60000 and now + 60000.
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);
        assertEquals("", pushes.cancelNotification(7));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        pushes.scheduleNotification("Title", "Message", 1000, 7);
        // Firing the alarm and draining the looper posts notification 7, with the given title and
        // text and a tap intent back to the game activity.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        idle();
        Notification notification = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Title", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Message", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(WonderMergePliegaAppActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void audioLoopsMusicPlaysEffectsAndFollowsTheActivity() throws Exception {
        // Every data source reports a duration of 1000 ms, and the create listener records each
        // MediaPlayer in creation order. Indexes into players therefore show which plugin call
        // made which player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ActivityController<WonderMergePliegaAppActivity> controller = start();
        AudioPlugin audio = plugin(controller.get(), "AudioPlugin");

        audio.playMusic("music.ogg", true);
        idle();
        // Looped music uses two players: the first plays and the second waits prepared.
        assertEquals(2, players.size());
        MediaPlayer first = players.get(0);
        assertTrue(first.isPlaying());
        assertEquals(State.PREPARED, shadowOf(players.get(1)).getState());
        audio.setMusicVolume(0.5f);
        assertEquals(0.5f, shadowOf(first).getLeftVolume(), 0);
        // The first ends, the second was chained behind it, and the first is prepared again to follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(State.PREPARED, shadowOf(first).getState());

        // Stopping ends both music players. Asking for missing.ogg afterwards creates no player at
        // all.
        audio.stopMusic();
        assertEquals(State.END, shadowOf(first).getState());
        assertEquals(State.END, shadowOf(players.get(1)).getState());
        audio.playMusic("missing.ogg", true);
        assertEquals(2, players.size());

        audio.playEffect("music.ogg", false);
        idle();
        MediaPlayer effect = players.get(2);
        assertTrue(effect.isPlaying());
        // After 300 ms of play, playing the same effect again reuses its player and rewinds it to
        // 0 instead of creating a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        audio.playEffect("music.ogg", false);
        idle();
        assertEquals(0, effect.getCurrentPosition());
        audio.stopEffect("music.ogg");
        assertFalse(effect.isPlaying());

        // sendBatch runs the actions in order: playMusic adds players 3 and 4, and the volume then
        // applies to player 3, the one playing.
        audio.sendBatch("[{\"action\": \"playMusic\", \"url\": \"music.ogg\", \"loop\": true},"
                + " {\"action\": \"setMusicVolume\", \"volume\": 0.25}]");
        idle();
        assertEquals(5, players.size());
        assertTrue(players.get(3).isPlaying());
        assertEquals(0.25f, shadowOf(players.get(3)).getLeftVolume(), 0);

        // Pause ends every player, effects and music alike, and an effect requested while paused
        // creates no player.
        controller.pause();
        assertEquals(State.END, shadowOf(effect).getState());
        assertEquals(State.END, shadowOf(players.get(3)).getState());
        audio.playEffect("music.ogg", false);
        assertEquals(5, players.size());

        // Resume restarts the looped music on two new players, 5 and 6, and does not replay the
        // effect.
        controller.resume();
        idle();
        assertEquals(7, players.size());
        assertTrue(players.get(5).isPlaying());

        // Without loop the music plays once, on one player, and resumes the same way.
        audio.playMusic("music.ogg", false);
        idle();
        // Music without loop gets one player, which ends in PLAYBACK_COMPLETED after its 1000 ms.
        // Pause then resume brings it back on one new player.
        assertEquals(8, players.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(State.PLAYBACK_COMPLETED, shadowOf(players.get(7)).getState());
        controller.pause().resume();
        idle();
        assertEquals(9, players.size());
    }
}
