package security;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature (SHA1withRSA over its JSON) with the app's store public key.
 */
public final class SignatureVerifier {

    /**
     * The app's public key is not part of this code, so no signature verifies: an empty key fails
     * to load and verify throws.
     */
    private static final String PUBLIC_KEY = "";

    /**
     * Returns false for a signature that does not match. A key or signature that cannot be decoded
     * or used throws IOException instead, so callers must count that as unverified too.
     */
    public static boolean verify(String signedData, String signature) throws IOException {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers these exact UTF-8 bytes, so JSON that has been re-serialised in
            // any way will not verify.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IOException("signature could not be verified", e);
        }
    }
}
