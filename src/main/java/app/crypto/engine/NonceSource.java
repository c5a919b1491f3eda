package app.crypto.engine;

import app.crypto.digest.DigestBuilder;

/** The digest that a CipherEngine is keyed over: SHA-1, as DigestBuilder. */
public class NonceSource extends DigestBuilder {
}
