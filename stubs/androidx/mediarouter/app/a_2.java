/*
 * Stand-in for the route chooser's media router callback: a selected route closes its chooser.
 */
package androidx.mediarouter.app;

public final class a_2 {
    public final d_2 dialog;

    public a_2(d_2 dialog) {
        this.dialog = dialog;
    }

    public void onRouteSelected() {
        dialog.dismiss();
    }
}
