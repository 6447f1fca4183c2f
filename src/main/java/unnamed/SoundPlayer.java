/*
 * Plays background music through one MMAPI Player. playTrack builds the player from a resource but
 * does not start it; playAndSetVolume, called each frame by GameScene while sound is on, starts it
 * and sets its volume. As a listener it replays the track at each end of media while
 * GameData.musicLoops allows, and GameData.musicPlaying is the flag these steps share.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer implements PlayerListener
{
    private Player player;
    private VolumeControl volumeControl;
    public int volumeLevel;
    public int currentTrack;
    
    public SoundPlayer() {
        super();
        this.volumeLevel = 50;
        this.currentTrack = -1;
    }
    
    public final void playTrack(final int track, final int level) {
        String type = null;
        // mediaTypes picks the MIME type: 0 MIDI, 1 WAV, 2 WMA, 3 AMR; any other value leaves type
        // null.
        if (GameData2.mediaTypes[track] == 0) {
            type = "audio/midi";
        }
        else if (GameData2.mediaTypes[track] == 1) {
            type = "audio/wav";
        }
        else if (GameData2.mediaTypes[track] == 2) {
            type = "audio/x-ms-wma";
        }
        else if (GameData2.mediaTypes[track] == 3) {
            type = "audio/amr";
        }
        // The track's bytes come from MediaLoader.readResource with the /media/m_d_bgm base and
        // the track index.
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(MediaLoader.readResource("/media/m_d_bgm", track));
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            (this.player = Manager.createPlayer(dataInputStream, type)).addPlayerListener(this);
            dataInputStream.close();
        }
        catch (MediaException ex) {}
        catch (IOException ex2) {}
        // musicPlaying is set even when player creation failed; it means "should play" and is
        // cleared once the loops run out.
        GameData.musicPlaying = true;
    }
    
    public final void playAndSetVolume(final int level) {
        try {
            if (this.player != null && GameData.musicPlaying) {
                // In MMAPI, start on a player that is already started returns at once, so calling
                // this every frame keeps a single playback going.
                this.player.start();
                this.applyVolume(this.player, level);
            }
        }
        catch (MediaException ex) {}
    }
    
    public final void rewind() {
        if (this.player != null) {
            try {
                this.player.setMediaTime(0L);
            }
            catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    public final void playerUpdate(final Player player, final String event, final Object eventData) {
        try {
            if (event != PlayerListener.END_OF_MEDIA) {
                return;
            }
            // Replays the track until the remaining loop count runs out.
            if (GameData.musicLoops > 0) {
                --GameData.musicLoops;
            }
            if (GameData.musicLoops != 0) {
                player.start();
            }
            else {
                GameData.musicPlaying = false;
                player.stop();
            }
        }
        catch (MediaException ex) {}
    }
    
    public final void stopPlayback() {
        try {
            if (this.player != null) {
                this.player.stop();
            }
        }
        catch (MediaException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void closePlayer() {
        if (this.player != null) {
            this.player.close();
            // Clearing the field makes later playback, rewind and stop calls do nothing until
            // playTrack runs again.
            this.player = null;
        }
    }
    
    private void applyVolume(final Player player, final int level) {
        this.volumeControl = (VolumeControl)player.getControl("VolumeControl");
        this.volumeControl.setLevel(level);
    }
}
