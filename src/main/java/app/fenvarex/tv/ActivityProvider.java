/*
 * Bundles small callbacks bound to one MainActivity and picks the behaviour by kind. Called with
 * no argument through a(), it builds activity-scoped objects: preference files, a license checker,
 * a cast controller, or a flag saying whether speech recognition is available. Called as a
 * one-argument Kotlin function through invoke(), kind 0 forwards a string event to the activity,
 * and other kinds react to a boolean.
 */
package app.fenvarex.tv;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.Collection;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ActivityProvider extends Lambda implements Function1, i1.a_2 {
    public final int kind;

    public final MainActivity activity;

    public ActivityProvider(MainActivity mainActivity, int kind) {
        // Arity 1 marks this instance as a one-argument function for Kotlin callers.
        super(1);
        this.kind = kind;
        this.activity = mainActivity;
    }

    public ActivityProvider(MainActivity mainActivity, int kind, boolean asSupplier) {
        // Arity 0 is for supplier use; the boolean only selects this overload and is not stored.
        super(0);
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override // i1.a_2
    public final Object a() {
        boolean hasRecognizer = false;
        // Kinds without a case of their own, such as 0 and 4, fall into the default speech check.
        switch (this.kind) {
            default:
                try {
                    // An empty result means no activity handles speech recognition, and any
                    // exception leaves the answer false.
                    Collection<ResolveInfo> activities = this.activity.getPackageManager().queryIntentActivities(new Intent("android.speech.action.RECOGNIZE_SPEECH"), 0);
                    hasRecognizer = activities.isEmpty() ^ true;
                } catch (Exception unused) {
                }
                return Boolean.valueOf(hasRecognizer);
            case 1:
                // The nested kind-0 provider routes the controller's string callbacks into
                // sendEvent on the same activity.
                return new CastSessionController(this.activity, new ActivityProvider(this.activity, 0));
            case 2:
                return new LicenseChecker(this.activity);
            case 3:
                // Mode 0 is Context.MODE_PRIVATE, and each kind maps to its own preference file.
                return this.activity.getSharedPreferences("luxoria_lic", 0);
            case 5:
                return this.activity.getSharedPreferences("fenvarex_secure", 0);
            case 6:
                return this.activity.getSharedPreferences("luxoria_stats", 0);
            case 7:
                return this.activity.getSharedPreferences("luxoria_updates", 0);
        }
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        MainActivity mainActivity = this.activity;
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                mainActivity.sendEvent(str);
                return Unit.INSTANCE;
            default:
                // Every kind other than 0 expects a Boolean here; true schedules action 20 on the
                // main handler, and false does nothing.
                if (((Boolean) obj).booleanValue()) {
                    mainActivity.mainHandler.post(new MainActionTask(mainActivity, 20));
                }
                return Unit.INSTANCE;
        }
    }
}
