/*
 * Loops one asset by alternating two players: start creates them, each reports readiness through
 * onPrepared, and the first ready one starts while the other is chained as its next player. Each
 * onCompletion makes the chained player current, then resets the finished one and prepares it
 * again from the same descriptor, so its next onPrepared chains it behind the new current player.
 * The players map holds the per-player flags and links that all callbacks share. After release,
 * players that were still preparing are released in onPrepared.
 */
package com.telsaro.base.plugins;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Plays one music asset looped without gaps using two MediaPlayers. One plays while the other is
 * prepared and chained as its next player. Without loop, one player plays it once. All state
 * changes run under this object's lock.
 */
public class MusicMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public static final String TAG = MusicMediaPlayer.class.getSimpleName();
    /**
     * The player now sounding, and the only one setVolume reaches; null before the first
     * onPrepared, after release, and after a completion that found no chained player.
     */
    private volatile MediaPlayer currentPlayer;
    private int loopCounter = 0;
    private volatile boolean released = false;
    private float musicVolume = 1f;

    private ConcurrentHashMap<MediaPlayer, MusicInfo> players = new ConcurrentHashMap<>();

    private AssetFileDescriptor afd;
    private String musicUrl;
    private boolean loop;

    public MusicMediaPlayer(String musicUrl, AssetFileDescriptor afd, boolean loop) {
        this.musicUrl = musicUrl;
        this.afd = afd;
        this.loop = loop;
    }

    public synchronized void start() {
        // two players are chained via setNextMediaPlayer for seamless looping
        createMediaPlayer();
        if (loop) {
            createMediaPlayer();
        }
    }

    /**
     * Chooses a role for the player that just finished preparing: start it when nothing is
     * current, loop it alone if it is already the current playing player, otherwise chain it
     * behind the current player.
     */
    private synchronized void onPreparedInt(MediaPlayer player) {
        MusicInfo info = players.get(player);
        info.preparing = false;

        Log.d(TAG, "onPrepared " + info.id + " music - " + musicUrl);
        // Players that were still preparing when release ran end up here, because release skips
        // them.
        if (released) {
            Log.d(TAG, "onPrepared " + info.id + " - release ");
            player.reset();
            player.release();
            return;
        }

        if (currentPlayer == null) {
            Log.d(TAG, "onPrepared " + info.id + " start music - " + musicUrl);
            currentPlayer = player;
            currentPlayer.setVolume(musicVolume, musicVolume);
            currentPlayer.start();
            currentPlayer.setNextMediaPlayer(null);
            info.nextPlayer = null;
            info.playing = true;
        } else if (currentPlayer == player) {
            if (info.playing) {
                Log.d(TAG, "onPrepared " + info.id + " - double onPrepared use single looped player");
                currentPlayer.setLooping(true);
            }
        } else {
            Log.d(TAG, "onPrepared " + info.id + " - setNextMediaPlayer");
            currentPlayer.setNextMediaPlayer(player);
            // The link is also kept in the current player's info so onCompletion can find the
            // player that took over.
            players.get(currentPlayer).nextPlayer = player;
        }
    }

    /**
     * Hands playback to the chained player and recycles the finished one. Example: player 0 ends
     * while player 1 is chained; 1 becomes current, 0 is reset and prepared again, and its
     * onPrepared chains it after 1.
     */
    private synchronized void onCompletionInt(MediaPlayer player) {
        MusicInfo info = players.get(player);
        info.playing = false;
        loopCounter++;
        Log.d(TAG, " onCompletion - " + info.id + " loop - " + loopCounter);
        if (released) {
            Log.d(TAG, " onCompletion - " + info.id + " released");
            return;
        }
        if (!loop) {
            return;
        }

        // If no player was chained yet, currentPlayer becomes null, and the next onPrepared of
        // either player starts playback again.
        currentPlayer = info.nextPlayer;
        if (currentPlayer != null) {
            // The chained player may still hold an older volume, because setVolume only reaches
            // the current player.
            currentPlayer.setVolume(musicVolume, musicVolume);
            currentPlayer.setNextMediaPlayer(null);
            MusicInfo nextInfo = players.get(currentPlayer);
            if (nextInfo != null) {
                nextInfo.playing = true;
            }
        }
        // Marked as preparing before the reset, so a release during re-preparation leaves this
        // player to onPreparedInt.
        info.preparing = true;
        info.nextPlayer = null;
        player.reset();
        Utils.preparePlayer(player, afd);
    }

    public synchronized void release() {
        Log.d(TAG, musicUrl + " - release");
        Set<Map.Entry<MediaPlayer, MusicInfo>> entries = players.entrySet();
        Iterator<Map.Entry<MediaPlayer, MusicInfo>> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<MediaPlayer, MusicInfo> entry = iterator.next();
            MediaPlayer mp = entry.getKey();
            MusicInfo info = entry.getValue();
            if (!info.preparing) {
                mp.reset();
                mp.release();
            }
        }
        released = true;
        currentPlayer = null;
    }

    public synchronized void setVolume(float volume) {
        musicVolume = volume;
        if (currentPlayer != null) {
            currentPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Both callbacks catch every Throwable, log it and record it through the base activity, so a
     * failure in the handling does not propagate into the MediaPlayer callback.
     */
    @Override
    public synchronized void onPrepared(MediaPlayer player) {
        try {
            onPreparedInt(player);
        } catch (Throwable e) {
            Log.e(TAG, "Error onPrepared", e);
            BaseAppActivity.getInstance().recordException(e);
        }
    }

    @Override
    public synchronized void onCompletion(MediaPlayer player) {
        try {
            onCompletionInt(player);
        } catch (Throwable e) {
            Log.e(TAG, "Error onCompletion", e);
            BaseAppActivity.getInstance().recordException(e);
        }
    }

    private MediaPlayer createMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        AudioAttributes.Builder builder = new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .setUsage(AudioAttributes.USAGE_MEDIA);
        player.setAudioAttributes(builder.build());

        player.setOnCompletionListener(this);
        player.setOnPreparedListener(this);
        player.setVolume(musicVolume, musicVolume);

        MusicInfo info = new MusicInfo();
        info.preparing = true;
        info.id = players.size();
        players.put(player, info);

        Utils.preparePlayer(player, afd);
        return player;
    }

    /**
     * Per-player state: preparing while a prepare is pending, playing while it sounds, and
     * nextPlayer as the player chained behind it.
     */
    private class MusicInfo {
        int id;
        boolean preparing = false;
        boolean playing = false;
        MediaPlayer nextPlayer;
    }
}
