package app.error.input;

import app.core.survey.client.render.text.TextMeasurer;
import app.layout.style.Orientation;

/**
 * Measures the width in pixels that a text takes in a given text style, for models that lay out
 * columns.
 */
public interface KeyListener extends TextMeasurer {

    int measureText(String text, Orientation style);

    @Override
    default int getTextWidth(String text, Orientation style) {
        return measureText(text, style);
    }
}
