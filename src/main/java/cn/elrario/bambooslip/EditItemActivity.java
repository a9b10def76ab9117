/*
 * Edits an existing booklet passed in the intent extras under "editItem", reusing the add-item
 * layout. Its detail entries become name/value EditText rows in ascending key order and are
 * recorded in detailRows, so rows added later with addDetailRow follow them. Confirm writes the
 * form back into the same Booklet object and renumbers its detail entries. It then hands the
 * booklet to BookletStore.updateBooklet and broadcasts action=refresh under the "action" action
 * before finishing.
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

public class EditItemActivity extends AppCompatActivity {
    /**
     * Holds loaded and added rows alike, in screen order; each map holds the "name" and "value"
     * fields.
     */
    ArrayList<TreeMap<String, EditText>> detailRows = new ArrayList<>();
    /**
     * Holds the booklet read from the intent; confirm changes this object in place and passes it
     * to the store.
     */
    Booklet item = null;

    private void addDetailRow() {
        // A new row is allowed only when there are no rows yet or the last row's value is
        // non-empty, and that last row may be one loaded from the booklet.
        if (detailRows.isEmpty() || !"".equals(detailRows.get(detailRows.size() - 1).get("value").getText().toString())) {
            LinearLayout detailLayout = findViewById(R.id.detail_linear);
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            rowLayout.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams nameParams = new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams valueParams = new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT);
            TreeMap<String, EditText> row = new TreeMap<>();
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
            return;
        }
        // The refusal uses a hard-coded message instead of a string resource.
        Toast.makeText(this, "请先填完", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_add_item);
        // Requires a Booklet under "editItem"; the lines below read its fields at once.
        item = (Booklet) getIntent().getExtras().getSerializable("editItem");
        ((EditText) findViewById(R.id.name_text)).setText(item.getName());
        ((EditText) findViewById(R.id.username_text)).setText(item.getUsername());
        ((EditText) findViewById(R.id.password_text)).setText(item.getPassword());
        TreeMap<Integer, KeyValue> entries = item.getEntries();
        // A booklet without entries shows no detail rows; the two width objects are shared by
        // every loaded row and use the same sizes as rows added later.
        if (entries != null) {
            LinearLayout detailLayout = findViewById(R.id.detail_linear);
            ViewGroup.LayoutParams nameParams = new ViewGroup.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams valueParams = new ViewGroup.LayoutParams(600, ViewGroup.LayoutParams.WRAP_CONTENT);
            // TreeMap keys iterate in ascending order, so entry 0 becomes the top row.
            for (Integer num : entries.keySet()) {
                KeyValue keyValue = entries.get(num);
                String key = keyValue.getKey();
                String value = keyValue.getValue();
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER);
                TreeMap<String, EditText> row = new TreeMap<>();
                EditText editText = new EditText(this);
                editText.setTextSize(16.0f);
                editText.setText(key);
                editText.setSingleLine(true);
                editText.setLayoutParams(nameParams);
                row.put("name", editText);
                editText = new EditText(this);
                editText.setTextSize(16.0f);
                editText.setText(value);
                editText.setSingleLine(true);
                editText.setLayoutParams(valueParams);
                row.put("value", editText);
                detailRows.add(row);
                rowLayout.addView(row.get("name"));
                rowLayout.addView(row.get("value"));
                detailLayout.addView(rowLayout);
            }
        }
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
                TreeMap<Integer, KeyValue> entries = item.getEntries();
                // Only the name is required here, so username and password may be saved empty,
                // unlike when adding.
                if ("".equals(name)) {
                    Toast.makeText(EditItemActivity.this, "请先填写完", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The item's own entries map is emptied and refilled, so keys restart at 0 and
                // follow the current rows; e.g. stored keys 0,1,2 with the middle row blanked
                // become 0,1.
                entries.clear();
                if (!detailRows.isEmpty()) {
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
                // The fields are set before updateBooklet, which receives this same object.
                item.setName(name);
                item.setUsername(username);
                item.setPassword(password);
                item.setEntries(entries);
                BookletStore.updateBooklet(item, EditItemActivity.this);
                Intent intent = new Intent("action");
                intent.putExtra("action", "refresh");
                sendBroadcast(intent);
                finish();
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
