package app.model.element;

import app.wire.survey.ScreenGroup;

/**
 * Элемент с отображаемым именем.
 */
public interface NamedHolder extends ScreenGroup {

    /** Получить отступы имени */
    public app.layout.style.Insets getMargins();

    /** Члены, которые вызывают экраны. */
    public app.layout.style.Insets getScreenStyle();
    public app.layout.style.Orientation getTextStyle();
    public String getUrl();
    public boolean hasUrl();
    public boolean isLoadingDialogEnabled();
    public boolean shouldShowProgress();
}
