/*
 * Shows an untitled dialog with a transparent background and two buttons that swap the background
 * drawable of a single image view. No state is kept beyond that view. Each click overwrites the
 * previous image, and until the first click the image is whatever the layout sets.
 */
package cn.elrario.bambooslip.dialog;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import cn.elrario.bambooslip.R;

public class ConnectionDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_connection, container);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button firstConnection = rootView.findViewById(R.id.connection_one);
        Button secondConnection = rootView.findViewById(R.id.connection_two);
        // Final so that both anonymous listeners can capture it. Either button replaces the
        // other's image, so the last click decides what is shown.
        final ImageView qrImage = rootView.findViewById(R.id.twodimcode);

        firstConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrImage.setBackgroundResource(R.drawable.image_weixin);
            }
        });

        secondConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qrImage.setBackgroundResource(R.drawable.image_qq);
            }
        });

        return rootView;
    }

    private View rootView;
}
