/*
 * Drives backup and restore through MainActivity, then settings, then BackupRecoveryActivity, with
 * the Ui helpers (tap, type, dialog, toast, next). Before each case the backup folder is emptied
 * and deleted, so files never carry over between cases. The folder's path is read from
 * BackupManager's static backupDir field. A written backup is checked by decrypting it with
 * DesCipher under the typed code plus "bl". Restore, its error messages, deletion by long press
 * and the About contact dialog are checked through the dialogs they show.
 */
package cn.elrario.bambooslip;

import static cn.elrario.bambooslip.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import cn.elrario.bambooslip.data.Booklet;
import cn.elrario.bambooslip.data.BookletStore;
import cn.elrario.bambooslip.dialog.RecoveryCodeDialog;
import cn.elrario.bambooslip.fingerprint.BackupManager;
import cn.elrario.bambooslip.fingerprint.DesCipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Back up, restore, delete backups and About, from MainActivity through settings. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private MainActivity main;
    private File folder;

    @Before
    public void start() throws Exception {
        // backupDir is not public, so ReflectionHelpers reads the static field.
        folder = new File((String) ReflectionHelpers.getStaticField(BackupManager.class, "backupDir"));
        if (folder.isDirectory()) {
            for (File file : folder.listFiles()) {
                file.delete();
            }
        }
        // File.delete fails on a non-empty directory, which is why the files are removed first.
        folder.delete();
        main = startMain();
    }

    /**
     * Follows the user's path: the settings action, then the backup row. next returns the activity
     * of the given class that the previous one started.
     */
    private BackupRecoveryActivity openBackupScreen() {
        menu(main, R.id.action_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        tap(root(settings), R.id.settings_backup);
        return next(settings, BackupRecoveryActivity.class);
    }

    /**
     * Opens the code dialog, types the code and confirms. When the code is refused, the dialog
     * stays open so the caller can read its message.
     */
    private static void backup(BackupRecoveryActivity screen, String code) {
        tap(root(screen), R.id.backup_button);
        type(dialog(), R.id.backup_code_text, code);
        tap(dialog(), R.id.backup_confirm_button);
    }

    /**
     * Opens the recovery dialog and returns the container that lists one set of children per
     * backup file.
     */
    private static ViewGroup fileList(BackupRecoveryActivity screen) {
        tap(root(screen), R.id.recovery_button);
        return dialog().findViewById(R.id.filelist_linear);
    }

    private List<Booklet> stored() {
        return BookletStore.loadBooklets(main);
    }

    @Test
    public void backupWritesEntriesEncryptedUnderUniqueDatedNames() throws Exception {
        EntriesTest.save("bank", "me", "pw");
        BackupRecoveryActivity screen = openBackupScreen();
        // "12345" has five characters and is refused with codemustisnum. The later "ab1234" is
        // accepted, so a six-character code of letters and digits passes.
        backup(screen, "12345");
        assertEquals(screen.getString(R.string.codemustisnum), text(dialog(), R.id.backup_code_message));
        type(dialog(), R.id.backup_code_text, "ab1234");
        tap(dialog(), R.id.backup_confirm_button);
        assertEquals(screen.getString(R.string.backup_success), toast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The first backup of a day is named BackupData_ plus the date in yyyy-MM-dd form, with
        // the .bbr extension.
        String day = "BackupData_" + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        File file = new File(folder, day + ".bbr");
        // The key is the typed code followed by "bl", so "ab1234" decrypts with "ab1234bl".
        String plain = DesCipher.decrypt("ab1234bl", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // startsWith, because the decrypted text begins with the stored entry's toString form.
        assertTrue(plain.startsWith(stored().get(0).toString()));
        backup(screen, "ab1234");
        backup(screen, "ab1234");
        // Two more backups on the same day do not overwrite the first; the third one's name ends
        // in "xx" before the extension.
        assertTrue(new File(folder, day + "xx.bbr").exists());
    }

    @Test
    public void backupRefusedWithoutEntriesOrWritableFolder() throws Exception {
        BackupRecoveryActivity screen = openBackupScreen();
        tap(root(screen), R.id.backup_button);
        TextView message = screen.findViewById(R.id.br_message);
        // With no entries, the backup button shows noitems in red in br_message and opens no
        // dialog.
        assertEquals(screen.getString(R.string.noitems), message.getText().toString());
        assertEquals(screen.getColor(R.color.red), message.getCurrentTextColor());
        assertNull("no dialog", ShadowDialog.getLatestDialog());

        EntriesTest.save("bank", "me", "pw");
        // A plain file now sits at the folder's path, so the folder cannot be created. The dialog
        // stays open showing nowrper.
        new FileOutputStream(folder).close();
        backup(screen, "123456");
        assertEquals(screen.getString(R.string.nowrper), text(dialog(), R.id.backup_code_message));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void restoreAddsMissingEntriesOnceAndRefreshesList() {
        // The "PIN" row has an empty value, so restore must carry an empty value through the
        // encrypted file.
        EntriesTest.save("bank", "me", "pw", "PIN", "");
        EntriesTest.save("mail", "me", "pw2");
        BackupRecoveryActivity screen = openBackupScreen();
        backup(screen, "654321");
        // Deleting one stored entry leaves one card, which gives restore a missing entry to add.
        BookletStore.deleteBooklet(stored().get(0), main);
        main.refreshItems();
        assertEquals(1, cards(main, R.id.content).size());

        // Two rounds from the same file: after each, the list holds 2 cards, so restore adds only
        // the missing entry and never duplicates an existing one.
        for (int round = 0; round < 2; round++) {
            ViewGroup files = fileList(screen);
            Dialog list = ShadowDialog.getLatestDialog();
            // One backup file gives two children in the list; the long-press case sees 4 for two
            // files.
            assertEquals(2, files.getChildCount());
            files.getChildAt(0).performClick();
            // idle lets the code dialog opened by the click come up before typing.
            idle();
            type(dialog(), R.id.recovery_code_text, "000000");
            tap(dialog(), R.id.recovery_confirm_button);
            // A wrong code shows incorrectcode and keeps the dialog open for another try.
            assertEquals(screen.getString(R.string.incorrectcode), text(dialog(), R.id.recovery_code_message));
            type(dialog(), R.id.recovery_code_text, "654321");
            tap(dialog(), R.id.recovery_confirm_button);
            assertEquals(screen.getString(R.string.successrecovery), toast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // A successful restore closes both the code dialog and the file list, and
            // MainActivity's list is refreshed.
            assertFalse(list.isShowing());
            assertEquals(2, cards(main, R.id.content).size());
        }
    }

    @Test
    public void restoreReportsBadDataAndUnreadableFile() throws Exception {
        folder.mkdirs();
        // The file decrypts under "111111bl", but its text is not a booklet, which gives errordata
        // rather than incorrectcode.
        Files.write(new File(folder, "bad.bbr").toPath(),
                DesCipher.encrypt("111111bl", "not a booklet").getBytes(StandardCharsets.UTF_8));
        // A directory named like a backup cannot be read as a file; restoring it gives
        // failrecovery.
        new File(folder, "broken.bbr").mkdir();
        BackupRecoveryActivity screen = openBackupScreen();
        fileList(screen).getChildAt(0).performClick();
        idle();
        type(dialog(), R.id.recovery_code_text, "111111");
        tap(dialog(), R.id.recovery_confirm_button);
        assertEquals(screen.getString(R.string.errordata), text(dialog(), R.id.recovery_code_message));

        // The code dialog can be opened by file name without the list; newInstance takes the name
        // inside the backup folder.
        RecoveryCodeDialog.newInstance("broken.bbr").show(screen.getFragmentManager(), "");
        idle();
        type(dialog(), R.id.recovery_code_text, "111111");
        tap(dialog(), R.id.recovery_confirm_button);
        assertEquals(screen.getString(R.string.failrecovery), text(dialog(), R.id.recovery_code_message));

        // "abcde" is not valid ciphertext. It is reported as incorrectcode, the same as a wrong
        // code.
        Files.write(new File(folder, "cut.bbr").toPath(), "abcde".getBytes(StandardCharsets.UTF_8));
        RecoveryCodeDialog.newInstance("cut.bbr").show(screen.getFragmentManager(), "");
        idle();
        type(dialog(), R.id.recovery_code_text, "111111");
        tap(dialog(), R.id.recovery_confirm_button);
        assertEquals(screen.getString(R.string.incorrectcode), text(dialog(), R.id.recovery_code_message));
        // None of the three failures stored anything.
        assertTrue(stored().isEmpty());
    }

    @Test
    public void longPressOnFileIconDeletesBackup() {
        BackupRecoveryActivity screen = openBackupScreen();
        ViewGroup files = fileList(screen);
        // An empty folder shows only the nofilestext placeholder.
        assertEquals(R.id.nofilestext, files.getChildAt(0).getId());

        EntriesTest.save("bank", "me", "pw");
        backup(screen, "123456");
        backup(screen, "123456");
        files = fileList(screen);
        assertEquals(4, files.getChildCount());
        ((ViewGroup) files.getChildAt(0)).getChildAt(1).performLongClick();
        assertEquals(2, files.getChildCount());
        assertEquals(1, folder.list().length);
        ((ViewGroup) files.getChildAt(0)).getChildAt(1).performLongClick();
        assertEquals(0, folder.list().length);
        // Deleting the last file brings the placeholder back.
        assertEquals(R.id.nofilestext, files.getChildAt(0).getId());
    }

    @Test
    public void aboutContactButtonsShowTheirImages() {
        menu(main, R.id.action_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        tap(root(settings), R.id.settings_about);
        AboutInfoActivity about = next(settings, AboutInfoActivity.class);
        tap(root(about), R.id.getConnect);
        tap(dialog(), R.id.connection_one);
        // Each contact button swaps the background of the same twodimcode image; the resource id
        // Robolectric records shows which image is displayed.
        assertEquals(R.drawable.image_weixin,
                shadowOf(dialog().findViewById(R.id.twodimcode).getBackground()).getCreatedFromResId());
        tap(dialog(), R.id.connection_two);
        assertEquals(R.drawable.image_qq,
                shadowOf(dialog().findViewById(R.id.twodimcode).getBackground()).getCreatedFromResId());
    }
}
