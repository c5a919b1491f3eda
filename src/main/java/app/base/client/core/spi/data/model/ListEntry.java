package app.base.client.core.spi.data.model;

/**
 * An entry of the list manager: a stored list and the caption it is shown and stored under.
 */
public class ListEntry {
  public String caption;
}
