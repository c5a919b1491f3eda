/*
 * One-shot layout listener that, on the first layout pass, removes itself and registers a
 * MenuColorLayoutListener for the same owner and view. Colour sampling therefore happens on a
 * later layout pass, once sizes are known.
 */
package app.synevel.screen;

import android.view.ViewTreeObserver;

import app.ui.widget.SeparatorView;

/** listens when the layout of MainMenuCategory is calculated and thus width and height are known
 */
public class SeparatorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MainMenuCategoryScreen owner;
    public final SeparatorView view;

    public SeparatorLayoutListener(MainMenuCategoryScreen owner, SeparatorView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        MenuColorLayoutListener backgroundListener = new MenuColorLayoutListener(owner, view);
        view.getViewTreeObserver().addOnGlobalLayoutListener(backgroundListener);
    }

}
