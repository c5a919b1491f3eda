package app.error.input;

import app.layout.style.Orientation;

/**
 * Measures the width in pixels that a text takes in a given text style, for models that lay out
 * columns.
 */
public interface KeyListener {

    int measureText(String text, Orientation style);

    default int getTextWidth(String text, Orientation style) {
        return measureText(text, style);
    }
}
