package app.fenvarex.tv;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * A Runnable with two modes that share loosely typed fields. Kinds 0 and 1 come from the first
 * constructor and pass two strings and an int to MainActivity.Bridge.deliverMessage or
 * deliverReply. Kind 2 comes only from the second constructor and handles a job attempt depending
 * on network state. The fields are Object because each mode stores different types, and run casts
 * them back by kind.
 */
public final class NetworkRetryTask implements Runnable {
    public final int kind;

    public final Object owner;
    public final Object first;
    public final Object second;
    public final int value;

    public NetworkRetryTask(MainActivity mainActivity, String first, String second, int value, int kind) {
        this.kind = kind;
        this.owner = mainActivity;
        this.first = first;
        this.second = second;
        this.value = value;
    }

    /**
     * For kind 2, first holds the job, value the attempt number and second the completion
     * callback.
     */
    public NetworkRetryTask(f0.h_2 owner, Y.j_2 job, int attempt, Runnable done) {
        this.kind = 2;
        this.owner = owner;
        this.first = job;
        this.value = attempt;
        this.second = done;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object owner = this.owner;
        switch (kind) {
            case 0: {
                String str = (String) this.second;
                MainActivity.Bridge.deliverMessage((MainActivity) owner, (String) this.first, str, this.value);
                return;
            }
            case 1: {
                String str = (String) this.second;
                MainActivity.Bridge.deliverReply((MainActivity) owner, (String) this.first, str, this.value);
                return;
            }
            // Kind 2 leaves the switch and continues with the job handling below.
            default:
        }
        Y.j_2 job = (Y.j_2) this.first;
        int attempt = this.value;
        Runnable done = (Runnable) this.second;
        h0.c_2 remote = ((f0.h_2) owner).f;
        try {
            C.d_2 pendingTask = new C.d_2(13, ((f0.h_2) owner).c);
            ((g0.h_2) remote).e(pendingTask);
            // With an active connected network, the job goes to the owner's a with the same
            // attempt; otherwise a task carrying that attempt is passed to the same e as the first
            // task.
            ConnectivityManager connectivityManager = (ConnectivityManager) ((f0.h_2) owner).a.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                ((f0.h_2) owner).a(job, attempt);
                return;
            }
            androidx.media3.common.j_2 offlineTask = new androidx.media3.common.j_2(attempt, 2, (f0.h_2) owner, job);
            ((g0.h_2) remote).e(offlineTask);
        } catch (h0.a_2 unused) {
            ((f0.h_2) owner).d.a(job, attempt + 1, false);
        } finally {
            // done runs on every path: after dispatch, after re-queueing, and after the catch has
            // passed the attempt plus one to d.
            done.run();
        }
    }
}
