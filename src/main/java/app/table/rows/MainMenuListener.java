package app.table.rows;

/**
 * Interface for a listener to handle the clicks of the main menu icons.
 * 
 */
public interface MainMenuListener {
}
