package com.meltevel.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.GridView;

import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppLockUtil;
import com.meltevel.applock.util.AppLogger;

import java.util.List;

/**
 * Grid of apps that are currently protected. Items are opened through the click listener, and a
 * context menu is registered on the grid.
 */
public class ProtectedListActivity extends Activity {
	
	PackageManager packageManager=null;
    List   protectedApps=null;
    ProtectedAppsAdapter adapter=null;
    private GridView appsGrid = null;
    
    private static final int DIALOG_CONFIRM_DELETE = 1;
    
    private void initViews() {
    }

    /**
     * Uses the same "action" extra as the other screens; value 1 is the action sent after a lock
     * toggle.
     */
    public final void startLockService() {
		Intent intent = new Intent(this, AppLockService.class);	
		intent.putExtra("action", 1);
		startService(intent);
	}
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    
    	setContentView(R.layout.protected_list);
    	
    	packageManager = getPackageManager();
        
        appsGrid = (GridView) findViewById(R.id.appsGrid);

        appsGrid.setOnItemClickListener(new ProtectedItemClickListener(this));
        
        registerForContextMenu(appsGrid);
        
    }
    
    
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case DIALOG_CONFIRM_DELETE: dialog = new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.msg_confirm_delete)).setPositiveButton(android.R.string.ok, new ConfirmDeletePositiveListener(this)).setNegativeButton(android.R.string.cancel, new ConfirmDeleteNegativeListener(this)).create();
				break;
		
		}
		return dialog;
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.log(this, "onResume()");
    
    	// Reloaded on every resume so locks changed on other tabs appear. A new adapter replaces
    	// the old one each time.
    	protectedApps = AppLockUtil.loadProtectedApps(this);
    	adapter = new ProtectedAppsAdapter(this, this, protectedApps);	
		appsGrid.setAdapter(adapter);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	AppLogger.log(this, "onStart()");
    }
    

}
