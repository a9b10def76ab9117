/*
 * Wraps FingerprintManager behind static calls that take this class's own crypto holder c and
 * callback a, so callers never handle the platform types. Each entry point first looks up the
 * manager through c(Context); when that yields null, authenticate does nothing and both checks
 * return false. On the way in, c becomes a platform CryptoObject and a becomes an
 * AuthenticationCallback; on success the platform result is converted back and delivered inside a
 * b_2.
 */
package android.support.v4.d.a;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class b {
    /**
     * Defaults do nothing; a(int, CharSequence) receives errors, b(int, CharSequence) help
     * messages, a() failed attempts and a(b_2) success.
     */
    public static abstract class a {
        public void a(int i, CharSequence charSequence) {
        }

        public void b(int i, CharSequence charSequence) {
        }

        public void a(b_2 result) {
        }

        public void a() {
        }
    }

    public static final class b_2 {
        private c a;

        public b_2(c cryptoObject) {
            this.a = cryptoObject;
        }

        public c a() {
            return this.a;
        }
    }

    /**
     * Carries a single Signature, Cipher or Mac; each constructor nulls the other two fields.
     */
    public static class c {
        private final Cipher b;
        private final Mac c;
        private final Signature a;

        public c(Signature signature) {
            this.a = signature;
            this.b = null;
            this.c = null;
        }

        public c(Cipher cipher) {
            this.b = cipher;
            this.a = null;
            this.c = null;
        }

        public c(Mac mac) {
            this.c = mac;
            this.b = null;
            this.a = null;
        }

        public Signature a() {
            return this.a;
        }

        public Cipher b() {
            return this.b;
        }

        public Mac c() {
            return this.c;
        }
    }

    // Null when the device has no fingerprint feature.
    private static FingerprintManager c(Context context) {
        if (!context.getPackageManager().hasSystemFeature("android.hardware.fingerprint")) {
            return null;
        }
        return context.getSystemService(FingerprintManager.class);
    }

    /**
     * Checks Cipher, then Signature, then Mac, and wraps the first one set; a null CryptoObject,
     * or one holding none of the three, yields null.
     */
    private static c b(android.hardware.fingerprint.FingerprintManager.CryptoObject cryptoObject) {
        c converted = null;
        if (cryptoObject == null) {
            return null;
        }
        if (cryptoObject.getCipher() != null) {
            converted = new c(cryptoObject.getCipher());
        } else if (cryptoObject.getSignature() != null) {
            converted = new c(cryptoObject.getSignature());
        } else if (cryptoObject.getMac() != null) {
            converted = new c(cryptoObject.getMac());
        }
        return converted;
    }

    /**
     * Uses the same order going out, so a c holding a Cipher becomes a CryptoObject built from
     * that Cipher; null in gives null out.
     */
    private static android.hardware.fingerprint.FingerprintManager.CryptoObject a(c cryptoObject) {
        android.hardware.fingerprint.FingerprintManager.CryptoObject converted = null;
        if (cryptoObject == null) {
            return null;
        }
        if (cryptoObject.b() != null) {
            converted = new android.hardware.fingerprint.FingerprintManager.CryptoObject(cryptoObject.b());
        } else if (cryptoObject.a() != null) {
            converted = new android.hardware.fingerprint.FingerprintManager.CryptoObject(cryptoObject.a());
        } else if (cryptoObject.c() != null) {
            converted = new android.hardware.fingerprint.FingerprintManager.CryptoObject(cryptoObject.c());
        }
        return converted;
    }

    private static FingerprintManager.AuthenticationCallback a(final a callback) {
        return new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int i, CharSequence charSequence) {
                callback.a(i, charSequence);
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
                // When the scan ran without a crypto object, getCryptoObject() is null and the b_2
                // then carries null.
                callback.a(new b_2(b.b(authenticationResult.getCryptoObject())));
            }

            @Override
            public void onAuthenticationFailed() {
                callback.a();
            }

            @Override
            public void onAuthenticationHelp(int i, CharSequence charSequence) {
                callback.b(i, charSequence);
            }
        };
    }

    /**
     * The signal arrives as Object and is cast here, so anything other than an
     * android.os.CancellationSignal or null throws ClassCastException; i is passed as the flags
     * argument. Lint's missing-permission check is suppressed on all three manager calls.
     */
    @SuppressLint({"MissingPermission"})
    static void a(Context context, c cryptoObject, int i, Object cancellationSignal, a callback, Handler handler) {
        FingerprintManager manager = c(context);
        if (manager != null) {
            manager.authenticate(a(cryptoObject), (CancellationSignal) cancellationSignal, i, a(callback), handler);
        }
    }

    @SuppressLint({"MissingPermission"})
    static boolean b(Context context) {
        FingerprintManager manager = c(context);
        return manager != null && manager.isHardwareDetected();
    }

    @SuppressLint({"MissingPermission"})
    static boolean a(Context context) {
        FingerprintManager manager = c(context);
        return manager != null && manager.hasEnrolledFingerprints();
    }
}
