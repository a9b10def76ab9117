/*
 * Main screen that lists stored booklets in groups and routes the toolbar menu to the add, search
 * and settings screens. It creates the static UnlockCodeStore that the other activities read. When
 * an unlock code exists, it starts LoginActivity and waits to build its layout until a broadcast
 * carrying action "initMain" arrives. The same receiver also handles "refresh", which rebuilds the
 * booklet list, and "finish", which closes the activity.
 */
package cn.elrario.bambooslip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import cn.elrario.bambooslip.widget.ItemCardView;
import cn.elrario.bambooslip.data.Booklet;
import cn.elrario.bambooslip.data.BookletStore;
import cn.elrario.bambooslip.fingerprint.UnlockCodeStore;

public class MainActivity extends AppCompatActivity {
    private LinearLayout contentLayout=null;

    /**
     * Static so other activities can read it directly; assigned in onCreate, so it is null until
     * this activity has been created.
     */
    public static UnlockCodeStore lockStore=null;

    /**
     * Registered in onCreate for intent action "action" and unregistered in onDestroy. Any other
     * extra value is ignored, and a missing extra gives null, which matches none of the three
     * cases.
     */
    BroadcastReceiver actionReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getStringExtra("action");//获取广播传递过来的字段

            //如果广播动作是刷新，则执行list刷新函数
            if ("refresh".equals(action)){
                refreshItems();
            }
            //如果广播动作是finish，则执行finish
            else if ("finish".equals(action)){
                finish();
            }
            else if ("initMain".equals(action)){
                // Can run long after onCreate returned, once LoginActivity accepts the code.
                initLayout();
            }
        }
    };

    /**
     * 初始化布局
     */
    private void initLayout(){
        setContentView(R.layout.activity_main);//设置layout
        Toolbar myToolBar = findViewById(R.id.toolbar);//将toolbar控件与变量绑定
        setSupportActionBar(myToolBar);//初始化统一样式的toolbar
        myToolBar.setOnMenuItemClickListener(menuListener);//绑定按键消息
        // refreshItems looks up R.id.content, so it must run after setContentView has inflated the
        // layout.
        refreshItems();//刷新list
    }
    //菜单按键事件
    private Toolbar.OnMenuItemClickListener menuListener=new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            String msg="";
            switch (item.getItemId()) {
                case R.id.action_additem:
                    Intent intent =new Intent(MainActivity.this,AddItemActivity.class);
                    startActivity(intent);
                    break;
                case R.id.action_search:
                    //跳转到搜索页面
                    Intent search_intent = new Intent();
                    search_intent.setClass(MainActivity.this, SearchItemActivity.class);
                    startActivity(search_intent);
                    break;
                case R.id.action_settings:
                    //跳转至设置页面
                    Intent setting_intent = new Intent(MainActivity.this, SettingsActivity.class);
                    startActivity(setting_intent);
                    break;
            }

            if (!msg.equals("")) {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    };
    /**
     * 刷新list
     */
    public void refreshItems(){
        // Clearing first keeps repeated refreshes from stacking duplicate cards.
        contentLayout=findViewById(R.id.content);

        //初始化每个部件的状态
        contentLayout.removeAllViews();

        // Each inner list becomes one group: a 1 dp white separator view, then its cards, where
        // only the first card is built with the true flag. Two groups of 3 and 2 booklets give 2
        // separators and 5 cards.
        ArrayList<ArrayList<Booklet>> groups=BookletStore.loadGroupedBooklets(this);

        //添加Booklet组件到layout中
        for (ArrayList<Booklet> booklets :groups){
            //Seperator
            View seperator = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    ItemCardView.dpToPx(1f, this)
            );
            seperator.setLayoutParams(params);
            seperator.setBackgroundResource(R.color.white);
            contentLayout.addView(seperator);
            int index=0;
            for(Booklet booklet:booklets){
                ItemCardView card=(index==0)?new ItemCardView(this,booklet,true):new ItemCardView(this,booklet,false);
                contentLayout.addView(card);
                index++;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册broadcast动作
        IntentFilter filter=new IntentFilter("action");
        // With the permission argument, the system delivers to this receiver only broadcasts whose
        // sender holds that permission.
        registerReceiver(actionReceiver,filter,Manifest.permission.BROADCAST,null);

        lockStore=new UnlockCodeStore(this);
        // The layout is built here only when no code is set; otherwise the login screen starts on
        // top and initLayout waits for its broadcast.
        if (lockStore.unlockCode!=null){
            Intent intent=new Intent(MainActivity.this,LoginActivity.class);
            startActivity(intent);
        }
        else {
            initLayout();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate.
        unregisterReceiver(actionReceiver);
    }
}
