/*
 * Plays the game's sound effects and its one music track. Every enum value except POCETNA_MELODIJA
 * gets its own SoundPool, loaded in the constructor. POCETNA_MELODIJA is played by a single
 * MediaPlayer. playSound finds the entry by enum type and plays it, or for the melody restarts the
 * player from the start. All playback is gated by soundEnabled, which loadSoundSetting reads from
 * the "sound_mode" preference, where 1 means on. playSoundForced sets the flag for one call and
 * then restores it. Music calls catch exceptions, so a player in a bad state returns quietly
 * instead of throwing.
 */
package com.mivazo.games.zhizhudemo;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;

import java.util.ArrayList;

public class SoundManager {
    protected enum SoundEffect {
        REMI, IZGUBIO_ONLINE,
        POTEZ_MICA_IGRACA, POTEZ_MICA_PROTIVNIKA, POTEZ_MICA_UZIMANJE_IGRACA, POTEZ_MICA_UZIMANJE_PROTIVNIKA,
        POBEDA_OFFLINE, POBEDA_ONLINE, POCETNA_MELODIJA, POTEZ_GRESKA, POTEZ_POMERANJE, POTEZ_POSTAVLJANJE,
        START_ZETONI, KLIK, STRELA, ZVONCE, PISTALJKA, BEEP
    }

    /**
     * Binds an effect type to its pool and the sound id that load returned. streamId holds the
     * stream of the latest play.
     */
    private static class SoundEntry
    {
        public SoundEffect type;
        public SoundPool pool;
        public int soundId;
        public int streamId;

        public SoundEntry(SoundEffect type, SoundPool pool, int soundId, int streamId) {
            this.type = type;
            this.pool = pool;
            this.soundId = soundId;
            this.streamId = streamId;
        }
    }

    private SharedPreferences prefs;
    SoundPool effectPool = null;
    MediaPlayer musicPlayer = null;
    private boolean soundEnabled = false;
    /**
     * Searched linearly by type in playSound; the first matching entry wins.
     */
    private final ArrayList<SoundEntry> sounds = new ArrayList<SoundEntry>();

