/*
 * A fallback screen that shows only the translator's "not-supported-screen-type" text. With
 * hasSpecialLayout it builds a container holding a ComplexTitleBar. Otherwise it fills the
 * HeaderBar found in contentView, inflates the screen layout and puts the text into its
 * SynevelScreenContent view. Every lifecycle method is empty. Back returns true, the screen never
 * scrolls, reports a footer and gives no event data.
 */
package app.screen.base;

import android.view.View;
import android.view.ViewGroup;

import app.session.engine.StartupDelegate;
import app.wire.survey.ScreenGroup;
import app.wire.survey.ScreenItem;
import app.synevel.screen.SynevelScreen;
import app.ui.form.group.DismissListener;
import app.ui.input.Size2;
import image.header.view.ViewFactory;

import com.zenlaro.client.android.muve.street.app.R;

public class SimpleScreen extends BaseScreen {
    public final ScreenItem screen;

    public SimpleScreen(View contentView, ScreenGroup screenDef,
                        boolean hasSpecialLayout, SynevelScreen listener,
                        DismissListener callback, StartupDelegate delegate) {
        super(contentView, screenDef, hasSpecialLayout, listener, callback, delegate);

        this.screen = screenDef;
        ViewGroup container;
        if (hasSpecialLayout) {
            container = ViewFactory.createContainer(getContext());
            addView(container);
            addHeaderBar(screenDef, container);
        } else {
            createHeaderBar(screenDef);
            View screenView = ViewFactory.inflateScreenLayout(screenDef);
            addView(screenView);
            // The notice is added into this content view of the inflated layout rather than into
            // the screen itself.
            container = (ViewGroup) screenView.findViewById(R.id.SynevelScreenContent);
        }
        String text = theme.getText("not-supported-screen-type");
        addQuestionText(text, container);

    }

    @Override
    public void applyLayout(Size2 size) {
        // Nothing to do
    }

    @Override
    public boolean handleBack(boolean hasForward) {
        return true;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onResumeScreen() {
    }

    @Override
    public boolean isScrollable() {
        return false;
    }

    @Override
    public Object getEventData() {
        return null;
    }

    @Override
    public boolean hasFooter() {
        return true;
    }

    @Override
    public void release() {
    }
}
