/*
 * Wraps a SoundPool with a map from names to sound IDs: addSound loads raw resources under names,
 * and play looks them up. Only the stream ID of the latest play is kept, so stop ends just that
 * stream. An earlier looping stream keeps playing until release.
 */
package com.calroza.tqgamesdk.utils;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * 音效播放：用名字加载和播放短音效
 */
public class SoundPlayer {
    private SoundPool soundPool;
    private Map<String, Integer> sounds = new HashMap<>();
    private float volume = 1.0f;
    private int streamId = 0;

    /**
     * @param maxStreams 同时播放的最大数量
     * @param streamType 音频流类型（AudioManager.STREAM_*）
     */
    public SoundPlayer(int maxStreams, int streamType) {
        // The last argument is the source quality, which SoundPool ignores; 0 is passed.
        soundPool = new SoundPool(maxStreams, streamType, 0);
    }

    public SoundPlayer setVolume(float volume) {
        this.volume = volume;
        return this;
    }

    public SoundPlayer addSound(Context context, String name, int rawRes) {
        // load is asynchronous, so a play that comes before loading finishes may be silent.
        // Reusing a name replaces its mapping.
        sounds.put(name, soundPool.load(context, rawRes, 1));
        return this;
    }

    /**
     * @param loop 是否循环播放，循环的音效用 stop() 停止
     */
    public void play(String name, boolean loop) {
        Integer soundId = sounds.get(name);
        if (soundId == null) {
            return;
        }
        // A loop count of -1 repeats forever and 0 plays once. SoundPool returns 0 when play
        // fails, and stop treats 0 as nothing playing.
        streamId = soundPool.play(soundId, volume, volume, 1, loop ? -1 : 0, 1.0f);
    }

    /**
     * 停止最近一次播放的音效
     */
    public void stop() {
        if (streamId != 0) {
            soundPool.stop(streamId);
            streamId = 0;
        }
    }

    /**
     * 释放音效资源，不再使用时调用
     */
    public void release() {
        stop();
        sounds.clear();
        // After release the pool cannot be used, so this player must not be reused.
        soundPool.release();
    }
}
