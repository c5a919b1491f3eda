package app.wire.key;

/**
 * An entry of a ShortKeyMap: the value held under one short id, such as the connection that a
 * script opened in that slot. Its callers only store and return it.
 */
public class Option {
}
