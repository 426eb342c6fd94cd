package com.meltevel.applock;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.meltevel.applock.pattern.ChooseLockPatternExampleActivity;
import com.meltevel.applock.util.AppLogger;

/**
 * Hosts one embedded activity per tab. Each child is keyed by its LOCAL_ACTIVITY number as a
 * string, and the back key walks those ids.
 */
public class ContentsGroupActivity extends ActivityGroup {
	private static int groupCounter = 0;
	private LocalActivityManager localActivityManager = getLocalActivityManager();
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras() must be non-null; the default 1 applies only when the key is missing from
		// existing extras. Unknown ids leave no content set.
		int localActivity = getIntent().getExtras().getInt("LOCAL_ACTIVITY", 1);
		
		switch (localActivity) {
		case 1:
			Intent intent1 = new Intent(this, ProtectedListActivity.class);
			setContentView(localActivityManager.startActivity("1", intent1).getDecorView());
			break;
			
		case 2:
			Intent intent2 = new Intent(this, AvailableListActivity.class);
			setContentView(localActivityManager.startActivity("2", intent2).getDecorView());
			break;

		case 3:
			Intent intent3 = new Intent(this, SettingsActivity.class);
			setContentView(localActivityManager.startActivity("3", intent3).getDecorView());
			break;
			
		default:
			break;
		
		}
    	
    }
	
	/**
	 * The manager key is taken from the intent's own LOCAL_ACTIVITY extra, so callers must set it.
	 * Reusing a key switches to that child.
	 */
	void startLocalActivity(Intent intent) {
		
		String key = "" + intent.getExtras().get("LOCAL_ACTIVITY");
		
		setContentView(localActivityManager.startActivity(key, intent).getDecorView());
		
	}
	
	private void navigateBack() {
		// Child ids must be numeric strings; a non-numeric id makes parseInt throw.
		int currentId = Integer.parseInt(localActivityManager.getCurrentId());
		AppLogger.log(this, "localActivity currentId:" + currentId);
		
		switch (currentId) {
		case 3 :
			TabActivity parentTab = (TabActivity) getParent();
			parentTab.getTabHost().setCurrentTab(0);
			break;
		
		case 5 :
			Intent intent = new Intent(this, SettingsActivity.class);
			intent.putExtra("LOCAL_ACTIVITY", 3);
			startLocalActivity(intent);
			break;
			
		case 6 :
			Intent patternExampleIntent = new Intent(this, ChooseLockPatternExampleActivity.class);
			patternExampleIntent.putExtra("LOCAL_ACTIVITY", 5);
			startLocalActivity(patternExampleIntent);
			break;
			
		default : 
			break;
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		
    		// Back from 3 returns to the first tab of the parent TabActivity when there is one, and
    		// back from 5 or 6 goes one screen up (to 3 or 5). Back always returns true, so it
    		// never finishes the group; other keys get the default handling.
    		int currentId = Integer.parseInt(localActivityManager.getCurrentId());
    		AppLogger.log(this, "localActivity currentId:" + currentId);
    		
    		switch (currentId) {
    		case 3 : // onkeyDown in SettingsActivity 
    			if (getParent() instanceof TabActivity) {
    				TabActivity parentTab = (TabActivity) getParent();
    				parentTab.getTabHost().setCurrentTab(0);
    			}
    			break;
    		
    		case 5 :
    			Intent intent = new Intent(this, SettingsActivity.class);
    			intent.putExtra("LOCAL_ACTIVITY", 3);
    			startLocalActivity(intent);
    			break;
    			
    		case 6 :
    			Intent patternExampleIntent = new Intent(this, ChooseLockPatternExampleActivity.class);
    			patternExampleIntent.putExtra("LOCAL_ACTIVITY", 5);
    			startLocalActivity(patternExampleIntent);
    			break;
    			
    		default : 
    			break;
    		}
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	

    @Override
    protected void onResume() {
           Toast.makeText(this, "ContentsGroupActivity resume", Toast.LENGTH_SHORT);
           super.onResume();
    }
    
    @Override
    protected void onRestart() {
           Toast.makeText(this, "ContentsGroupActivity restart", Toast.LENGTH_SHORT);
           super.onRestart();
    }
    
    @Override
    protected void onStart() {
           Toast.makeText(this, "ContentsGroupActivity stop", Toast.LENGTH_SHORT);
           super.onStart();
    }
    
    @Override
    protected void onPause() {
           Toast.makeText(this, "ContentsGroupActivity pause", Toast.LENGTH_SHORT);
           super.onPause();
    }
}
