/*
 * Stand-in for the media router's route chooser dialog: a button for each route of the media
 * router e_2 that matches the selector g (h() rebuilds them), each selecting its route, and a
 * close button. While shown (t), its callback f is registered with the router.
 */
package androidx.mediarouter.app;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import app.fenvarex.tv.ClickActionListener;
import router.RouteCallbacks;
import router.RouteSelector;
import session.CastManager;

import com.google.android.gms.cast.CastDevice;

public class d_2 extends Dialog {
    public RouteSelector g = new RouteSelector(null);
    public boolean t;
    public final RouteCallbacks e_2;
    public final a_2 f = new a_2(this);
    public final LinearLayout routes;

    public d_2(Context context) {
        super(context);
        e_2 = CastManager.getInstance(context).router;
        routes = new LinearLayout(context);
        routes.setOrientation(LinearLayout.VERTICAL);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(routes);
        Button close = new Button(context);
        close.setText("Fermer");
        close.setOnClickListener(new ClickActionListener(2, this));
        content.addView(close);
        setTitle("Caster sur");
        setContentView(content);
    }

    @Override
    protected void onStart() {
        super.onStart();
        t = true;
        e_2.addCallback(g, f, 1);
        h();
    }

    @Override
    protected void onStop() {
        super.onStop();
        t = false;
        e_2.removeCallback(f);
    }

    public void h() {
        routes.removeAllViews();
        for (CastDevice route : e_2.getRoutes(g)) {
            Button button = new Button(getContext());
            button.setText(route.d);
            button.setOnClickListener(view -> e_2.selectRoute(route));
            routes.addView(button);
        }
    }
}
