package app.api.session;

/**
 * Declares one no-argument check reporting whether something is active.
 */
public interface SessionActive {
	public boolean isActive();
}
