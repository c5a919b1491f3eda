package app.crypto.sync;

/** A monitor object that serialises use of a shared digest. */
public class SyncLock {
}
