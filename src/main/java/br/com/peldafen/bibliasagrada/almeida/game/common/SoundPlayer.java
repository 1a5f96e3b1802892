/*
 * Plays the game's short sounds: a note of the scale for each length of a selection, and a sound
 * for a found and for a missed word. Each is a short tone made on the spot; nothing plays while
 * sound is turned off in the settings.
 */
package br.com.peldafen.bibliasagrada.almeida.game.common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.wordsearch.SoundSettings;

public class SoundPlayer {

    public enum Sound {
        DO_1(261.63), RE_2(293.66), MI_3(329.63), FA_4(349.23), SOL_5(392.00), LA_6(440.00),
        SI_7(493.88), CORRECT(1046.50), WRONG(130.81);

        final double frequency;

        Sound(double frequency) {
            this.frequency = frequency;
        }
    }

    private static final int SAMPLE_RATE = 22050;
    private static final int SAMPLES = SAMPLE_RATE / 8;

    private final SoundSettings settings;

    public SoundPlayer(SoundSettings settings) {
        this.settings = settings;
    }

    public void play(Sound sound) {
        if (!settings.isSoundEnabled()) return;
        short[] samples = new short[SAMPLES];
        for (int i = 0; i < SAMPLES; i++) {
            double fade = 1.0 - (double) i / SAMPLES;
            samples[i] = (short) (Math.sin(2 * Math.PI * sound.frequency * i / SAMPLE_RATE) * fade * 12000);
        }
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                SAMPLES * 2, AudioTrack.MODE_STREAM);
        track.setNotificationMarkerPosition(SAMPLES - 1);
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack finished) {
                finished.release();
            }

            @Override
            public void onPeriodicNotification(AudioTrack finished) {
            }
        });
        track.play();
        track.write(samples, 0, SAMPLES);
        // The samples written still play out after stop.
        track.stop();
    }
}
