/*
 * Finishes building a TileScreenView on its first global layout pass, once views have been
 * measured so computeColumnWidth can read parent widths. It sets the screen's model, selection
 * mode and layout config, then computes the column width. Next it adds the header and question
 * text, either to the screen itself or to the content view of an inflated layout. Finally it
 * places a TileLayout inside a HorizontalScrollView and builds the rows.
 */
package app.calendar.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import com.zenlaro.client.android.muve.street.app.R;

import app.model.element.ShapeGroup;
import app.ui.input.Size2;
import app.ui.row.TileLayout;
import app.wire.survey.ScreenGroup;
import image.header.view.ViewFactory;

/**
 * Listener that builds the TileScreenView layout on the first global layout pass
 */
public class TileScreenLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ScreenGroup dataModel;
    public final Size2 displayConfig;
    public final TileScreenView tileScreen;

    public TileScreenLayoutListener(TileScreenView tileScreen, ScreenGroup dataModel, Size2 displayConfig) {
        this.tileScreen = tileScreen;
        this.dataModel = dataModel;
        this.displayConfig = displayConfig;
    }

    @Override
    public void onGlobalLayout() {
        // Removing the listener first keeps it from running on later layout passes; the isAlive
        // check is needed because a dead observer throws on removal.
        if (tileScreen.getViewTreeObserver().isAlive()) {
            tileScreen.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // The screen's dataModel is assigned only here, so computeColumnWidth and rebuildRows must
        // run after this line.
        tileScreen.selectMode = ViewFactory.toBoolean((tileScreen.dataModel = (ShapeGroup) dataModel).getSelectionMode());
        tileScreen.layoutConfig = displayConfig;
        // Computed before the rows are built, because every row is created with columnWidth.
        tileScreen.computeColumnWidth();
        ViewGroup mainView;
        // With the special layout, content goes straight into the screen. Otherwise it goes into
        // the SynevelScreenContent view of the created view.
        if (tileScreen.hasSpecialLayout) {
            tileScreen.addHeaderBar(tileScreen.dataModel, tileScreen);
            mainView = tileScreen;
        } else {
            tileScreen.createHeaderBar(tileScreen.dataModel);
            View view = ViewFactory.inflateScreenLayout(tileScreen.dataModel);
            tileScreen.addView(view);
            mainView = (ViewGroup) view.findViewById(R.id.SynevelScreenContent);
        }
        tileScreen.addQuestionText(tileScreen.dataModel.getQuestionText(), mainView);

        // TileView is in a scroll view
        tileScreen.rowContainer = new TileLayout(tileScreen.getContext());

        // Tiles run horizontally unless the group is vertical.
        tileScreen.rowContainer.setHorizontalStyle(!tileScreen.dataModel.isVertical());
        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(tileScreen.getContext());
        horizontalScrollView.addView(tileScreen.rowContainer);
        mainView.addView(horizontalScrollView);
        
        // Rows can be built only now that rowContainer exists.
        tileScreen.rebuildRows();
        tileScreen.setContentDescription("TileScreenView");
    }
}
