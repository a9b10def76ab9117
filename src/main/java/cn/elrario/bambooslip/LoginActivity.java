/*
 * Lock screen that collects a six-digit unlock code from an on-screen keypad and compares it with
 * the code held in MainActivity's shared UnlockCodeStore. Each digit key appends to enteredCode
 * and redraws the code view, in clear text or as one '#' per digit depending on the visibility
 * checkbox; the sixth digit triggers checkCode. A correct code broadcasts "initMain" so
 * MainActivity builds its layout, then this screen closes. The exit key and the back key instead
 * broadcast "finish" so MainActivity closes too. When fingerprint unlock is enabled, a
 * FingerprintAuthTask also runs on a background thread beside the keypad.
 */
package cn.elrario.bambooslip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elrario.bambooslip.fingerprint.FingerprintAuthTask;
import cn.elrario.bambooslip.fingerprint.UnlockCodeStore;

public class LoginActivity extends AppCompatActivity {
    /**
     * 用户输入的解锁码
     */
    String enteredCode="";


    /**
     * Same instance as MainActivity.lockStore, copied in onCreate. checkCode calls equals on its
     * unlockCode, and MainActivity starts this screen only when that code is non-null.
     */
    UnlockCodeStore lockStore=null;

    /**
     * 是否显示输入的解锁码
     */
    boolean codeVisible=false;
    /**
     * 登录页面提示文本框
     */
    private TextView messageText=null;
    /**
     * Returns the prompt view assigned in onCreate, or null before onCreate has run. It is public
     * so code outside this class that holds a reference to the activity can change the prompt.
     */
    public TextView getMessageText() {
        return messageText;
    }
    /**
     * Called only when enteredCode has just reached six characters. A match sends an "action"
     * broadcast with extra action="initMain", which MainActivity's receiver answers by calling
     * initLayout, then closes the lock screen. A mismatch only changes the prompt. enteredCode
     * stays at six characters, so every digit key is ignored until backspace shortens it.
     */
    private void checkCode(){
        // Exact string comparison, so the stored code must be the same six-character string the
        // keypad builds, such as "042731".
        if (lockStore.unlockCode.equals(enteredCode)){
            Intent intent=new Intent("action").putExtra("action","initMain");
            sendBroadcast(intent);
            finish();
        }
        else {
            messageText.setText("密码错误");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);//设置layout文件
        // Read from the static field rather than built anew, so this screen relies on
        // MainActivity.onCreate having set it.
        lockStore=MainActivity.lockStore;
        //初始化变量
        messageText=findViewById(R.id.textimage);
        final CheckBox visibleCheckBox=findViewById(R.id.set_visible);
        final TextView codeTextView=findViewById(R.id.word_text);
        Button loginOneButton=findViewById(R.id.login_one);
        Button loginTwoButton=findViewById(R.id.login_two);
        Button loginThreeButton=findViewById(R.id.login_three);
        Button loginFourButton=findViewById(R.id.login_four);
        Button loginFiveButton=findViewById(R.id.login_five);
        Button loginSixButton=findViewById(R.id.login_six);
        Button loginSevenButton=findViewById(R.id.login_seven);
        Button loginEightButton=findViewById(R.id.login_eight);
        Button loginNineButton=findViewById(R.id.login_nine);
        Button loginZeroButton=findViewById(R.id.login_zero);
        Button loginExitButton=findViewById(R.id.login_exit);
        ImageButton loginBackspaceButton=findViewById(R.id.login_backspace);


        //选择框改变事件（显示或者隐藏输入的数字）
        visibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Redraws at once and records the choice in codeVisible, which every digit and
                // backspace handler reads when it redraws. The masked form has one '#' per entered
                // digit, so "4821" is shown as "####".
                if (isChecked){
                    codeTextView.setText(enteredCode);
                    codeVisible=isChecked;
                }
                else {
                    String code="";
                    for (int i=0;i<enteredCode.length();i++){
                        code+="#";
                    }
                    codeTextView.setText(code);
                    codeVisible=isChecked;
                }
            }
        });
        // Every digit key follows one rule. Below five digits, the digit is appended and the view
        // redrawn. At exactly five, the sixth digit is appended, the view redrawn and checkCode
        // runs. At six, nothing happens. Example: after "12345", pressing 1 gives "123451" and a
        // check.
        loginOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredCode.length()<5){
                    enteredCode+="1";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                }
                else if (enteredCode.length()==5){
                    enteredCode+="1";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                    // Runs after the redraw, so the sixth digit is already shown (or masked) when
                    // the result arrives. On failure the six characters stay on screen.
                    checkCode();
                }
            }
        });
        // Same length rule as the 1 key, appending "2"; from "" a press gives "2", shown as "#"
        // while hidden.
        loginTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredCode.length()<5){
                    enteredCode+="2";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                }
                else if (enteredCode.length()==5){
                    enteredCode+="2";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                    checkCode();
                }
            }
        });
        // Appends "3" under the same rule; from "12" it yields "123", masked as "###".
        loginThreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredCode.length()<5){
                    enteredCode+="3";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                }
                else if (enteredCode.length()==5){
                    enteredCode+="3";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                    checkCode();
                }
            }
        });
        // Appends "4"; from "1234" it yields "12344" without a check, since only the step from
        // five to six digits calls checkCode.
        loginFourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredCode.length()<5){
                    enteredCode+="4";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                }
                else if (enteredCode.length()==5){
                    enteredCode+="4";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                    checkCode();
                }
            }
        });
        // Appends "5"; from "12345" it yields "123455", and checkCode then runs.
        loginFiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredCode.length()<5){
                    enteredCode+="5";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                }
                else if (enteredCode.length()==5){
                    enteredCode+="5";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                    checkCode();
                }
            }
        });
        // Appends "6"; when enteredCode already holds six characters after a failed check, the
        // press changes nothing, neither the code nor the view.
        loginSixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredCode.length()<5){
                    enteredCode+="6";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                }
                else if (enteredCode.length()==5){
                    enteredCode+="6";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                    checkCode();
                }
            }
        });
        // Appends "7" under the same rule; the redraw reads codeVisible at the moment of the
        // press.
        loginSevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredCode.length()<5){
                    enteredCode+="7";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                }
                else if (enteredCode.length()==5){
                    enteredCode+="7";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                    checkCode();
                }
            }
        });
        // Appends "8"; the masked text is rebuilt from scratch on every press rather than extended
        // by one '#'.
        loginEightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredCode.length()<5){
                    enteredCode+="8";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                }
                else if (enteredCode.length()==5){
                    enteredCode+="8";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                    checkCode();
                }
            }
        });
        // Appends "9" under the same rule as the other digit keys.
        loginNineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredCode.length()<5){
                    enteredCode+="9";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                }
                else if (enteredCode.length()==5){
                    enteredCode+="9";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                    checkCode();
                }
            }
        });
        // Appends "0"; a leading zero is kept as a character, so "012345" is compared as a string,
        // not as a number.
        loginZeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enteredCode.length()<5){
                    enteredCode+="0";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                }
                else if (enteredCode.length()==5){
                    enteredCode+="0";
                    if (codeVisible){
                        codeTextView.setText(enteredCode);
                    }
                    else {
                        String code="";
                        for (int i=0;i<enteredCode.length();i++){
                            code+="#";
                        }
                        codeTextView.setText(code);
                    }
                    checkCode();
                }
            }
        });
        // Resets the prompt, which may hold the wrong-code message, and drops the last digit when
        // there is one. On an empty code only the prompt and the view are refreshed. Shortening a
        // six-digit code re-enables the digit keys, for example "123456" becomes "12345".
        loginBackspaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                messageText.setText("请输入解锁密码");
                // Keeps substring from being called with end -1 when enteredCode is empty.
                if (enteredCode.length()-1>=0){
                    enteredCode=enteredCode.substring(0,enteredCode.length()-1);
                }
                if (codeVisible){
                    codeTextView.setText(enteredCode);
                }
                else {
                    String code="";
                    for (int i=0;i<enteredCode.length();i++){
                        code+="#";
                    }
                    codeTextView.setText(code);
                }
            }
        });
        // Sends "finish" so MainActivity's receiver closes that activity too, then closes this
        // screen, so neither stays open.
        loginExitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent("action").putExtra("action","finish");
                sendBroadcast(intent);
                finish();
            }
        });

        //若开启了指纹解锁，显示指纹提示并开始验证
        UnlockCodeStore tempStore=new UnlockCodeStore(this);
        // A fresh UnlockCodeStore built from this context is read here, not the shared one. When
        // the flag is on, the lock image and prompt change, and a FingerprintAuthTask given this
        // activity runs on a new plain thread while the keypad stays usable.
        if (tempStore.isFingerprintEnabled()){
            ImageView lockImageView=findViewById(R.id.lockimage);
            lockImageView.setImageResource(R.drawable.usefingerprint);
            messageText.setText("输入密码或者验证指纹");
            FingerprintAuthTask fingerprintAuthTask=new FingerprintAuthTask(this);
            Thread fingerprintThread=new Thread(fingerprintAuthTask);
            fingerprintThread.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the task to the background, broadcasts "finish" so MainActivity closes, and
        // finishes this screen, instead of returning to a MainActivity still waiting for
        // "initMain". Other keys go only to the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            moveTaskToBack(false);
            Intent intent=new Intent("action").putExtra("action","finish");
            sendBroadcast(intent);
            finish();
        }
        return super.onKeyDown(keyCode,event);
    }
}
