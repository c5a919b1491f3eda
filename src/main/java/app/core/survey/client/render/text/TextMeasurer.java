package app.core.survey.client.render.text;

import app.layout.style.Orientation;

/** Measures how wide a text is drawn in a text style; the answer layout sizes its items with it. */
public interface TextMeasurer
{
  public int getTextWidth(String text, Orientation style);
}
