/*
 * Shows the settings list and opens a screen for each row. The unlock-code row changes its label
 * and target screen depending on whether MainActivity.lockStore holds a code. onCreate registers a
 * receiver for "settings" broadcasts, and the "settings_refresh" action re-runs refreshCodeItem,
 * so the row flips while this screen stays open. onDestroy unregisters that receiver.
 */
package cn.elrario.bambooslip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

/**
 * 设置页面：解锁密码，指纹解锁，备份与恢复，关于
 */
public class SettingsActivity extends AppCompatActivity {
    private TextView codeItem=null;

    //解锁密码选项打开的页面：未设置密码时为RegisterActivity，已设置时为EditCodeActivity
    private Class<?> codeActivity=null;

    BroadcastReceiver settingsReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //设置或取消解锁密码后切换密码选项
            if ("settings_refresh".equals(intent.getStringExtra("action"))){
                refreshCodeItem();
            }
        }
    };

    /**
     * A null unlockCode means no code is stored. In that case the row offers to set one; otherwise
     * it offers to edit it. codeItem must already be assigned, which onCreate does before the
     * first call.
     */
    private void refreshCodeItem(){
        if (MainActivity.lockStore.unlockCode==null){
            codeItem.setText(R.string.setcode);
            codeActivity=RegisterActivity.class;
        }
        else {
            codeItem.setText(R.string.editcode);
            codeActivity=EditCodeActivity.class;
        }
    }

    //点击选项打开对应页面
    private void openOnClick(int itemId, final Class<?> activityClass){
        findViewById(itemId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingsActivity.this, activityClass));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);//设置layout文件
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置返回按钮
        // Because a broadcast permission is passed, only senders holding the app's BROADCAST
        // permission reach this receiver.
        registerReceiver(settingsReceiver,new IntentFilter("settings"),Manifest.permission.BROADCAST,null);

        codeItem=findViewById(R.id.settings_code);
        refreshCodeItem();
        codeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // codeActivity is read when the row is clicked, not when the listener is set, so
                // after a refresh the same listener opens the other screen.
                startActivity(new Intent(SettingsActivity.this, codeActivity));
            }
        });
        openOnClick(R.id.settings_fingerprint,FingerPrintActivity.class);
        openOnClick(R.id.settings_backup,BackupRecoveryActivity.class);
        openOnClick(R.id.settings_about,AboutInfoActivity.class);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            finish();
        }
        // Returns true for every item, so every menu selection is consumed here, but only the home
        // arrow finishes the screen.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; the receiver would otherwise outlive
        // the activity.
        unregisterReceiver(settingsReceiver);
    }
}
