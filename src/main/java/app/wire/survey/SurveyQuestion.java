/*
 * Adds a subtitle, button text and position to an event handler with a theme.
 */
package app.wire.survey;

import app.controller.event.SyncEventHandler;
import app.layout.style.Theme;

public interface SurveyQuestion extends SyncEventHandler, Theme
{
  public String getSubtitle();
  public String getButtonText();
  public int getPosition();
}
