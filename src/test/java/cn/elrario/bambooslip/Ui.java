/*
 * Helpers for Robolectric tests that drive the app's screens through the same views and menu a
 * user touches, then read back text, toasts and item cards. Methods that act on the UI (menu, tap)
 * call idle afterwards, so work those actions post to the main looper has run before a test reads
 * results. The View-based helpers take any root view, so they work the same on an activity's root
 * or the latest dialog.
 */
package cn.elrario.bambooslip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.elrario.bambooslip.widget.ItemCardView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Moves through the app as a user does: the screens a screen starts, taps, typing and dialogs. */
final class Ui {
    private Ui() {
    }

    static MainActivity startMain() {
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // before a test touches them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs every task already queued on the main looper, such as work posted by click or menu
        // handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen that {@code from} started last, with the Intent it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails the test when the started screen is not of the expected class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void menu(MainActivity main, int itemId) {
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    static View dialog() {
        // Returns the decor view so that type, tap and text can look up the dialog's fields by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static List<ItemCardView> cards(Activity activity, int listId) {
        List<ItemCardView> cards = new ArrayList<>();
        ViewGroup list = activity.findViewById(listId);
        // Only direct children of the list are checked, and any child that is not an ItemCardView
        // is skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof ItemCardView) {
                cards.add((ItemCardView) list.getChildAt(i));
            }
        }
        return cards;
    }
}
