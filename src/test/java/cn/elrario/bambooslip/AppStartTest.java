/*
 * Uses Robolectric to check that the app starts on MainActivity with three toolbar actions and an
 * empty list. It also builds each screen that has an action bar and checks that its up arrow
 * finishes it. LoginActivity and SearchItemActivity are only checked to build a window.
 */
package cn.elrario.bambooslip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.LinearLayout;

import java.util.TreeMap;

import cn.elrario.bambooslip.data.Booklet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: MainActivity, the launcher, and every screen of the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsAtMainActivityWithToolbarAndList() {
        MainActivity main = Ui.startMain();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertEquals(3, menu.size());
        assertNotNull(menu.findItem(R.id.action_additem));
        assertNotNull(menu.findItem(R.id.action_search));
        assertNotNull(menu.findItem(R.id.action_settings));
        // A fresh environment has no stored entries, so the content container starts with no
        // children.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.content)).getChildCount());
    }

    @Test
    public void everyScreenWithActionBarOpensAndClosesOnUpArrow() {
        Ui.startMain();
        Class<?>[] screens = {AddItemActivity.class, EditItemActivity.class, SettingsActivity.class,
                RegisterActivity.class, EditCodeActivity.class, FingerPrintActivity.class,
                BackupRecoveryActivity.class, AboutInfoActivity.class};
        for (Class<?> screen : screens) {
            // Every screen gets the same intent, which carries an "editItem" Booklet extra, so a
            // screen that edits an entry has one to show.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("editItem", new Booklet("bank", "me", "pw", new TreeMap<>()));
            @SuppressWarnings("unchecked")
            AppCompatActivity activity = Robolectric.buildActivity((Class<AppCompatActivity>) screen, intent).setup().get();
            assertNotNull(screen.getSimpleName(), activity.getSupportActionBar());
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
        // These two screens are only checked to build a window, without the up-arrow step.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(LoginActivity.class, SearchItemActivity.class)) {
            assertNotNull(Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView());
        }
    }
}
