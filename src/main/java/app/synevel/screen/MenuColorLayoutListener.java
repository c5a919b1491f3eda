/*
 * One-shot layout listener that picks the separator's background from the rendered screen and
 * styles the separator from the owner's category data. It takes one pixel from a drawing-cache
 * snapshot of the root view and lets the category fill override it. It then blends with the
 * sidebar background when that is allowed and set, and applies the separator's colour, weight,
 * style and visibility. Any exception is logged and skips the steps that remain.
 */
package app.synevel.screen;

import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.view.ViewTreeObserver;

import image.header.StringUtils2;
import app.ui.widget.SeparatorView;
import app.ui.input.ViewStyles;
import app.sidebar.SidebarView;
import app.layout.style.ColorPair;

/** when the layout is calculated, determine and set menu colors
 */
public class MenuColorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final MainMenuCategoryScreen owner;
    public final SeparatorView view;

    public MenuColorLayoutListener(MainMenuCategoryScreen owner, SeparatorView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first, so the work below runs only for the first layout pass after registration.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        try {
            view.getRootView().setDrawingCacheEnabled(true);
            view.getRootView().buildDrawingCache();
            Bitmap bitmap = view.getRootView().getDrawingCache();
            // The sample is taken from the rightmost column at the row where the toolbar starts;
            // for example, a mainLayout height of 1200 and a toolbar height of 100 give y=1100. A
            // y outside the bitmap makes getPixel throw, and the catch below logs it.
            int y = owner.mainLayout.getHeight()-owner.toolBarView.getHeight();
            int c = bitmap.getPixel(bitmap.getWidth() - 1, y);
            view.getRootView().setDrawingCacheEnabled(false);
            bitmap.recycle();
            ColorPair customColor = owner.categoryData.getMetrics().getFill();
            // Unless the fill's weight is 2, its second value replaces the sampled colour.
            if (customColor.weight!=2) c = customColor.getSecondValue();
            // blend with the sidebar background color when one is set
            if (customColor.isBlendable()) {
                if ((SidebarView.backgroundColor != -1)) {
                    // A value of -1 counts as no sidebar colour; otherwise the pair is rebuilt
                    // with the sidebar colour first and c second, keeping the weight.
                    customColor = new ColorPair(SidebarView.backgroundColor, c, customColor.weight, true);
                }
            }
            Object obj = ViewStyles.createBackgroundDrawable(customColor, c);
            // the result is either a color or a drawable
            if (obj instanceof Integer) {
                view.setSeparatorBackgroundColor((Integer) obj);
            } else if (obj instanceof PaintDrawable) {
                view.setSeparatorBackgroundDrawable((PaintDrawable)obj);
            }
            view.setSeparatorColor(owner.categoryData.getStyle().getSeparatorColor());
            view.setSeparatorWeight(owner.categoryData.getFooterSeparatorWeight());
            view.setSeparatorStyle(owner.categoryData.getFooterSeparatorStyle());
            view.setSeparatorVisibility(owner.categoryData.isFooterSeparatorVisible());
        } catch (Exception e) {
            StringUtils2.logError(e, StringUtils2.newBuilder("Exception in MainMenuCategoryScreen: "), MainMenuCategoryScreen.TAG);
        }
    }

}
