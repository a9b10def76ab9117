/*
 * Builds a new booklet from a form holding fixed name, username and password fields plus any
 * number of name/value detail rows added at run time. Each detail row is a pair of EditTexts kept
 * in detailRows under the keys "name" and "value", and confirm reads them back in the order they
 * were added. The booklet goes to BookletStore, then a broadcast with action "action" and extra
 * action=refresh is sent before the activity finishes.
 */
package cn.elrario.bambooslip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.TreeMap;

import cn.elrario.bambooslip.data.Booklet;
import cn.elrario.bambooslip.data.BookletStore;
import cn.elrario.bambooslip.data.KeyValue;

public class AddItemActivity extends AppCompatActivity {
    /**
     * Holds one map per added row, in screen order; only the "name" and "value" keys are ever put.
     */
    ArrayList<TreeMap<String, EditText>> detailRows = new ArrayList<>();

    private void addDetailRow() {
        // A new row is refused while the last row's value is empty; its name is not checked, so a
        // row with name "pin" and an empty value blocks adding, while one with an empty name and
        // value "1234" does not.
        if (!detailRows.isEmpty() && "".equals(detailRows.get(detailRows.size() - 1).get("value").getText().toString())) {
            Toast.makeText(this, getResources().getString(R.string.mustfill), Toast.LENGTH_SHORT).show();
            return;
        }
        TreeMap<String, EditText> row = new TreeMap<>();
        LinearLayout detailLayout = findViewById(R.id.detail_linear);
        LinearLayout rowLayout = new LinearLayout(this);
        // The name and value fields are 250 and 600 pixels wide.
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);
        rowLayout.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams nameParams = new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams valueParams = new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT);
        EditText editText = new EditText(this);
        editText.setTextSize(16.0f);
        editText.setText("");
        editText.setSingleLine(true);
        editText.setLayoutParams(nameParams);
        row.put("name", editText);
        editText = new EditText(this);
        editText.setTextSize(16.0f);
        editText.setText("");
        editText.setSingleLine(true);
        editText.setLayoutParams(valueParams);
        row.put("value", editText);
        rowLayout.addView(row.get("name"));
        rowLayout.addView(row.get("value"));
        detailRows.add(row);
        detailLayout.addView(rowLayout);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_item);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.add_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addDetailRow();
            }
        });
        findViewById(R.id.add_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = ((EditText) findViewById(R.id.name_text)).getText().toString();
                String username = ((EditText) findViewById(R.id.username_text)).getText().toString();
                String password = ((EditText) findViewById(R.id.password_text)).getText().toString();
                TreeMap<Integer, KeyValue> entries = new TreeMap<>();
                // All three fixed fields must be non-empty, or nothing is saved and the form stays
                // open.
                if ("".equals(name) || "".equals(username) || "".equals(password)) {
                    Toast.makeText(AddItemActivity.this, getResources().getString(R.string.mustfill), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!detailRows.isEmpty()) {
                    // Here i counts only kept rows, so keys stay consecutive from 0; e.g. rows
                    // (a,1), blank, (b,"") give {0:(a,1), 1:(b,"")}.
                    int i = 0;
                    for (TreeMap<String, EditText> row : detailRows) {
                        String key = row.get("name").getText().toString();
                        String value = row.get("value").getText().toString();
                        // Rows left completely blank are skipped
                        if (!("".equals(value) && "".equals(key))) {
                            KeyValue keyValue = new KeyValue(key, value);
                            entries.put(i, keyValue);
                            i++;
                        }
                    }
                }
                BookletStore.saveBooklet(new Booklet(name, username, password, entries), AddItemActivity.this);
                // The refresh broadcast goes out only after saveBooklet has returned.
                Intent intent = new Intent("action");
                intent.putExtra("action", "refresh");
                sendBroadcast(intent);
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Every item counts as handled; only the up arrow closes the screen.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
