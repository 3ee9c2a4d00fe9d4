package app.fenvarex.tv;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;

import com.google.common.collect.ImmutableList;

import java.util.Iterator;

/**
 * A Runnable keyed to a generation counter on MainActivity. Kinds 0 and 1 pass the index to
 * Bridge.applyGeneration or Bridge.confirmGeneration. Any other kind inspects current playback for
 * that generation and may call notifyNoVideo.
 */
public final class TrackCheckTask implements Runnable {

    public final int index;

    public final MainActivity activity;
    
    public final int kind;

    public TrackCheckTask(MainActivity activity, int index, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                int generation = index;
                MainActivity.Bridge.applyGeneration(activity, generation);
                return;
            }
            case 1: {
                int generation = index;
                MainActivity.Bridge.confirmGeneration(activity, generation);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                Player player = activity.player;
                // Acts only when the index is the expected generation, not yet rendered, and the
                // player is playing. A stale index, for example 3 when expectedGeneration is 4,
                // returns at once.
                if (player != null && this.index == activity.expectedGeneration && activity.renderedGeneration != this.index && player.isPlaying()) {
                    ImmutableList<Tracks.Group> groups = player.getCurrentTracks().getGroups();

                    // An empty group list skips the check, so nothing is notified.
                    if (!groups.isEmpty()) {
                        // Only notify when a video track (type 2) is present
                        Iterator it = groups.iterator();
                        while (true) {
                            if (!it.hasNext()) {
                                return;
                            }
                            if (((Tracks.Group) it.next()).getType() == C.TRACK_TYPE_VIDEO) {
                                break;
                            }
                        }
                        // Reached only after the loop breaks on a video group; running out of
                        // groups returns earlier.
                        activity.notifyNoVideo();
                    }
                }
                return;
            }
        }
    }
}
