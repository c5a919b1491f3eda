package app.crypto.stream;

/** Base of the keystream generators; KeystreamGenerator's derivation is static. */
public abstract class KeystreamBase {
}
