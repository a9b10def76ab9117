/*
 * Builds one expandable card for a Booklet: a row with the name, the username and an optional
 * initial-letter badge, plus a detail area with the username, the password and one row per extra
 * entry, each with a copy-to-clipboard button. Tapping the card flips the expanded flag and
 * switches the layout between the collapsed and expanded states. A long press opens an option
 * dialog: add and edit start other activities, and delete, once confirmed, removes the booklet
 * through BookletStore and broadcasts a refresh request. Sizes given in dp are turned into pixels
 * with the display density of the hosting activity.
 */
package cn.elrario.bambooslip.widget;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.elrario.bambooslip.AddItemActivity;
import cn.elrario.bambooslip.EditItemActivity;
import cn.elrario.bambooslip.R;
import cn.elrario.bambooslip.dialog.OptionDialog;
import cn.elrario.bambooslip.dialog.SureDialog;
import cn.elrario.bambooslip.data.Booklet;
import cn.elrario.bambooslip.data.BookletStore;
import cn.elrario.bambooslip.data.KeyValue;
import cn.elrario.bambooslip.fingerprint.PinyinInitials;

import java.util.Set;
import java.util.TreeMap;

public class ItemCardView extends LinearLayout {
    /**
     * Host activity, used for inflating views, reading the display density, reaching the clipboard
     * and showing dialogs; the instance dpToPx reads it, so it must be set before any size is
     * computed.
     */
    private Activity activity = null;
    //是否已展开
    private boolean expanded = false;

