package cn.elrario.bambooslip.fingerprint;

import android.content.Intent;

import cn.elrario.bambooslip.LoginActivity;

public class FingerprintAuthTask implements Runnable {

    private LoginActivity activity = null;

    public FingerprintAuthTask(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        android.support.v4.d.a.a.a(activity).a(null, 0, null, new android.support.v4.d.a.a.b() {
            @Override
            public void a() {
                activity.getMessageText().setText("指纹验证失败");
            }

            @Override
            public void a(int errorCode, CharSequence errString) {
                activity.getMessageText().setText("指纹锁定 请输入密码");
            }

            @Override
            public void a(android.support.v4.d.a.a.c result) {
                activity.getMessageText().setText("指纹验证成功");

                Intent intent = new Intent("action");
                intent.putExtra("action", "initMain");
                activity.sendBroadcast(intent);
                activity.finish();
            }
        }, null);
    }
}
