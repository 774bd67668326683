import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** Playback of midis and wavs */
public final class Sound {
    // instance of sound
    public static Sound instance = null;
    
    // volume
    private static int volume = 60;

    
    /**
     * Indexed by the values in types: 0 is MIDI, 1 is WAV.
     */
    private static final String [] extensions = {".mid", ".wav"};
    private static final String [] fileNames = {"s0", "s1", "s2"};
    private static final int [] types = {0, 0, 0};


    /** Init sound engine
     * @see #release() */
    static final void init() {
        if (instance == null) instance = new Sound();
    }
    
    static final boolean isSoundOn() { return volume != 0; }
    
    /** Unmute playing */
    static final void unmute() {
        // Restoring volume before resume matters, because resumeCurrent skips playback while
        // volume is 0.
        volume = 60;
        resume();
    }
    
    /** Mute playing */
    static final void mute() {
        // Pausing first records the position of a started track so that unmute can continue it.
        pause();
        volume = 0;
    }
    
    /** Pause playing */
    public static final void pause() { 
        if (instance != null) instance.stopCurrent(); 
    }
    
    /** Play one of sounds 
     * @param index number of sound to be played */
    public static final void play (int index) { 
        if (instance != null) instance.startPlayer(index); 
    }
    
    /** Resume playing */
    public static final void resume() { 
        if (instance != null) instance.resumeCurrent(); 
    }
    
    /** Release sound resources 
     * @see #init() */
    public static final void release() {
        if (instance != null) {
            instance.releasePlayers();
            instance = null;
        }
    }
    
    
    // private stuff
    private Player[] players;
    private int currentIndex = -1;
    /**
     * Static, so they outlive a release and init cycle; playingIndex is -1 unless a stop
     * interrupted a started track or a track was asked for while muted.
     */
    private static int playingIndex = -1;
    private static long mediaPosition = -1;
    
    
    // constructor, creates the players
    private Sound() {
        players = new Player[fileNames.length];

        for (int i = 0; i < players.length; i++) {
            String filename = new StringBuffer().append("/").append(
                    fileNames[i]).append(extensions[types[i]]).toString();
            // Each entry is null when its resource is absent or fails to realize; every user
            // checks for null.
            players[i] = createPlayer(filename, types[i], 1);
        }
    }
    
    private final Player createPlayer(String file, int type, int loop) {
        InputStream stream = null;
        Player p = null;

        if ((stream = getClass().getResourceAsStream(file)) != null) {
            try {
                if ((p = Manager.createPlayer(stream, type == 0 ? "audio/midi" : "audio/x-wav")) != null) {
                    p.realize();
                }
                // Throws if createPlayer returned null, which the catch turns into a null entry.
                p.setLoopCount(loop);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("wrong sound:").append(file).toString());
                e.printStackTrace();
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
                p = null;
            }
        }

        return p;
    }
    
    // realeases players resources
    private void releasePlayers() {
        if (players != null) {
            for (int i = 0; i < players.length; i++) {
                if (players[i] != null) {
                    try {
                        // Stop and deallocate are only attempted on realized players; failures are
                        // ignored because the entry is dropped anyway.
                        if (players[i].getState() != Player.UNREALIZED) {
                            players[i].stop();
                            players[i].deallocate();
                        }
                        players[i].close();
                    } catch (Exception e) {
                    }
                    players[i] = null;
                }
            }
            players = null;
        }
    }

    // starts sound playback
    private void startPlayer(int index) {
        System.out.println(new StringBuffer().append("Sound._play(").append(
                index).append(")").toString());
        if (players != null && index >= 0 && index < players.length
                && players[index] != null) {
            try {
                // Asking for the track that is already started is a no-op, so it does not restart
                // from the beginning.
                if (currentIndex == index) {
                    if (players[index].getState() == Player.STARTED) {
                        return;
                    }
                } else {
                    stopCurrent();
                }
                currentIndex = index;
                VolumeControl vc = null;
                if ((vc = (VolumeControl) players[index].getControl("VolumeControl")) != null) {
                    vc.setLevel(volume);
                }
                // While muted the track still becomes current, so resume or a later play can find
                // it, but it is not started; unmute starts it, from its recorded position if any.
                if (volume > 0) {
                    players[index].prefetch();
                    players[index].start();
                } else if (playingIndex != index) {
                    playingIndex = index;
                    mediaPosition = 0;
                }
            } catch (Exception ex) {
                // After a failure no track counts as current, so stop and resume do nothing.
                currentIndex = -1;
                ex.printStackTrace();
            }
        }
    }
    
    // stops currently playing
    private void stopCurrent() {
        if (players != null && currentIndex >= 0 && players[currentIndex] != null) {
            try {
                if (players[currentIndex].getState() == Player.STARTED) {
                    playingIndex = currentIndex;
                    mediaPosition = players[currentIndex].getMediaTime();
                    // -1 means the media time is unknown; it is stored as 0.
                    if (mediaPosition == -1) {
                        mediaPosition = 0;
                    }
                } else {
                    playingIndex = -1;
                }
                // Deallocating frees the prefetched resources; the track has to be prefetched
                // again before it can start.
                if (players[currentIndex].getState() != Player.UNREALIZED) {
                    players[currentIndex].stop();
                    players[currentIndex].deallocate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    // resumes playing
    private void resumeCurrent() {
        // Only a track that was started when stopCurrent ran, or asked for while muted, is resumed.
        if (playingIndex < 0) {
            return;
        }

        if (players == null || currentIndex < 0 ||
            currentIndex >= players.length ||
            players[currentIndex] == null  ||
            volume <= 0) {

            // skip playing
            return;
        }

        try {
            VolumeControl vc = null;

            if ((vc = (VolumeControl) players[currentIndex].getControl("VolumeControl")) != null) {
                vc.setLevel(volume);
            }

            // The track continues from the position that stopCurrent recorded.
            if (players[currentIndex].getState() != Player.UNREALIZED) {
                players[currentIndex].prefetch();
                players[currentIndex].setMediaTime(mediaPosition);
                players[currentIndex].start();
            }

            // Clearing this means a second resume does nothing until another stop records a
            // started track.
            playingIndex = -1;
        } catch (Exception e) {
            if (players[currentIndex].getState() != Player.UNREALIZED) {
                players[currentIndex].deallocate();
            }
            currentIndex = -1;
            playingIndex = -1;
            e.printStackTrace();
        }
    }

}