    public ItemCardView(final Activity activity, final Booklet booklet, boolean showSymbol) {
        super(activity);
        // Assigned before the first dpToPx call below, which would otherwise fail on a null
        // activity.
        this.activity = activity;
        // Inflating with this as the root attaches the card layout to this LinearLayout, so the
        // findViewById calls below search the inflated children.
        LayoutInflater.from(activity).inflate(R.layout.element_item_card, this);

        LinearLayout selectItem = findViewById(R.id.select_item);
        final LinearLayout itemSetVisible = findViewById(R.id.item_setvisible);
        final LinearLayout itemContent = findViewById(R.id.item_content);
        final TextView itemNameLabel = findViewById(R.id.item_name_label);
        final TextView itemUsernameLabel = findViewById(R.id.item_username_label);
        final TextView itemUsernameText = findViewById(R.id.item_username_text);
        final TextView itemPasswordText = findViewById(R.id.item_password_text);

        //设置首字母显示
        String symbol = PinyinInitials.initialOf(booklet.getName());
        FrameLayout symbolBackground = findViewById(R.id.symbolbackground);
        TextView itemSymbol = findViewById(R.id.symbol);
        // When showSymbol is false the badge keeps whatever the layout gives it; the search screen
        // passes true only for the first card of each result group.
        if (showSymbol) {
            setSymbolBackground(symbolBackground, symbol);
            itemSymbol.setText(symbol);
        }

        itemNameLabel.setText(booklet.getName());
        itemUsernameLabel.setText(booklet.getUsername());
        // The username is shown twice: in the collapsed-row label, which is hidden on expand, and
        // in the detail text that the username copy button reads.
        itemUsernameText.setText(booklet.getUsername());
        itemPasswordText.setText(booklet.getPassword());

        //复制按钮监听
        ImageButton copyUsernameBtn = findViewById(R.id.copy_username);
        ImageButton copyPasswordBtn = findViewById(R.id.copy_password);
        copyUsernameBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                // Copies the text the view shows at click time, not a value captured at
                // construction.
                ClipData clipData = ClipData.newPlainText("content", itemUsernameText.getText().toString());
                cmb.setPrimaryClip(clipData);
                Toast.makeText(activity, activity.getResources().getString(R.string.success_copy), Toast.LENGTH_LONG).show();
            }
        });
        copyPasswordBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("content", itemPasswordText.getText().toString());
                cmb.setPrimaryClip(clipData);
                Toast.makeText(activity, activity.getResources().getString(R.string.success_copy), Toast.LENGTH_LONG).show();
            }
        });

        ViewGroup.LayoutParams paramsLine = new ViewGroup.LayoutParams(dpToPx(300), dpToPx(1));//分割线
        ViewGroup.LayoutParams paramsIcon = new ViewGroup.LayoutParams(dpToPx(20), dpToPx(20));//小按钮
        // A null entries map adds no extra rows; a non-null TreeMap is walked in ascending key
        // order, so the rows appear sorted by their integer ids.
        if (booklet.getEntries() != null) {
            TreeMap<Integer, KeyValue> entries = booklet.getEntries();
            Set<Integer> keys = entries.keySet();
            for (Integer id : keys) {
                KeyValue entry = entries.get(id);
                String key = entry.getKey();
                final String value = entry.getValue();

                // Each row is a 95dp right-aligned key with 15dp right padding, a 185dp
                // left-aligned value and a 20dp copy button, followed by a 1dp-high, 300dp-wide
                // divider.
                TextView itemKeyText = new TextView(activity);
                itemKeyText.setTextSize(16);
                // A colon is appended, so a key "PIN" shows as "PIN:".
                itemKeyText.setText(key + ":");
                itemKeyText.setWidth(dpToPx(95));
                itemKeyText.setGravity(Gravity.RIGHT);
                itemKeyText.setPadding(0, 0, dpToPx(15), 0);

                final TextView itemValueText = new TextView(activity);
                itemValueText.setTextSize(16);
                itemValueText.setText(value);
                itemValueText.setWidth(dpToPx(185));
                itemValueText.setGravity(Gravity.LEFT);

                ImageButton itemCopyBtn = new ImageButton(activity);
                itemCopyBtn.setBackgroundResource(R.drawable.icon_copy);
                itemCopyBtn.setLayoutParams(paramsIcon);
                itemCopyBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
                        // Reads this row's own value view, captured as final for the listener, so
                        // each button copies only its own row.
                        ClipData clipData = ClipData.newPlainText("content", itemValueText.getText().toString());
                        cmb.setPrimaryClip(clipData);
                        Toast.makeText(activity, activity.getResources().getString(R.string.success_copy), Toast.LENGTH_LONG).show();
                    }
                });

                LinearLayout line = new LinearLayout(activity);
                line.setGravity(Gravity.CENTER_VERTICAL);
                line.addView(itemKeyText);
                line.addView(itemValueText);
                line.addView(itemCopyBtn);

                View viewLine = new View(activity);
                viewLine.setLayoutParams(paramsLine);
                viewLine.setBackgroundResource(R.color.select_item);

                itemContent.addView(line);
                itemContent.addView(viewLine);
            }
        }

        // The same layout params object is edited and reapplied on every toggle; the
        // setLayoutParams call is what makes the new width take effect.
        final MarginLayoutParams paramsNameLabel = (MarginLayoutParams) itemNameLabel.getLayoutParams();
        selectItem.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Expanding highlights the card, shows the detail area, widens the name label to
                // 300dp and hides the collapsed username. Collapsing reverses each step with a
                // 90dp label, and the flag is flipped last.
                if (!expanded) {
                    selectItem.setBackgroundResource(R.color.select_item);
                    itemSetVisible.setVisibility(View.VISIBLE);
                    paramsNameLabel.width = dpToPx(300);
                    itemNameLabel.setLayoutParams(paramsNameLabel);
                    itemUsernameLabel.setVisibility(View.GONE);
                    expanded = true;
                } else {
                    selectItem.setBackgroundResource(R.color.card);
                    itemSetVisible.setVisibility(View.GONE);
                    paramsNameLabel.width = dpToPx(90);
                    itemNameLabel.setLayoutParams(paramsNameLabel);
                    itemUsernameLabel.setVisibility(View.VISIBLE);
                    expanded = false;
                }
            }
        });
        //长按弹出选项
        selectItem.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                OptionDialog optionDialog = new OptionDialog();
                optionDialog.setListener(new OptionDialog.OptionListener() {
                    @Override
                    public void onAdd() {
                        Intent intent = new Intent(activity, AddItemActivity.class);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onEdit() {
                        Intent intent = new Intent(activity, EditItemActivity.class);
                        // The booklet goes into the intent as an extra under "editItem", so
                        // Booklet must be Serializable or Parcelable for this putExtra call to
                        // compile.
                        intent.putExtra("editItem", booklet);
                        activity.startActivity(intent);
                    }

                    @Override
                    public void onDelete() {
                        // Delete takes two steps: nothing is removed until the confirm dialog's
                        // onConfirm runs, and cancelling does nothing.
                        SureDialog sureDialog = new SureDialog();
                        sureDialog.setListener(new SureDialog.SureListener() {
                            @Override
                            public void onConfirm() {
                                // The broadcast is sent only after deleteBooklet returns; its
                                // action string is "action" and its "action" extra is set to
                                // "refresh".
                                BookletStore.deleteBooklet(booklet, activity);
                                Intent intent = new Intent("action");
                                intent.putExtra("action", "refresh");
                                activity.sendBroadcast(intent);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        sureDialog.show(activity.getFragmentManager(), "");
                    }
                });
                optionDialog.show(activity.getFragmentManager(), "");
                // Returning true consumes the long press, so the tap listener does not also toggle
                // the card.
                return true;
            }
        });
    }


    /**
     * Static form for callers without a card instance. Adding 0.5 before the cast rounds to the
     * nearest pixel, e.g. 95dp at density 1.5 gives 142.5 + 0.5 = 143.
     */
    public static int dpToPx(float dp, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Same rounding using the card's activity, e.g. 20dp at density 2.0 gives 40.5, which the cast
     * truncates to 40.
     */
    public int dpToPx(float dp) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    /**
     * Only the exact uppercase strings "A" to "Z" get a letter-specific drawable. Anything else,
     * such as "a", "AB", an empty string or null, falls through to the default radius drawable,
     * and calling equals on the literal keeps a null symbol from throwing.
     */
    public void setSymbolBackground(FrameLayout symbolBackground, String symbol) {
        if ("A".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_a);
        } else if ("B".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_b);
        } else if ("C".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_c);
        } else if ("D".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_d);
        } else if ("E".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_e);
        } else if ("F".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_f);
        } else if ("G".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_g);
        } else if ("H".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_h);
        } else if ("I".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_i);
        } else if ("J".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_j);
        } else if ("K".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_k);
        } else if ("L".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_l);
        } else if ("M".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_m);
        } else if ("N".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_n);
        } else if ("O".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_o);
        } else if ("P".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_p);
        } else if ("Q".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_q);
        } else if ("R".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_r);
        } else if ("S".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_s);
        } else if ("T".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_t);
        } else if ("U".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_u);
        } else if ("V".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_v);
        } else if ("W".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_w);
        } else if ("X".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_x);
        } else if ("Y".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_y);
        } else if ("Z".equals(symbol)) {
            symbolBackground.setBackgroundResource(R.drawable.radius_z);
        } else {
            symbolBackground.setBackgroundResource(R.drawable.radius);
        }
    }
}
