/*
 * Offers three menu items in an untitled dialog with a transparent background. Each tap is
 * forwarded to an OptionListener set by the caller, and then the dialog closes. The listener is
 * optional, so with none set a tap only dismisses. bindItems needs rootView, so onCreateView runs
 * it after inflation.
 */
package cn.elrario.bambooslip.dialog;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import cn.elrario.bambooslip.R;

public class OptionDialog extends DialogFragment {

    public interface OptionListener {
        void onAdd();
        void onEdit();
        void onDelete();
    }

    /**
     * Not kept in the arguments, so a fragment recreated by the framework has it null until
     * setListener is called again.
     */
    private OptionListener listener;
    private View rootView;

    /**
     * Looks up the three items inside rootView, so it must run after inflation.
     */
    private void bindItems(){
        LinearLayout additem = rootView.findViewById(R.id.dialog_additem);
        LinearLayout edititem = rootView.findViewById(R.id.dialog_edititem);
        LinearLayout deleteitem = rootView.findViewById(R.id.dialog_deleteitem);

        additem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onAdd();
                }
                // dismiss runs after the callback, so the listener runs while the dialog is still
                // showing.
                dismiss();
            }
        });

        edititem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onEdit();
                }
                dismiss();
            }
        });

        deleteitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onDelete();
                }
                dismiss();
            }
        });
    }

    /**
     * Can be called before or after show, because the click handlers read the field when the tap
     * happens.
     */
    public void setListener(OptionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_option, container);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        bindItems();

        return rootView;
    }
}
