/*
 * A Runnable that requests focus for the stored button when run. Every kind, 0, 1 or any other,
 * makes the same requestFocus call.
 */
package app.fenvarex.tv;

import android.view.View;
import android.widget.Button;

public final class FocusButtonTask implements Runnable {
    public final int kind;

    public final Button button;

    public FocusButtonTask(Button button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        View button = this.button;
        switch (kind) {
            case 0: {
                button.requestFocus();
                return;
            }
            case 1: {
                button.requestFocus();
                return;
            }
            default: {
                button.requestFocus();
                return;
            }
        }
    }
}
