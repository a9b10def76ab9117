/*
 * Shows the about screen, whose getConnect button opens a ConnectionDialog, and closes when the
 * action bar's up arrow is pressed.
 */
package cn.elrario.bambooslip;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;

import cn.elrario.bambooslip.dialog.ConnectionDialog;

public class AboutInfoActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about_info);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.getConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ConnectionDialog().show(getFragmentManager(), "");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every menu item is reported as handled, but only the up arrow finishes the activity.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
