/*
 * Shows a confirm-or-cancel dialog with no title and a transparent background. The choice goes to
 * an optional SureListener, and the dialog closes either way. The two buttons differ only in which
 * callback they call.
 */
package cn.elrario.bambooslip.dialog;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.elrario.bambooslip.R;

public class SureDialog extends DialogFragment {

    public interface SureListener {
        void onConfirm();
        void onCancel();
    }
    /**
     * Not saved with the fragment. It must be set through setListener before a tap for any
     * callback to run; while it is null, taps only dismiss.
     */
    private SureListener listener;
    private View rootView;

    /**
     * Looks up both buttons inside rootView, so onCreateView must inflate the layout before
     * calling this.
     */
    private void bindButtons(){
        TextView confirm = rootView.findViewById(R.id.tv_sure);
        TextView cancel = rootView.findViewById(R.id.tv_cancel);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onConfirm();
                }
                // dismiss comes after the callback, so the listener runs before the dialog starts
                // closing.
                dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    public void setListener(SureListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_make_sure, container);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        bindButtons();

        return rootView;
    }
}
