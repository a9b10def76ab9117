/*
 * Asks for a code to restore one backup file, whose name comes in through the argument bundle
 * filled by newInstance. On confirm it calls BackupManager.restoreBackup. On success it shows a
 * toast, sends a broadcast asking receivers to refresh, calls the target fragment's
 * onActivityResult and closes. Each of the three failure types turns the message red and shows its
 * own text, and the dialog stays open for another try.
 */
package cn.elrario.bambooslip.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.elrario.bambooslip.R;
import cn.elrario.bambooslip.exception.BookletFormatException;
import cn.elrario.bambooslip.exception.DecryptException;
import cn.elrario.bambooslip.exception.RecoveryException;
import cn.elrario.bambooslip.fingerprint.BackupManager;

public class RecoveryCodeDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_input_file_code, container);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        activity = getActivity();

        // Read from the arguments rather than a field, so the name survives the framework
        // recreating the fragment. It is stored under "filename" by newInstance.
        final String filename = getArguments().getString("filename");
        final TextView messageText = rootView.findViewById(R.id.recovery_code_message);
        final EditText codeText = rootView.findViewById(R.id.recovery_code_text);
        Button confirmButton = rootView.findViewById(R.id.recovery_confirm_button);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is passed exactly as typed, with no length check here, and
                // restoreBackup decides whether it is accepted.
                String code = codeText.getText().toString();
                try {
                    BackupManager.restoreBackup(activity, filename, code);

                    String message = activity.getResources().getString(R.string.successrecovery);
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    // The broadcast's action string is "action" with the extra action=refresh, so
                    // only receivers registered for that action string get it.
                    Intent intent = new Intent("action");
                    intent.putExtra("action", "refresh");
                    activity.sendBroadcast(intent);
                    // A target fragment must be set before this runs. FileListDialog sets itself
                    // as the target and dismisses when it gets this call, whatever the codes.
                    getTargetFragment().onActivityResult(0,0,null);
                    dismiss();

                } catch (RecoveryException e) {
                    // The colour is set in every catch because each failure path sets it again
                    // before writing its message.
                    messageText.setTextColor(ContextCompat.getColor(activity, R.color.red));
                    messageText.setText(R.string.failrecovery);
                } catch (DecryptException e) {
                    messageText.setTextColor(ContextCompat.getColor(activity, R.color.red));
                    messageText.setText(R.string.incorrectcode);
                } catch (BookletFormatException e) {
                    messageText.setTextColor(ContextCompat.getColor(activity, R.color.red));
                    messageText.setText(R.string.errordata);

                }
            }
        });

        return rootView;
    }

    /**
     * Stores filename in the arguments and uses the no-argument constructor, which the framework
     * also uses when it recreates the fragment.
     */
    public static RecoveryCodeDialog newInstance(String filename){

        RecoveryCodeDialog fragment = new RecoveryCodeDialog();
        Bundle args = new Bundle();

        args.putString("filename",filename);
        fragment.setArguments(args);

        return fragment;
    }

    private Activity activity;
    private View rootView;
}
