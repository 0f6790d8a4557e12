// Stands in for the enterprise security SDK's native cipher library (libcryptJni) behind
// com.nq.enterprise.sdk.SecLayers, as a Robolectric shadow of its native methods: AES-CBC (PKCS#5 padding, a random
// IV written before the cipher text) under a key derived from the passphrase with SHA-256, with javax.crypto.
package stubnative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(className = "com.nq.enterprise.sdk.SecLayers")
public class ShadowSecLayers {

    private static final Map<Integer, byte[]> SESSIONS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);
    private static final int IV_LENGTH = 16;

    /** The key of this object's last session, which the file calls use. */
    private byte[] key;

    @Implementation
    protected int initAesCBC(String pd) {
        try {
            key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(pd.getBytes("UTF-8")), 16);
        } catch (Exception e) {
            return -1;
        }
        int sn = NEXT.getAndIncrement();
        SESSIONS.put(sn, key);
        return sn;
    }

    @Implementation
    protected byte[] encryptAesCBC(byte[] data, int len, int sn) {
        return crypt(Cipher.ENCRYPT_MODE, SESSIONS.get(sn), Arrays.copyOf(data, len));
    }

    @Implementation
    protected byte[] decryptAesCBC(byte[] data, int len, int sn) {
        return crypt(Cipher.DECRYPT_MODE, SESSIONS.get(sn), Arrays.copyOf(data, len));
    }

    @Implementation
    protected void closeAesCBC(int sn) {
        SESSIONS.remove(sn);
    }

    /** As SecLayers calls it: (source, target), 0 when done, -1 when not. */
    @Implementation
    protected int encryptoFile(String source, String target) {
        return file(Cipher.ENCRYPT_MODE, source, target);
    }

    @Implementation
    protected int decryptoFile(String source, String target) {
        return file(Cipher.DECRYPT_MODE, source, target);
    }

    private int file(int mode, String source, String target) {
        try {
            byte[] result = crypt(mode, key, Files.readAllBytes(Paths.get(source)));
            if (result == null) {
                return -1;
            }
            Files.write(Paths.get(target), result);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }

    /** null without a session, or for cipher text that this key didn't make. */
    private static byte[] crypt(int mode, byte[] key, byte[] data) {
        if (key == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec spec = new SecretKeySpec(key, "AES");
            if (mode == Cipher.ENCRYPT_MODE) {
                byte[] iv = new byte[IV_LENGTH];
                new SecureRandom().nextBytes(iv);
                cipher.init(mode, spec, new IvParameterSpec(iv));
                byte[] body = cipher.doFinal(data);
                byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
                System.arraycopy(body, 0, out, IV_LENGTH, body.length);
                return out;
            }
            if (data.length < IV_LENGTH) {
                return null;
            }
            cipher.init(mode, spec, new IvParameterSpec(Arrays.copyOf(data, IV_LENGTH)));
            return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        } catch (Exception e) {
            return null;
        }
    }
}
