// Stand-in for Conceal's native AES-GCM cipher (libconceal, built for devices only, which the JVM
// can't load): a Robolectric shadow of com.facebook.crypto.cipher.NativeGCMCipher's native methods,
// handing on to javax.crypto. The data goes through AES/CTR from GCM's first counter block, so each
// update gives its bytes at once as the native cipher does; an AES/GCM cipher fed the same plaintext
// and AAD gives the tag. So the output is plain AES-GCM (96-bit IV, 128-bit tag).
package stubs.shadows;

import com.facebook.crypto.cipher.NativeGCMCipher;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(NativeGCMCipher.class)
public class ShadowNativeGCMCipher {

    private static final int OK = 1;
    private static final int FAILURE = -1;
    private static final int TAG_BYTES = 16;
    private static final int BLOCK_BYTES = 16;

    private Cipher counter;
    private Cipher tagger;
    private boolean encrypting;

    @Implementation
    protected static int nativeFailure() {
        return FAILURE;
    }

    @Implementation
    protected int nativeEncryptInit(byte[] key, byte[] iv) {
        return init(true, key, iv);
    }

    @Implementation
    protected int nativeDecryptInit(byte[] key, byte[] iv) {
        return init(false, key, iv);
    }

    private int init(boolean encrypt, byte[] key, byte[] iv) {
        if (iv == null || iv.length != 12)
            return FAILURE;
        try {
            SecretKeySpec k = new SecretKeySpec(key, "AES");
            tagger = Cipher.getInstance("AES/GCM/NoPadding");
            tagger.init(Cipher.ENCRYPT_MODE, k, new GCMParameterSpec(TAG_BYTES * 8, iv));
            // GCM's first data block uses the counter IV || 00000002
            byte[] first = Arrays.copyOf(iv, 16);
            first[15] = 2;
            counter = Cipher.getInstance("AES/CTR/NoPadding");
            counter.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(first));
            encrypting = encrypt;
            return OK;
        } catch (Exception e) {
            return FAILURE;
        }
    }

    @Implementation
    protected int nativeUpdateAad(byte[] data, int dataLen) {
        try {
            tagger.updateAAD(data, 0, dataLen);
            return OK;
        } catch (Exception e) {
            return FAILURE;
        }
    }

    /** Encrypts or decrypts len bytes of in at inOff into out at outOff; returns how many it wrote. */
    @Implementation
    protected int nativeUpdate(byte[] in, int inOff, int len, byte[] out, int outOff) {
        try {
            if (encrypting)
                tagger.update(in, inOff, len);
            int n = counter.update(in, inOff, len, out, outOff);
            if (!encrypting)
                tagger.update(out, outOff, n);
            return n;
        } catch (Exception e) {
            return FAILURE;
        }
    }

    @Implementation
    protected int nativeEncryptFinal(byte[] tag, int tagLen) {
        byte[] computed = tag();
        if (computed == null || tagLen > TAG_BYTES)
            return FAILURE;
        System.arraycopy(computed, 0, tag, 0, tagLen);
        return OK;
    }

    /** Checks the tag that came with the data against the one the decrypted data gives. */
    @Implementation
    protected int nativeDecryptFinal(byte[] tag, int tagLen) {
        byte[] computed = tag();
        if (computed == null || tagLen > TAG_BYTES)
            return FAILURE;
        return MessageDigest.isEqual(Arrays.copyOf(computed, tagLen), Arrays.copyOf(tag, tagLen)) ? OK : FAILURE;
    }

    private byte[] tag() {
        try {
            byte[] rest = tagger.doFinal();
            return Arrays.copyOfRange(rest, rest.length - TAG_BYTES, rest.length);
        } catch (Exception e) {
            return null;
        }
    }

    @Implementation
    protected int nativeDestroy() {
        counter = null;
        tagger = null;
        return OK;
    }

    @Implementation
    protected int nativeGetCipherBlockSize() {
        return BLOCK_BYTES;
    }
}
