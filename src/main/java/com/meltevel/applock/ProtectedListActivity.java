package com.meltevel.applock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.meltevel.applock.service.AppLockService;
import com.meltevel.applock.util.AppUtils;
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
    // The grid position whose context menu was opened; the delete confirmation acts on it.
    int selectedPosition = -1;
    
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
    	protectedApps = AppUtils.getLockedAppRecords(this);
    	adapter = new ProtectedAppsAdapter(this, this, protectedApps);	
		appsGrid.setAdapter(adapter);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
    	menu.add(Menu.NONE, DIALOG_CONFIRM_DELETE, Menu.NONE, R.string.menu_delete_lock);
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	if (item.getItemId() == DIALOG_CONFIRM_DELETE) {
    		showDialog(DIALOG_CONFIRM_DELETE);
    		return true;
    	}
    	return super.onContextItemSelected(item);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	AppLogger.log(this, "onStart()");
    }
    

}
