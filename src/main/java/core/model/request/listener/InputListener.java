package core.model.request.listener;

import app.wire.survey.ScreenGroup;

/**
 * A grid screen as a request that changes its groups sees it: the parts to bring up to date after
 * the change.
 */
public interface InputListener {

    void clearCellFocus();

    void updateHeaderBar();

    void updateHeaderBarData();

    void updateFooterBar();

    void updateFooterVisibility();

    void updateBackButton();

    void updateOkButton();

    /** A group's content changed. */
    void onItemChanged(ScreenGroup group);
}
