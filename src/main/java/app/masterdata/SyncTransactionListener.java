package app.masterdata;

import app.error.CodedException;

/**
 * What a download's commands report back to the running sync (implemented by SyncManager).
 */
public interface SyncTransactionListener {

  void incrementRetries();

  void setStatus(int s, CodedException err, String msg);
}
