/*
 * A MessageScreenView that also carries a ScreenLifecycle and a second ScreenGroup. On refresh it
 * tells the lifecycle object that navigation views changed, passing that second group. When no
 * lifecycle object was given, refresh has no effect.
 */
package app.screen.base;

import android.view.View;

import app.ssl.dialog.ScreenLifecycle;
import app.calendar.view.MessageScreenView;
import app.session.engine.StartupDelegate;
import app.wire.survey.ScreenGroup;
import app.synevel.screen.SynevelScreen;
import app.ui.form.group.DismissListener;

public class CallbackScreen extends MessageScreenView {
    public final ScreenLifecycle modelItem;
    public final ScreenGroup calendarDef;

    public CallbackScreen(ContentViewFactory factory, View parent, ScreenGroup screenDef,
                          boolean landscape, SynevelScreen listener, DismissListener callback, StartupDelegate appCallbacks, ScreenLifecycle data, ScreenGroup calendarDef) {
        super(parent, screenDef, landscape, listener, callback, appCallbacks);
        this.modelItem = data;
        this.calendarDef = calendarDef;
    }

    @Override
    public void refresh() {
        if (modelItem != null) {
            modelItem.onNavigationViewsChanged(calendarDef);
        }
    }
}
