package app.api.query;

/**
 * Declares one no-argument check reporting whether something is open.
 */
public interface EmptyCheck {
	public boolean isOpen();
}
