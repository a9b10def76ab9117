/*
 * Shows an untitled dialog with a transparent window background that asks for a code and, on
 * confirm, exports a backup with it through BackupManager. Input goes to the exporter only when it
 * is exactly six characters long. Each export failure is reported in the message view and leaves
 * the dialog open for another try, while success shows a toast and closes it.
 */
package cn.elrario.bambooslip.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.elrario.bambooslip.R;
import cn.elrario.bambooslip.exception.EmptyBookletException;
import cn.elrario.bambooslip.exception.PermissionException;
import cn.elrario.bambooslip.fingerprint.BackupManager;

public class BackupCodeDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Window features must be requested before the dialog's content is set, so this call comes
        // before the layout is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_set_file_code, container);

        // Replaces the default window background with a transparent one, so that only the inflated
        // layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // Kept so the click handler has a Context for BackupManager and Toast.
        activity = getActivity();

        final TextView messageText = rootView.findViewById(R.id.backup_code_message);
        final EditText codeText = rootView.findViewById(R.id.backup_code_text);
        Button confirmButton = rootView.findViewById(R.id.backup_confirm_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String code = codeText.getText().toString();
                // Only the length is checked. "123456" passes, while "12345" or an empty field
                // goes to the else branch and shows the format message without calling the
                // exporter.
                if (code.length() == 6) {
                    try {
                        // If exportBackup throws PermissionException or EmptyBookletException, the
                        // success lines and dismiss below are skipped.
                        BackupManager.exportBackup(activity, code);
                        messageText.setText(getResources().getString(R.string.backup_success));
                        Toast.makeText(activity, getResources().getString(R.string.backup_success), Toast.LENGTH_SHORT).show();
                        dismiss();
                    } catch (PermissionException e) {
                        messageText.setText(R.string.nowrper);
                    } catch (EmptyBookletException e) {
                        messageText.setText(getResources().getString(R.string.noitems));
                    }
                } else {
                    messageText.setText(getResources().getString(R.string.codemustisnum));
                }
            }
        });

        return rootView;
    }

    private Activity activity;
    private View rootView;
}
