/*
 * Offers backup and recovery of stored booklets. Backup opens a BackupCodeDialog only when
 * BookletStore returns at least one booklet, and otherwise shows a red notice in br_message;
 * recovery always opens a FileListDialog.
 */
package cn.elrario.bambooslip;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.elrario.bambooslip.data.BookletStore;
import cn.elrario.bambooslip.dialog.BackupCodeDialog;
import cn.elrario.bambooslip.dialog.FileListDialog;

public class BackupRecoveryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_backup_recovery);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Captured once and reused by the backup handler for its empty-store notice.
        final TextView messageText = findViewById(R.id.br_message);
        findViewById(R.id.backup_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All booklets are loaded only to test for emptiness; nothing from the list is
                // handed to the dialog.
                if (BookletStore.loadBooklets(BackupRecoveryActivity.this).isEmpty()) {
                    messageText.setTextColor(ContextCompat.getColor(BackupRecoveryActivity.this, R.color.red));
                    messageText.setText(getResources().getString(R.string.noitems));
                    return;
                }
                new BackupCodeDialog().show(getFragmentManager(), "");
            }
        });
        findViewById(R.id.recovery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new FileListDialog().show(getFragmentManager(), "");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item is reported as handled; only the up arrow closes the screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
