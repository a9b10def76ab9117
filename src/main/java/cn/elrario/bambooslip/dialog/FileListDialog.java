/*
 * Lists backup file names from BackupManager as rows built in code. Clicking a row opens a
 * RecoveryCodeDialog for that file, and a long press on a row's icon deletes the file.
 * onCreateView finds the container and the empty-state text, then calls refreshFileList to fill
 * the container. The recovery dialog gets this fragment as its target, and its callback reaches
 * onActivityResult here, which closes this list as well. All sizes are dp constants converted to
 * pixels with ItemCardView.dpToPx.
 */
package cn.elrario.bambooslip.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elrario.bambooslip.R;
import cn.elrario.bambooslip.widget.ItemCardView;
import cn.elrario.bambooslip.fingerprint.BackupManager;

import java.util.ArrayList;

public class FileListDialog extends DialogFragment{


    /**
     * 初始化文件列表
     */
    public void refreshFileList(){
        // When the list is empty this returns at once and leaves whatever the container already
        // holds. Otherwise it clears every child first, so a repeated call does not add rows
        // twice.
        final ArrayList<String> fileList = BackupManager.listBackups(activity);
        if (fileList.isEmpty()) return;
        else linearLayout.removeAllViews();
        for(final String filename: fileList){
            final LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);

            // A blank view that indents the row content, 14 dp wide and 30 dp tall with the
            // constants below.
            View spacer = new View(activity);
            spacer.setLayoutParams(new ViewGroup.LayoutParams(ItemCardView.dpToPx(LEFT_MARGIN,activity),
                    ItemCardView.dpToPx(CONTENT_HEIGHT,activity)));

            ImageView imageView = new ImageView(activity);
            imageView.setBackgroundResource(R.drawable.fileicon);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ItemCardView.dpToPx(CONTENT_HEIGHT,activity),
                    ItemCardView.dpToPx(CONTENT_HEIGHT,activity)));
            imageView.setPadding(ItemCardView.dpToPx(LEFT_MARGIN,activity),0,0,0);

            TextView nameText = new TextView(activity);
            nameText.setText(filename);
            nameText.setPadding(ItemCardView.dpToPx(15,activity),0,0,0);
            // Row content adds up to 14 + 30 + 218 = 262 dp, which fits inside ROW_WIDTH of 276
            // dp. Single-line mode keeps long names on one line.
            nameText.setLayoutParams(new ViewGroup.LayoutParams(ItemCardView.dpToPx(218,activity),
                    ItemCardView.dpToPx(CONTENT_HEIGHT,activity)));
            nameText.setGravity(Gravity.CENTER_VERTICAL);
            nameText.setSingleLine(true);

            row.addView(spacer);
            row.addView(imageView);
            row.addView(nameText);

            // LinearLayout.LayoutParams is used because the row's parent is a LinearLayout. The
            // row is 41 dp tall and the 30 dp content is centred vertically in it.
            row.setLayoutParams(new LinearLayout.LayoutParams(ItemCardView.dpToPx(ROW_WIDTH,activity),
                    ItemCardView.dpToPx(ROW_HEIGHT,activity)));
            row.setBackgroundResource(R.drawable.settings_item_selector);

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // filename is a final per-iteration variable, so each row opens the dialog for
                    // its own file.
                    RecoveryCodeDialog recoveryCodeDialog = RecoveryCodeDialog.newInstance(filename);
                    // Setting the target lets RecoveryCodeDialog call onActivityResult below after
                    // a successful restore.
                    recoveryCodeDialog.setTargetFragment(FileListDialog.this,0);
                    recoveryCodeDialog.show(activity.getFragmentManager(),"");
                }
            });

            linearLayout.addView(row);

            // The divider is created before the long-click listener so that the listener can
            // remove this row's own divider.
            final View divider = new View(activity);
            divider.setLayoutParams(new ViewGroup.LayoutParams(ItemCardView.dpToPx(DIVIDER_WIDTH,activity),
                    ItemCardView.dpToPx(DIVIDER_HEIGHT,activity)));
            divider.setBackgroundResource(R.color.line);

            // The listener is on the icon, not the row. A long press deletes the file, removes
            // this row and its divider, and returns true to consume the event.
            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //当前列表删除当前选项
                    BackupManager.deleteBackup(filename);
                    linearLayout.removeView(row);
                    linearLayout.removeView(divider);
                    //是否添加提示性文字
                    if(BackupManager.listBackups(activity).isEmpty()){
                        linearLayout.addView(noFilesText);
                    }
                    return true;
                }
            });

            linearLayout.addView(divider);
        }
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // Any result from a child fragment closes this list, whatever its codes or data.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        rootView = inflater.inflate(R.layout.dialog_file_list, container);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        activity = getActivity();

        linearLayout = rootView.findViewById(R.id.filelist_linear);
        noFilesText = rootView.findViewById(R.id.nofilestext);

        refreshFileList();

        return rootView;
    }

    /**
     * Sizes in dp. Each use converts them to pixels with dpToPx.
     */
    private static final int ROW_WIDTH = 276;
    private static final int CONTENT_HEIGHT = 30;
    private static final int LEFT_MARGIN = 14;
    private static final int ROW_HEIGHT = 41;
    private static final int DIVIDER_HEIGHT = 1;
    private static final int DIVIDER_WIDTH = 270;

    private Activity activity;
    private View rootView;
    /**
     * Set in onCreateView, which must run before refreshFileList, because refreshFileList and the
     * delete handler use both fields.
     */
    LinearLayout linearLayout;
    TextView noFilesText;
}
