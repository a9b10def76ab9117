/*
 * Screen for setting the unlock code: the user types it twice, in two fields whose masking each
 * checkbox toggles. Confirm saves the code through MainActivity's shared UnlockCodeStore only when
 * both entries are equal and six characters long. It then shows a toast, broadcasts a "settings"
 * intent with action "settings_refresh" and closes; otherwise it shows a message and stays open.
 * Cancel and the Up button simply close the screen.
 */
package cn.elrario.bambooslip;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 设置解锁密码的Activity
 */
public class RegisterActivity extends AppCompatActivity{
    String pendingCode="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);//设置layout文件
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//设置返回按钮

        //初始化表达变量
        final TextView messageTextView=findViewById(R.id.setcode_message_text);
        final EditText codeText=findViewById(R.id.setcode_text);
        final EditText comfirmCodeText=findViewById(R.id.confirmsetcode_text);
        final CheckBox codeVisibleCheckBox=findViewById(R.id.setcode_check);
        final CheckBox confirmCodeVisibleCheckBox=findViewById(R.id.confirmsetcode_check);
        Button confirmButton=findViewById(R.id.setcode_confirm);
        Button cancelButton=findViewById(R.id.setcode_cancel);

        //密码显示切换
        codeVisibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked applies the password transformation, which masks the characters;
                // checked switches to the one that shows them as typed.
                if (!isChecked){
                    //切换输入框变为密码形式
                    codeText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else {
                    //切换到显示原码
                    codeText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        confirmCodeVisibleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked){
                    //切换输入框变为密码形式
                    comfirmCodeText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                else {
                    //切换输入框变为显示原码形式
                    comfirmCodeText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });

        //确定按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Equality is checked before length. "12345" typed twice gets the length message,
                // while "123456" and "123457" get the mismatch message.
                String codeString=codeText.getText().toString();//第一个输入框密码
                String confirmcodeString=comfirmCodeText.getText().toString();//第二个输入框密码
                //若两次输入相同
                if (codeString.equals(confirmcodeString)){
                    //若输入长度为6位
                    if (codeString.length()==6){
                        //成功设置解锁密码，通知设置Activity更换按钮，并且返回
                        MainActivity.lockStore.saveUnlockCode(codeString);
                        // The code was saved just before through the static store, which
                        // MainActivity must already have created.
                        String successCodeText=getResources().getString(R.string.successsetcode);
                        Toast.makeText(RegisterActivity.this,successCodeText,Toast.LENGTH_SHORT).show();
                        // Uses intent action "settings" rather than "action", so it reaches
                        // receivers registered for "settings" and not MainActivity's receiver.
                        Intent intent=new Intent("settings").putExtra("action","settings_refresh");
                        sendBroadcast(intent);
                        finish();
                    }
                    else {
                        //若密码长度不为6，显示提示
                        String lengthMessage=getResources().getString(R.string.codemustisnum);
                        // Only the mismatch branch sets red text, so a length message shown after
                        // a mismatch keeps the red color.
                        messageTextView.setText(lengthMessage);
                    }
                }
                else {
                    //若两次输入不同，则显示提示
                    String mismatchMessage=getResources().getString(R.string.nosamecode);
                    messageTextView.setText(mismatchMessage);
                    messageTextView.setTextColor(ContextCompat.getColor(RegisterActivity.this,R.color.red));
                }
            }
        });

        //取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            //手动设置返回按钮事件，使其可以返回Setting
            case android.R.id.home:
                // Closing returns to the screen that started this one; any other menu item is
                // still reported as handled.
                finish();
        }

        return true;
    }
}
