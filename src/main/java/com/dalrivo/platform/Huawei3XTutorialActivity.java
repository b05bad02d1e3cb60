/*
 * Guide screen asking the user to open a permission settings screen; every way out leads to
 * MainActivity. The open button launches a vendor permission-manager screen, falls back to this
 * app's system details page when that screen is absent, and sets permissionRequested, so the next
 * onResume moves on to MainActivity. The close image and the back key go there directly. finish
 * slides the screen out to the left.
 */
package com.dalrivo.platform;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

public class Huawei3XTutorialActivity extends Activity implements View.OnClickListener {

    private ImageView closeGuideImage;
    private Button openPowerButton;
    /**
     * Set once a settings screen has been launched; onResume uses it to move on when the user
     * returns.
     */
    private boolean permissionRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huawei_tutorial);
        permissionRequested = false;
        openPowerButton = (Button)findViewById(R.id.open_power_btn_huawei);
        closeGuideImage = (ImageView)findViewById(R.id.close_guide_huawei);

        openPowerButton.setOnClickListener(this);
        closeGuideImage.setOnClickListener(this);
    }
    @Override
    protected void onResume(){
        super.onResume();
        // False on the first resume after onCreate, so the guide stays; true only after the open
        // button was tapped.
        if(permissionRequested){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    public void onClick(View v){
        int viewId = v.getId();
        if(viewId == R.id.close_guide_huawei){
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }
        else if(viewId == R.id.open_power_btn_huawei){
            Intent intent= new Intent("huawei.intent.action.HSM_PERMISSION_MANAGER");//跳转到华为权限管理界面
            try {
                startActivity(intent);
            }catch (ActivityNotFoundException e){
                //如果找不到华为权限管理界面，跳转到本应用的设置界面
                Intent intentSetting = new Intent();
                intentSetting.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // Builds a package-scheme URI for this app's own package, which the details page
                // uses to pick the app.
                Uri uri = Uri.fromParts("package",getPackageName(),null);
                intentSetting.setData(uri);
                startActivity(intentSetting);
            }
            // Set whichever screen opened, so returning from either one leads to MainActivity.
            permissionRequested = true;
            MobclickAgent.onEvent(this,"HUAWEI_SETTING");
        }
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        boolean handled;
        switch(keyCode){
            // Back is acted on at key-up and goes to MainActivity rather than just closing this
            // screen.
            case KeyEvent.KEYCODE_BACK:{
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                finish();
                handled = true;
                break;
            }
            default:{
                handled=super.onKeyUp(keyCode,event);
                break;
            }
        }
        return handled;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Consuming back at key-down stops the default back handling and leaves onKeyUp to
                // act.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void finish(){
        super.finish();
        // 0 gives the incoming screen no enter animation, and the closing screen slides out to the
        // left.
        super.overridePendingTransition(0, R.anim.activity_out_to_left);
    }
}
