/*
 * Holds two looping MIDI players, one per resource in TRACKS. load creates them, and play switches
 * between them, stopping the other track first so at most one of the pair plays. Only indices 0
 * and 1 work, since play stops 1 - trackIndex.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MusicPlayer {
    public static final String[] TRACKS = {"/segun.mid", "/game.mid"};

    private Player[] players;
    private VolumeControl[] volumeControls;
    public boolean[] enabled;
    public int[] volumeLevels;

    public MusicPlayer() {
        this.players = new Player[2];
        this.volumeControls = new VolumeControl[2];
        this.enabled = new boolean[]{true, true};
        this.volumeLevels = new int[]{100, 100};
    }

    public final void load() {
        // Any exception while loading a track is swallowed, leaving its player null, so play and
        // stop skip it.
        for (int index = 0; index < 2; index++) {
            try {
                InputStream resourceAsStream = this.getClass().getResourceAsStream(TRACKS[index]);
                players[index] = Manager.createPlayer(resourceAsStream, "audio/midi");
                players[index].realize();
                players[index].prefetch();
                // A loop count of -1 repeats the track without end.
                players[index].setLoopCount(-1);
                volumeControls[index] = (VolumeControl) players[index].getControl("VolumeControl");
                volumeControls[index].setLevel(volumeLevels[index]);
                resourceAsStream.close();
                System.gc();
            } catch (Exception ex) {
            }
        }
    }

    public final void play(final int trackIndex) {
        stop(1 - trackIndex);
        if (!enabled[trackIndex] || players[trackIndex] == null) {
            return;
        }
        try {
            // Rewinds so each play starts the track from the beginning.
            players[trackIndex].setMediaTime(0L);
            players[trackIndex].start();
        } catch (MediaException ex) {
        }
    }

    public final void stop(final int trackIndex) {
        if (players[trackIndex] == null) {
            return;
        }
        try {
            players[trackIndex].stop();
        } catch (MediaException ex) {
        }
    }

    /**
     * volumeLevels is public: callers change an entry and then call this to push it to the player.
     */
    public final void applyVolume(final int trackIndex) {
        if (players[trackIndex] != null) {
            volumeControls[trackIndex].setLevel(volumeLevels[trackIndex]);
        }
    }
}
