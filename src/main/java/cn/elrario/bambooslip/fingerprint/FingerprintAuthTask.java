/*
 * Runs one fingerprint scan on behalf of a login activity and shows each outcome in that
 * activity's message text. On success it broadcasts an "initMain" request and closes the activity.
 */
package cn.elrario.bambooslip.fingerprint;

import android.content.Intent;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import cn.elrario.bambooslip.LoginActivity;

public class FingerprintAuthTask implements Runnable {

    private LoginActivity activity = null;

    public FingerprintAuthTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // No crypto object and no cancellation signal are passed, so success rests on the sensor
        // match alone and this task has no way to stop the scan.
        FingerprintManagerCompat.from(activity).authenticate(null, 0, null, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationFailed() {
                activity.getMessageText().setText("指纹验证失败");
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Every error code, not only lockout, shows the same fall-back-to-password text.
                activity.getMessageText().setText("指纹锁定 请输入密码");
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                activity.getMessageText().setText("指纹验证成功");

                // A receiver must register for the action string "action" and read the extra of
                // the same key to react.
                Intent intent = new Intent("action");
                intent.putExtra("action", "initMain");
                activity.sendBroadcast(intent);
                activity.finish();
            }
        }, null);
    }
}
