package app.variables;

/**
 * The session's shared lock for access to the script variables while a sync runs. It holds no
 * state; SessionContext creates one per session.
 */
public class SyncAccess {
}
