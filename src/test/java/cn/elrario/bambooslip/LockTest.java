/*
 * Covers the unlock code and fingerprint through the settings screens: setting, changing and
 * removing the code, keypad login and fingerprint login. MainActivity.lockStore is static and
 * shared by these screens. Once a code is stored, a new startMain opens LoginActivity and shows no
 * list until it is unlocked. sensor sets Robolectric's fingerprint feature flag and returns the
 * FingerprintManager shadow, whose hardware and enrolled flags each case sets before the screens
 * query them.
 */
package cn.elrario.bambooslip;

import static cn.elrario.bambooslip.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

/** Settings, the unlock code, login and the fingerprint, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
    /**
     * Ordered by digit, so KEYS[d] is the button for digit d.
     */
    private static final int[] KEYS = {R.id.login_zero, R.id.login_one, R.id.login_two, R.id.login_three,
            R.id.login_four, R.id.login_five, R.id.login_six, R.id.login_seven, R.id.login_eight, R.id.login_nine};

    private static void keys(LoginActivity login, String digits) {
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps '7' to 7. A non-digit character would index outside KEYS.
            tap(root(login), KEYS[digit - '0']);
        }
    }

    /** Starts the app with a stored code: MainActivity opens LoginActivity first. */
    private static LoginActivity startLocked(MainActivity main) {
        // Before unlocking, the content view does not exist yet.
        assertNull("no list before unlocking", main.findViewById(R.id.content));
        return next(main, LoginActivity.class);
    }

    private static SettingsActivity openSettings(MainActivity main) {
        menu(main, R.id.action_settings);
        return next(main, SettingsActivity.class);
    }

    private static void setCode(MainActivity main, String code) {
        SettingsActivity settings = openSettings(main);
        tap(root(settings), R.id.settings_code);
        RegisterActivity register = next(settings, RegisterActivity.class);
        type(root(register), R.id.setcode_text, code);
        type(root(register), R.id.confirmsetcode_text, code);
        tap(root(register), R.id.setcode_confirm);
    }

    private static ShadowFingerprintManager sensor(boolean feature) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_FINGERPRINT, feature);
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    @Test
    public void settingsOpensEachScreenAndSwitchesCodeItem() {
        MainActivity main = startMain();
        SettingsActivity settings = openSettings(main);
        // With no code stored, the row reads setcode.
        assertEquals(settings.getString(R.string.setcode), text(root(settings), R.id.settings_code));
        tap(root(settings), R.id.settings_fingerprint);
        next(settings, FingerPrintActivity.class);
        tap(root(settings), R.id.settings_backup);
        next(settings, BackupRecoveryActivity.class);
        tap(root(settings), R.id.settings_about);
        next(settings, AboutInfoActivity.class);

        tap(root(settings), R.id.settings_code);
        RegisterActivity register = next(settings, RegisterActivity.class);
        type(root(register), R.id.setcode_text, "135790");
        type(root(register), R.id.confirmsetcode_text, "135790");
        tap(root(register), R.id.setcode_confirm);
        assertEquals(register.getString(R.string.successsetcode), toast());
        assertTrue(register.isFinishing());
        // The row changes on the same open settings screen. In SettingsActivity this only happens
        // through its settings_refresh receiver, so registering the code must deliver that
        // broadcast.
        assertEquals(settings.getString(R.string.editcode), text(root(settings), R.id.settings_code));
        tap(root(settings), R.id.settings_code);
        next(settings, EditCodeActivity.class);
    }

    @Test
    public void registerRefusesUnequalOrWrongLengthCodes() {
        MainActivity main = startMain();
        SettingsActivity settings = openSettings(main);
        tap(root(settings), R.id.settings_code);
        RegisterActivity register = next(settings, RegisterActivity.class);
        View screen = root(register);
        EditText code = register.findViewById(R.id.setcode_text);
        assertTrue(code.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap(screen, R.id.setcode_check);
        // setcode_check switches the field from masked to plain text.
        assertFalse(code.getTransformationMethod() instanceof PasswordTransformationMethod);

        type(screen, R.id.setcode_text, "123456");
        type(screen, R.id.confirmsetcode_text, "123457");
        tap(screen, R.id.setcode_confirm);
        assertEquals(register.getString(R.string.nosamecode), text(screen, R.id.setcode_message_text));
        // A mismatch shows nosamecode in red, rgb(255, 23, 23).
        assertEquals(Color.rgb(255, 23, 23), ((TextView) register.findViewById(R.id.setcode_message_text)).getCurrentTextColor());
        type(screen, R.id.setcode_text, "12345");
        type(screen, R.id.confirmsetcode_text, "12345");
        tap(screen, R.id.setcode_confirm);
        // Equal but five digits long gives codemustisnum.
        assertEquals(register.getString(R.string.codemustisnum), text(screen, R.id.setcode_message_text));
        // Neither refusal stores a code, and the screen stays open.
        assertNull(MainActivity.lockStore.unlockCode);
        assertFalse(register.isFinishing());
    }

    @Test
    public void unlockWithKeypadOpensList() throws Exception {
        setCode(startMain(), "246810");
        MainActivity main = startMain();
        LoginActivity login = startLocked(main);
        // another installed app's broadcast does not open the list
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
        // A broadcast from another package's context carrying the initMain action must not open
        // the list while locked.
        RuntimeEnvironment.getApplication().createPackageContext("com.other", 0)
                .sendBroadcast(new Intent("action").putExtra("action", "initMain"));
        idle();
        assertNull(main.findViewById(R.id.content));
        keys(login, "24");
        // Typed digits are masked as '#'; set_visible shows them.
        assertEquals("##", text(root(login), R.id.word_text));
        tap(root(login), R.id.set_visible);
        assertEquals("24", text(root(login), R.id.word_text));
        keys(login, "6811");
        // "24" plus "6811" makes six wrong digits, "246811", and the error appears as soon as the
        // sixth digit is typed.
        assertEquals("密码错误", text(root(login), R.id.textimage));
        for (int i = 0; i < 2; i++) {
            tap(root(login), R.id.login_backspace);
        }
        // Two backspaces drop the last two digits, leaving "2468".
        assertEquals("2468", text(root(login), R.id.word_text));
        // "10" completes "246810". The sixth correct digit unlocks without a confirm button.
        keys(login, "10");

        assertTrue(login.isFinishing());
        assertNotNull(main.findViewById(R.id.content));
        assertFalse(main.isFinishing());
    }

    @Test
    public void exitButtonAndBackCloseTheApp() {
        setCode(startMain(), "111111");
        MainActivity main = startMain();
        LoginActivity login = startLocked(main);
        tap(root(login), R.id.login_exit);
        assertTrue(login.isFinishing());
        // The exit button finishes both the login screen and MainActivity behind it.
        assertTrue(main.isFinishing());

        main = startMain();
        login = startLocked(main);
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // idle runs work posted by the back key before the finishing state is checked.
        idle();
        assertTrue(login.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void editCodeChecksOldCodeThenEqualityThenLength() {
        MainActivity main = startMain();
        setCode(main, "123456");
        SettingsActivity settings = openSettings(main);
        tap(root(settings), R.id.settings_code);
        EditCodeActivity edit = next(settings, EditCodeActivity.class);
        View screen = root(edit);

        type(screen, R.id.oldcode_text, "654321");
        type(screen, R.id.newcode_text, "1");
        type(screen, R.id.confirm_text, "2");
        tap(screen, R.id.code_confirm);
        // The old code is checked first, even though the new codes also differ.
        assertEquals(edit.getString(R.string.incorrectcode), text(screen, R.id.code_message_text));
        type(screen, R.id.oldcode_text, "123456");
        tap(screen, R.id.code_confirm);
        // With the right old code, equality of the new codes comes next.
        assertEquals(edit.getString(R.string.nosamecode), text(screen, R.id.code_message_text));
        type(screen, R.id.confirm_text, "1");
        tap(screen, R.id.code_confirm);
        // Then length: a one-digit code gives codemustisnum.
        assertEquals(edit.getString(R.string.codemustisnum), text(screen, R.id.code_message_text));
        type(screen, R.id.newcode_text, "777777");
        type(screen, R.id.confirm_text, "777777");
        tap(screen, R.id.code_confirm);
        assertEquals(edit.getString(R.string.successchangecode), toast());
        assertTrue(edit.isFinishing());

        // the next start reads the changed code back
        LoginActivity login = startLocked(startMain());
        keys(login, "777777");
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyNewCodeRemovesLockAndFingerprint() {
        MainActivity main = startMain();
        setCode(main, "123456");
        MainActivity.lockStore.setFingerprintEnabled(true);
        SettingsActivity settings = openSettings(main);
        tap(root(settings), R.id.settings_code);
        EditCodeActivity edit = next(settings, EditCodeActivity.class);
        type(root(edit), R.id.oldcode_text, "123456");
        // A right old code with empty new and confirm fields removes the lock.
        tap(root(edit), R.id.code_confirm);

        assertEquals(edit.getString(R.string.removecode), toast());
        assertEquals(settings.getString(R.string.setcode), text(root(settings), R.id.settings_code));
        // Removing the code also turns fingerprint unlock off.
        assertFalse(MainActivity.lockStore.isFingerprintEnabled());
        assertNotNull("no login on the next start", startMain().findViewById(R.id.content));
    }

    @Test
    public void fingerprintSettingNeedsSensorEnrolledFingerAndCode() {
        MainActivity main = startMain();
        SettingsActivity settings = openSettings(main);
        tap(root(settings), R.id.settings_fingerprint);
        FingerPrintActivity screen = next(settings, FingerPrintActivity.class);
        Switch toggle = screen.findViewById(R.id.fingerprintlock);

        sensor(false);
        toggle.setChecked(true);
        assertEquals("本机不支持指纹验证", text(root(screen), R.id.fingerprinttext));
        // Without the fingerprint feature, the switch shows the message and reverts to off.
        assertFalse(toggle.isChecked());
        ShadowFingerprintManager sensor = sensor(true);
        sensor.setIsHardwareDetected(true);
        toggle.setChecked(true);
        // Hardware present but no enrolled finger gives a different message.
        assertEquals("本机尚未录入指纹", text(root(screen), R.id.fingerprinttext));
        sensor.setHasEnrolledFingerprints(true);
        toggle.setChecked(true);
        assertEquals("请先设置解锁密码", text(root(screen), R.id.fingerprinttext));
        assertFalse(toggle.isChecked());
        // Even with a sensor and a finger, the switch is refused until an unlock code exists, and
        // nothing is stored.
        assertFalse(MainActivity.lockStore.isFingerprintEnabled());

        // The code is written straight into the shared store, without the register screen.
        MainActivity.lockStore.saveUnlockCode("123456");
        toggle.setChecked(true);
        assertTrue(toggle.isChecked());
        assertTrue(MainActivity.lockStore.isFingerprintEnabled());
        toggle.setChecked(false);
        assertFalse(MainActivity.lockStore.isFingerprintEnabled());
        // switched off after the finger is removed: still stored
        toggle.setChecked(true);
        sensor.setHasEnrolledFingerprints(false);
        toggle.setChecked(false);
        assertFalse(MainActivity.lockStore.isFingerprintEnabled());
    }

    @Test
    public void fingerprintUnlocksAtLogin() throws Exception {
        // The sensor is set up before startMain so LoginActivity finds it when it starts.
        ShadowFingerprintManager sensor = sensor(true);
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        MainActivity main = startMain();
        setCode(main, "123456");
        SettingsActivity settings = openSettings(main);
        tap(root(settings), R.id.settings_fingerprint);
        ((Switch) next(settings, FingerPrintActivity.class).findViewById(R.id.fingerprintlock)).setChecked(true);

        main = startMain();
        LoginActivity login = startLocked(main);
        ImageView lock = login.findViewById(R.id.lockimage);
        // With fingerprint enabled, login shows the fingerprint image and a prompt that offers
        // both ways in.
        assertEquals(R.drawable.usefingerprint, shadowOf(lock.getDrawable()).getCreatedFromResId());
        assertEquals("输入密码或者验证指纹", login.getMessageText().getText().toString());
        FingerprintManager.AuthenticationCallback touch = null;
        // Authentication starts asynchronously. The loop polls the shadow's static pendingCallback
        // up to 500 times at 10 ms, about 5 seconds.
        for (int i = 0; i < 500 && touch == null; i++) {
            Thread.sleep(10);
            touch = ReflectionHelpers.getStaticField(ShadowFingerprintManager.class, "pendingCallback");
        }
        sensor.authenticationFails();
        assertEquals("指纹验证失败", login.getMessageText().getText().toString());
        touch.onAuthenticationError(FingerprintManager.FINGERPRINT_ERROR_LOCKOUT, "locked");
        // The lockout error, fed straight into the callback, tells the user to type the code
        // instead.
        assertEquals("指纹锁定 请输入密码", login.getMessageText().getText().toString());
        sensor.authenticationSucceeds();
        // Even after the lockout message, a success through the shadow unlocks; idle runs the
        // posted UI work before the checks.
        idle();
        assertTrue(login.isFinishing());
        assertNotNull(main.findViewById(R.id.content));
    }
}
