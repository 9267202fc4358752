/*
 * Shows the app's about screen. After the layout is set, initView builds a title bar with only a
 * back button and fills the version label from the package manager. The two public click handlers
 * each take a single View, the form a layout's android:onClick attribute calls. One opens the web
 * view activity with a title and an address as extras; the other opens the recommend screen.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallanor.helpeach.R;

/**
 * @description：关于
 *
 */
public class AboutActivity extends BaseTitleActivity {
	private RelativeLayout relProtocol,relRecommend;
	private TextView tvVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initView();
	}
	
	private void initView() {
		// Only the left side gets a resource, so the right side stays hidden and a left tap goes
		// back.
		initTitleBar("关于互帮", "", R.drawable.btn_back_selector, "", NO_RES_ID);
		relRecommend = (RelativeLayout) findViewById(R.id.relRecommend);
		relProtocol = (RelativeLayout) findViewById(R.id.relProtocol);
		tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVersion.setText(getVersion());
	}
	
	public void protcolClick(View v){
		 Intent intent = new Intent(this,CommonWebViewActivity.class);
         intent.putExtra("title", "用户协议");
         intent.putExtra("url", "http://m.app.example/protocols");
         startActivity(intent);
	}
	
	public void recommendClick(View v){
		startActivity(new Intent(this,RecommendActivity.class));
	}
	/**
	 * Reads the installed versionName of this package and puts the version_name string in front of
	 * it. Any exception falls back to the can_not_find_version_name string. A null versionName
	 * would be appended as the text "null".
	 */
	public String getVersion() {  
	    String versionName;
		try {  
	        PackageManager pm = getPackageManager();  
	        PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);  
	        versionName = packageInfo.versionName;  
	        versionName = getString(R.string.version_name) + versionName;
	    } catch (Exception e) {  
	        e.printStackTrace();  
	        versionName = getString(R.string.can_not_find_version_name);  
	    }
		return versionName;
	}  

	
	
}
