/*
 * Adds to an event handler and header the screen-level flags, the size and the two ItemSplit views
 * a screen reads.
 */
package app.wire.survey;

import app.controller.event.SyncEventHandler;
import app.layout.view.Header;

public interface ScreenItem extends SyncEventHandler, Header
{
  public boolean isJustified();
  public boolean isWide();
  public boolean isRequired();
  public boolean isFocused();
  public ItemSplit getVisibleSplit();
  public ItemSplit getHiddenSplit();
  public int getSize();
}
