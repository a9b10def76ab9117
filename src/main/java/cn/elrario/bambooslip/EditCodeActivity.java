/*
 * Changes or removes the unlock code held in MainActivity.lockStore. The three code fields start
 * masked, and each has a checkbox that switches its own field between masked and plain text.
 * Confirm checks, in order, that the old code matches the stored one and that the new code equals
 * its confirmation. It then accepts an empty new code, which removes the lock and turns
 * fingerprint unlock off, or one of exactly 6 characters, which is saved. Any other outcome leaves
 * the screen open with a message.
 */
package cn.elrario.bambooslip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class EditCodeActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_edit_code);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final TextView messageText = findViewById(R.id.code_message_text);
        final EditText oldCodeText = findViewById(R.id.oldcode_text);
        final EditText newCodeText = findViewById(R.id.newcode_text);
        final EditText confirmCodeText = findViewById(R.id.confirm_text);
        // The fields are masked before any checkbox changes; each listener below swaps masking
        // only for its own field.
        oldCodeText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        newCodeText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmCodeText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        CheckBox oldCodeCheck = findViewById(R.id.oldcode_check);
        CheckBox newCodeCheck = findViewById(R.id.newcode_check);
        CheckBox confirmCodeCheck = findViewById(R.id.confirmcode_check);
        Button confirmButton = findViewById(R.id.code_confirm);
        findViewById(R.id.code_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Checked shows the text plainly through HideReturnsTransformationMethod; unchecked masks
        // it again.
        oldCodeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    oldCodeText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    oldCodeText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        newCodeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    newCodeText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    newCodeText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        confirmCodeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    confirmCodeText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    confirmCodeText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String oldCode = oldCodeText.getText().toString();
                String newCode = newCodeText.getText().toString();
                String confirmCode = confirmCodeText.getText().toString();
                String message;
                // The stored code is compared first, so a wrong old code stops here whatever the
                // new fields hold.
                if (MainActivity.lockStore.unlockCode.equals(oldCode)) {
                    if (newCode.equals(confirmCode)) {
                        // An empty new code removes the lock
                        if ("".equals(newCode)) {
                            MainActivity.lockStore.clearUnlockCode();
                            // Clearing the code also turns fingerprint unlock off, and only this
                            // branch sends the settings_refresh broadcast; a plain code change
                            // does not.
                            MainActivity.lockStore.setFingerprintEnabled(false);
                            message = getResources().getString(R.string.removecode);
                            Toast.makeText(EditCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                            sendBroadcast(new Intent("settings").putExtra("action", "settings_refresh"));
                            finish();
                            return;
                        } else if (newCode.length() == 6) {
                            MainActivity.lockStore.saveUnlockCode(newCode);
                            message = getResources().getString(R.string.successchangecode);
                            Toast.makeText(EditCodeActivity.this, message, Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        } else {
                            message = getResources().getString(R.string.codemustisnum);
                            messageText.setText(message);
                            return;
                        }
                    }
                    // Reached when the old code matched but the new code and its confirmation
                    // differ.
                    message = getResources().getString(R.string.nosamecode);
                    messageText.setText(message);
                    messageText.setTextColor(ContextCompat.getColor(EditCodeActivity.this, R.color.red));
                    return;
                }
                // Reached only when the old code does not match the stored one.
                message = getResources().getString(R.string.incorrectcode);
                messageText.setText(message);
                messageText.setTextColor(ContextCompat.getColor(EditCodeActivity.this, R.color.red));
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