    private MediaPlayer createMusicPlayer(Context context) {
        MediaPlayer music;

        // Below API 21 the plain create is used. Newer versions pass AudioAttributes on the legacy
        // music stream and a fresh audio session id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            music = MediaPlayer.create(context, R.raw.pocetna_melodija);
        }
        else
        {
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            music = MediaPlayer.create(
                    context,
                    R.raw.pocetna_melodija,
                    aa,
                    am.generateAudioSessionId()
            );
        }
        try {
            // MediaPlayer.create returns a player that is already prepared, so this call throws
            // IllegalStateException, which is caught and ignored.
            music.prepare();
        }
        catch (Exception ex) {
        }
        music.setVolume(1.0f, 1.0f);
        return music;
    }

    private SoundPool createSoundPool() {
        SoundPool result;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            // Up to 5 streams per pool; since each pool holds one sound, that allows 5 overlapping
            // plays of the same effect.
            result = new SoundPool(5, AudioManager.STREAM_MUSIC,0);
        }
        else
        {
            AudioAttributes aa = new AudioAttributes.Builder()
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build();
            result = new SoundPool.Builder()
                    .setMaxStreams(5)
                    .setAudioAttributes(aa)
                    .build();
        }
        return result;
    }

    private int getIntPref (String key) {
        // A missing key reads as 0, so sound stays off until the preference is set to 1.
        return prefs.getInt (key, 0);
    }

    public boolean isMusicPlaying() {
        try {
            // Any exception, such as a null player or one in an illegal state, is reported as not
            // playing.
            return musicPlayer.isPlaying();
        }
        catch (Exception e) {
            return false;
        }
    }

    public void loadSoundSetting() {
        soundEnabled = getIntPref ("sound_mode") == 1;
    }

    public void pauseMusic() {
        try {
            musicPlayer.pause();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Returns the SoundPool stream id (0 if play failed) or 1 when the music was started. It
     * returns 0 when sound is off, the music is already playing or no entry matches the type.
     */
    public int playSound (final SoundEffect soundType) {
        if ( !soundEnabled )
            return 0;   // sve je ugaseno

        if ( soundType.equals(SoundEffect.POCETNA_MELODIJA) ) {
            if ( !isMusicPlaying() ) {
                // Volume is reset to full because fadeOutMusic leaves it near zero.
                musicPlayer.setVolume (1.0f, 1.0f);
                try {
                    musicPlayer.seekTo(0);
                }
                catch (Exception ex) {
                }
                try {
                    musicPlayer.start();
                }
                catch (Exception ex) {
                }
                return 1;
            }
            return 0;
        }
        else {
            for ( int i=0 ; i<sounds.size() ; i++ ) {
                if (sounds.get(i).type.equals(soundType)) {
                    // Full volume on both channels, priority 1, loop 0 (play once), normal rate 1.
                    sounds.get(i).streamId = sounds.get(i).pool.play (sounds.get(i).soundId, 1, 1, 1, 0, 1);
                    return sounds.get(i).streamId;
                }
            }
        }

        return 0;
    }

    public void playSoundForced (final SoundEffect soundType) {
        boolean tmp = soundEnabled;
        soundEnabled = true;
        playSound (soundType);
        soundEnabled = tmp;
    }

    public void stopMusic() {
        try {
            musicPlayer.stop();
            // A stopped player starts again only once prepared, so playSound can restart it.
            musicPlayer.prepare();
        }
        catch (Exception ex) {
        }
    }

    public void fadeOutMusic() {
        new Thread(
            new Runnable() {
                @Override
                public void run() {
                    // Steps the volume down by 0.1 from 0.9 every 100 ms, about ten steps or
                    // roughly one second, then pauses the player.
                    float volume = 0.9f;
                    while (volume>=0) {
                        musicPlayer.setVolume (volume, volume);
                        try {
                            Thread.sleep(100);
                        }
                        catch (Exception ex) {
                        }
                        volume -= 0.1f;
                    }
                    try {
                        musicPlayer.pause();
                    }
                    catch (Exception e) {
                    }
                }
            }
        ).start();
    }

    public SoundManager (Context context, SharedPreferences prefs) {
        this.prefs = prefs;
        SoundPool pool;
        // Each effect gets its own pool. SoundPool.load is asynchronous, so playing an effect
        // before its load completes can be silent.
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.REMI, pool, pool.load (context, R.raw.remi, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.IZGUBIO_ONLINE, pool, pool.load (context, R.raw.izgubio_online, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.POTEZ_MICA_IGRACA, pool, pool.load (context, R.raw.potez_mica_igraca, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.POTEZ_MICA_PROTIVNIKA, pool, pool.load (context, R.raw.potez_mica_protivnika, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.POTEZ_MICA_UZIMANJE_IGRACA, pool, pool.load (context, R.raw.potez_mica_uzimanje_igraca, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.POTEZ_MICA_UZIMANJE_PROTIVNIKA, pool, pool.load (context, R.raw.potez_mica_uzimanje_protivnika, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.POBEDA_OFFLINE, pool, pool.load (context, R.raw.pobeda_offline, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.POBEDA_ONLINE, pool, pool.load (context, R.raw.pobeda_online, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.POTEZ_GRESKA, pool, pool.load (context, R.raw.potez_greska, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.POTEZ_POMERANJE, pool, pool.load (context, R.raw.potez_pomeranje, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.POTEZ_POSTAVLJANJE, pool, pool.load (context, R.raw.potez_postavljanje, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.START_ZETONI, pool, pool.load (context, R.raw.start_zetoni, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.STRELA, pool, pool.load (context, R.raw.strela, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.KLIK, pool, pool.load (context, R.raw.klik, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.ZVONCE, pool, pool.load (context, R.raw.zvonce, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.PISTALJKA, pool, pool.load (context, R.raw.pistaljka, 1), 0));
        pool = createSoundPool(); sounds.add (new SoundEntry (SoundEffect.BEEP, pool, pool.load (context, R.raw.beep, 1), 0));
        // The music player is created after all effects are loaded.
        musicPlayer = createMusicPlayer(context);
        // Runs last so soundEnabled reflects the stored preference once construction finishes.
        loadSoundSetting();
    }
}
