/*
 * Declares no methods; SignatureView casts its listener to SignatureScreenView on touch-down.
 */
package signature.ui;

public interface SignatureListener {

}
