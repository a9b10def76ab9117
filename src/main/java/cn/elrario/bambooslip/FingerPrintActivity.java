/*
 * Settings screen with one switch that turns fingerprint unlock on or off in the shared
 * UnlockCodeStore taken from MainActivity. Turning it off is stored at once. Turning it on is kept
 * only when the device has fingerprint hardware, has enrolled fingerprints and already has an
 * unlock code; otherwise the switch is flipped back and the reason is shown in the text view. The
 * Up button just finishes the activity.
 */
package cn.elrario.bambooslip;

import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import cn.elrario.bambooslip.fingerprint.UnlockCodeStore;

/**
 * 管理指纹锁的页面，可以开启或者取消未被的指纹锁设置
 */
public class FingerPrintActivity extends AppCompatActivity {
    private UnlockCodeStore lockStore=null;
    public FingerprintManagerCompat fingerprintHelper=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_print);//设置layout文件
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置返回按钮

        // Reuses the static store that MainActivity assigns in its onCreate, so this screen
        // depends on MainActivity having been created first; the switch starts from that store's
        // saved flag.
        lockStore=MainActivity.lockStore;
        final Switch fingerprintSwitch=findViewById(R.id.fingerprintlock);
        fingerprintSwitch.setChecked(lockStore.isFingerprintEnabled());
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Disabling is stored before any device check. When a failed check below calls
                // setChecked(false), this listener runs again with false, and this line records
                // the disabled state.
                if (!isChecked) lockStore.setFingerprintEnabled(false);//关闭无需检查设备，直接写入设置
                fingerprintHelper=FingerprintManagerCompat.from(FingerPrintActivity.this);
                if (fingerprintHelper.isHardwareDetected()){//判断是否存在指纹设备
                    if (fingerprintHelper.hasEnrolledFingerprints()){//判断是否有注册的指纹
                        // Both branches store isChecked, so passing all three checks persists
                        // whatever position the switch now has.
                        if (lockStore.unlockCode!=null){//判断是否设置了解锁密码
                            if (isChecked){//是否打开了指纹解锁选项
                                lockStore.setFingerprintEnabled(isChecked);//写入设置
                            }
                            else {
                                lockStore.setFingerprintEnabled(isChecked);
                            }
                        }
                        else {
                            TextView textView=findViewById(R.id.fingerprinttext);
                            textView.setText("请先设置解锁密码");
                            fingerprintSwitch.setChecked(false);
                        }
                    }
                    else {
                        TextView textView=findViewById(R.id.fingerprinttext);
                        textView.setText("本机尚未录入指纹");
                        fingerprintSwitch.setChecked(false);
                    }
                }
                else {
                    TextView textView=findViewById(R.id.fingerprinttext);
                    textView.setText("本机不支持指纹验证");
                    fingerprintSwitch.setChecked(false);
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            //手动设置返回按钮事件，使其可以返回MainActivity
            case android.R.id.home:
                finish();
        }

        return true;
    }
}
