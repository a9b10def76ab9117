/*
 * Routes fingerprint calls through one implementation chosen when the class loads. From API 23 up,
 * a_2 forwards to the static methods of b, which use FingerprintManager; below that, f reports no
 * hardware and no enrollment and ignores scan requests. Callers get an instance from the factory,
 * then check b() for hardware and a() for enrolled fingerprints, and start a scan with the
 * five-argument a(...). Crypto holders and callbacks are converted between this class's types and
 * b's on every call.
 */
package android.support.v4.d.a;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class a {
    /**
     * Shared by all instances and assigned only by the static block, once per class load.
     */
    static e a_4;
    private Context b_3;

    // Used below API 23, where no fingerprint hardware can be reached.
    private static class f implements e {
        @Override
        public void a(Context context, d cryptoObject, int i, android.support.v4.os.CancellationSignal cancellationSignal, b callback, Handler handler) {
        }

        public f() {
        }

        @Override
        public boolean b(Context context) {
            return false;
        }

        @Override
        public boolean a(Context context) {
            return false;
        }
    }

    private static class a_2 implements e {
        public a_2() {
        }

        /**
         * Checks Cipher, then Signature, then Mac, and wraps the first non-null one; a null
         * holder, or one with none of the three set, gives null.
         */
        static d a(android.support.v4.d.a.b.c cryptoObject) {
            d converted = null;
            if (cryptoObject == null) {
                return null;
            }
            if (cryptoObject.b() != null) {
                converted = new d(cryptoObject.b());
            } else if (cryptoObject.a() != null) {
                converted = new d(cryptoObject.a());
            } else if (cryptoObject.c() != null) {
                converted = new d(cryptoObject.c());
            }
            return converted;
        }

        /**
         * Forwards errors to a(int, CharSequence), help messages to b(int, CharSequence) and
         * failed attempts to a(); on success the result's holder is converted back and wrapped in
         * a c.
         */
        private static android.support.v4.d.a.b.a a(final b callback) {
            return new android.support.v4.d.a.b.a() {
                @Override
                public void a(int i, CharSequence charSequence) {
                    callback.a(i, charSequence);
                }

                @Override
                public void b(int i, CharSequence charSequence) {
                    callback.b(i, charSequence);
                }

                @Override
                public void a(android.support.v4.d.a.b.b_2 result) {
                    callback.a(new c(a_2.a(result.a())));
                }

                @Override
                public void a() {
                    callback.a();
                }
            };
        }

        /**
         * Uses the same Cipher, Signature, Mac order for the outgoing direction, with the same
         * null results.
         */
        private static android.support.v4.d.a.b.c a(d cryptoObject) {
            android.support.v4.d.a.b.c converted = null;
            if (cryptoObject == null) {
                return null;
            }
            if (cryptoObject.b() != null) {
                converted = new android.support.v4.d.a.b.c(cryptoObject.b());
            } else if (cryptoObject.a() != null) {
                converted = new android.support.v4.d.a.b.c(cryptoObject.a());
            } else if (cryptoObject.c() != null) {
                converted = new android.support.v4.d.a.b.c(cryptoObject.c());
            }
            return converted;
        }

        @Override
        public void a(Context context, d cryptoObject, int i, android.support.v4.os.CancellationSignal cancellationSignal, b callback, Handler handler) {
            // A null signal passes null through. Otherwise its getCancellationSignalObject() value
            // is handed on, and b casts it to CancellationSignal.
            android.support.v4.d.a.b.a(context, a(cryptoObject), i, cancellationSignal != null ? cancellationSignal.getCancellationSignalObject() : null, a(callback), handler);
        }

        @Override
        public boolean b(Context context) {
            return android.support.v4.d.a.b.b(context);
        }

        @Override
        public boolean a(Context context) {
            return android.support.v4.d.a.b.a(context);
        }
    }

    /**
     * Each constructor sets one field and nulls the other two, so at most one getter returns
     * non-null.
     */
    public static class d {
        private final Cipher b;
        private final Mac c;
        private final Signature a;

        public d(Signature signature) {
            this.a = signature;
            this.b = null;
            this.c = null;
        }

        public d(Cipher cipher) {
            this.b = cipher;
            this.a = null;
            this.c = null;
        }

        public d(Mac mac) {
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

    public static final class c {
        private d a;

        public c(d cryptoObject) {
            this.a = cryptoObject;
        }
    }

    private interface e {
        void a(Context context, d cryptoObject, int i, android.support.v4.os.CancellationSignal cancellationSignal, b callback, Handler handler);

        boolean a(Context context);

        boolean b(Context context);
    }

    /**
     * Defaults do nothing, so a subclass overrides only the events it needs; a(c) receives
     * success.
     */
    public static abstract class b {
        public void a() {
        }

        public void a(int i, CharSequence charSequence) {
        }

        public void a(c result) {
        }

        public void b(int i, CharSequence charSequence) {
        }
    }

    static {
        // FingerprintManager first exists in API 23, so older devices get the stub and never reach
        // b.
        if (Build.VERSION.SDK_INT >= 23) {
            a_4 = new a_2();
        } else {
            a_4 = new f();
        }
    }

    private a(Context context) {
        this.b_3 = context;
    }

    public static a a(Context context) {
        return new a(context);
    }

    /**
     * Here i becomes the flags argument of FingerprintManager.authenticate; below API 23 nothing
     * happens and no callback fires.
     */
    public void a(d cryptoObject, int i, android.support.v4.os.CancellationSignal cancellationSignal, b callback, Handler handler) {
        a_4.a(this.b_3, cryptoObject, i, cancellationSignal, callback, handler);
    }

    /**
     * Always false below API 23 or without the fingerprint feature.
     */
    public boolean b() {
        return a_4.b(this.b_3);
    }

    /**
     * True only with at least one enrolled fingerprint; always false below API 23.
     */
    public boolean a() {
        return a_4.a(this.b_3);
    }
}
