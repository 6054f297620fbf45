/*
 * Builds the main screen as four tabs, each made by createTabSpec from an inflated indicator view
 * and an Intent. The content layout, the title and the choice of tab item layout come from intent
 * extras. createTabSpec picks each tab's activity by comparing the label with the display_name_1
 * to display_name_4 strings. Those strings map to the tide, calendar, settings and info
 * activities, and each activity gets its label as DISPLAY_NAME. onTabChanged does nothing.
 */
package asia.hidamari.tukisio;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class TabHostActivity extends TabActivity implements TabHost.OnTabChangeListener {

	public static final String LAYOUT_ID = "LAYOUT_ID";
	public static final String LAYOUT_NAME="LAYOUT_NAME";
	public static final String LAYOUT_MODE = "LAYOUT_MODE";

	public SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		pref = getSharedPreferences("stat",MODE_PRIVATE);

		Intent intent = getIntent();
		// 0 is the value used when the extra is absent.
		int layoutId = intent.getIntExtra(LAYOUT_ID,0);
		setContentView(layoutId);

		String layoutName = intent.getStringExtra(LAYOUT_NAME);
		setTitle(layoutName);

		int tabItemId;
		boolean layoutMode = intent.getBooleanExtra(LAYOUT_MODE,true);
		// true selects tab_item_h and false selects tab_item_v; the default is true.
		if(layoutMode){
			tabItemId = R.layout.tab_item_h;
		}else{
			tabItemId = R.layout.tab_item_v;
		}

		TabHost host = getTabHost();
		Resources r = getResources();

       // Only the first tab passes true, so its separator is the one made transparent.
       host.addTab(createTabSpec(host
                ,  R.drawable.selector_icon_1
                , r.getString(R.string.display_name_1)
                , tabItemId
                ,true
        ));
       host.addTab(createTabSpec(host
                ,  R.drawable.selector_icon_2
                ,r.getString(R.string.display_name_2)
                ,tabItemId
                ,false
        ));
       host.addTab(createTabSpec(host
               ,  R.drawable.selector_icon_3
               , r.getString(R.string.display_name_3)
               ,tabItemId
               ,false
       ));
       host.addTab(createTabSpec(host
               ,  R.drawable.selector_icon_4
               ,r.getString(R.string.display_name_4)
               ,tabItemId
               ,false
       ));

	}

	//タブを生成
	private TabHost.TabSpec createTabSpec(
       TabHost host
       , int icon
       , String text
       , int resource
       , boolean first
	){
       // Each tab inflates its own indicator view, which has no parent.
       View v = LayoutInflater.from(this).inflate(resource,null);         
       if (first) {
           //レイアウトのタブ間のセパレータ部分を見えなくする.
    	   v.findViewById(R.id.tab_item_separator).setBackgroundColor(Color.TRANSPARENT);
       }
       ((TextView)v.findViewById(R.id.tab_item_text)).setText(text);
       ((ImageView)v.findViewById(R.id.tab_item_icon)).setImageResource(icon);
       
       // The label doubles as the tab tag, so labels need to differ.
       TabHost.TabSpec spec = host.newTabSpec(text);
       
       spec.setIndicator(v);
	   Intent intent = new Intent();
       // The label was read from the same string resource in onCreate, so each tab matches exactly
       // the branch for its own resource.
       if (text.equals(getResources().getString(R.string.display_name_1))){
	       intent.setClass(this, TabTukisioActivity.class);
	       intent.putExtra(TabTukisioActivity.DISPLAY_NAME,text);
       }else if(text.equals(getResources().getString(R.string.display_name_2))){
	       intent.setClass(this, TabCalendarActivity.class);
	       intent.putExtra(TabCalendarActivity.DISPLAY_NAME,text);
       }else if(text.equals(getResources().getString(R.string.display_name_3))){
	       intent.setClass(this, TabSettingActivity.class);
	       intent.putExtra(TabSettingActivity.DISPLAY_NAME,text);
       }else if(text.equals(getResources().getString(R.string.display_name_4))){
	       intent.setClass(this, TabInfoActivity.class);
	       intent.putExtra(TabInfoActivity.DISPLAY_NAME,text);
       }
       
       // The tab runs its activity inside the host as the tab's content.
       spec.setContent(intent);
       return spec; 
   }
	
	@Override
	public void onTabChanged (String tabId){
	}
}
