package app.scanner;

/**
 * Told of each view registered with ScanCoordinator, and of each view removed.
 */
public interface ScanListener {

	public abstract void onViewAdded(ScanView v);

	public abstract void onViewRemoved(ScanView v);
	
	/**
	 * Called by a view before it hands scan results to its result listeners.
	 */
	public abstract void onScannerStarted();

}
