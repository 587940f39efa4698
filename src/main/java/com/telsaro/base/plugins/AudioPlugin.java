/*
 * Plays audio for the page: one background music track and any number of sound effects, all read
 * from asset files through the activity. Music goes through a single MusicMediaPlayer that is
 * rebuilt on each play. Each effect URL gets its own MediaPlayer, cached in two maps so that
 * requests and player callbacks can both find its entry. Activity lifecycle calls release every
 * player on pause or stop and restart the remembered music on start or resume, and effects are
 * loaded again on their next play. Public methods are synchronized because JavaScript bridge calls
 * arrive on a different thread from the lifecycle calls.
 */
package com.telsaro.base.plugins;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlugin extends AndroidWebViewPlugin implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final String TAG = AudioPlugin.class.getSimpleName();

    private MusicMediaPlayer musicPlayer;
    private String musicUrl;
    private boolean musicLoop;
    private float musicVolume;
    /**
     * While this is true, playEffect ignores requests; onPause sets it and onResume clears it.
     */
    private volatile boolean paused;

    /**
     * Both maps hold the same SoundInfo entries: keyed by URL for play and stop requests, and by
     * player for the prepare and completion callbacks. release replaces both maps.
     */
    private ConcurrentHashMap<String, SoundInfo> urlSounds;
    private ConcurrentHashMap<MediaPlayer, SoundInfo> playerSounds;

    /**
     * loading stays true until onPrepared runs. stopped is set by stopEffect or when playback
     * finishes, and it lets stopEffect skip the pause.
     */
    private class SoundInfo {
        MediaPlayer player;
        String url;
        boolean loading;
        boolean loop;
        boolean stopped;
    }

    public AudioPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);

        musicVolume = 1;
        paused = false;

        urlSounds = new ConcurrentHashMap<>();
        playerSounds = new ConcurrentHashMap<>();
    }

    @JavascriptInterface
    public synchronized void sendBatch(String commands) throws JSONException {
        JSONArray actions = new JSONArray(commands);
        for (int i = 0; i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            String element = action.getString("action");

            String url = action.has("url") ? action.getString("url") : "";
            boolean loop = action.has("loop") ? action.getBoolean("loop") : false;
            float volume = action.has("volume") ? (float) action.getDouble("volume") : 1f;

            switch (element) {
                case "setMusicVolume":
                    setMusicVolume(volume);
                    break;
                case "playMusic":
                    playMusic(url, loop);
                    break;
                case "stopMusic":
                    stopMusic();
                    break;
                case "playEffect":
                    playEffect(url, loop);
                    break;
                case "stopEffect":
                    stopEffect(url);
                    break;
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        SoundInfo sound = playerSounds.get(mp);
        if (sound != null) {
            Log.d(TAG, "onPrepared sound - " + sound.url);
            sound.loading = false;
            // A playEffect call that arrived while the sound was loading did nothing, so the sound
            // starts here once it is ready, with the loop flag recorded when it was loaded.
            playEffect(sound.url, sound.loop);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        SoundInfo sound = playerSounds.get(mp);
        if (sound != null) {
            sound.stopped = true;
        }
    }

    @JavascriptInterface
    public synchronized void setMusicVolume(float volume) {
        Log.d(TAG, "setMusicVolume - " + volume);
        // The volume is stored so that music started later is also created at this volume.
        musicVolume = volume;

        if (musicPlayer != null) {
            musicPlayer.setVolume(volume);
        }
    }

    @JavascriptInterface
    public synchronized void playMusic(String url, boolean loop) {
        // The current track is released first, so if the new asset cannot be opened the old music
        // is gone and resume will not bring it back.
        stopMusic();

        Log.d(TAG, "playMusic - " + url + " loop - " + loop);

        AssetFileDescriptor afd = activity.openAssetFile(url);
        if (afd == null) {
            return;
        }

        musicUrl = url;
        musicLoop = loop;

        if (musicPlayer != null) {
            musicPlayer.release();
        }
        musicPlayer = new MusicMediaPlayer(musicUrl, afd, loop);
        musicPlayer.setVolume(musicVolume);
        musicPlayer.start();
    }

    @JavascriptInterface
    public synchronized void stopMusic() {
        Log.d(TAG, "stopMusic");

        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        // Clearing the URL stops resume from restarting this music; release does not clear it, so
        // music halted by a lifecycle pause does come back.
        musicUrl = null;
    }

    private synchronized SoundInfo loadSound(String url, boolean loop) {
        // An effect that is already loaded is reused as it is, so the loop argument is stored only
        // on the first load of a URL.
        SoundInfo sound = urlSounds.get(url);
        if (sound == null) {
            AssetFileDescriptor afd = activity.openAssetFile(url);
            if (afd == null) {
                return null;
            }

            MediaPlayer player = createMediaPlayer();
            Utils.preparePlayer(player, afd);
            player.setVolume(1, 1);

            Log.d(TAG, "load url - " + url);
            sound = new SoundInfo();
            sound.url = url;
            sound.loading = true;
            sound.loop = loop;
            sound.player = player;

            urlSounds.put(url, sound);
            playerSounds.put(player, sound);
        }
        return sound;
    }

    @JavascriptInterface
    public synchronized void playEffect(String url, boolean loop) {
        if (paused) {
            return;
        }

        SoundInfo sound = loadSound(url, loop);
        // Playback restarts from the beginning each time, so a repeated call restarts the sound
        // instead of layering a second copy.
        if (sound != null && !sound.loading) {
            sound.player.seekTo(0);
            sound.player.setVolume(1, 1);
            sound.player.setLooping(loop);
            sound.player.start();
            sound.stopped = false;
        }
    }

    @JavascriptInterface
    public synchronized void stopEffect(String url) {
        SoundInfo sound = urlSounds.get(url);
        if (sound != null && !sound.stopped) {
            sound.player.pause();
            sound.stopped = true;
        }
    }

    private synchronized void release() {
        // Every effect player is reset and released, and new maps replace the old ones, so the
        // next playEffect loads the sound again from its asset; musicUrl is kept for resume.
        for (SoundInfo sound : playerSounds.values()) {
            sound.player.reset();
            sound.player.release();
        }

        playerSounds = new ConcurrentHashMap<>();
        urlSounds = new ConcurrentHashMap<>();

        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    private synchronized void resume() {
        if (musicUrl != null) {
            // Music restarts from the beginning on a new player, with its original loop flag.
            playMusic(musicUrl, musicLoop);
        }
    }

    public synchronized void onStop() {
        release();
        Log.d(TAG, "onStop");
    }

    public synchronized void onStart() {
        resume();
        Log.d(TAG, "onStart");
    }

    public synchronized void onPause() {
        paused = true;
        release();
        Log.d(TAG, "onPause");
    }

    public synchronized void onResume() {
        paused = false;
        resume();
        Log.d(TAG, "onResume");
    }

    public synchronized void onDestroy() {
        release();
        Log.d(TAG, "onDestroy");
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .build();
        player.setAudioAttributes(audioAttributes);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        return player;
    }
}
