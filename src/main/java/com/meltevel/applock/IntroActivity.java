/*
 * Entry activity that sets up stored settings on first start and then forwards to a lock screen.
 * The first-start block writes defaults, enables the lock service and starts IntroInitTask on a
 * background thread. openLockScreen then picks the pattern, gesture or text password activity from
 * the stored password type and finishes this activity. onStart calls openLockScreen again whenever
 * the first-start flag is not set.
 */
package com.meltevel.applock;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.meltevel.applock.pattern.PatternChecker;
import com.meltevel.applock.util.AppPrefs;
import com.meltevel.applock.util.AppUtils;

public class IntroActivity extends Activity{
    /**
     * Stays null until onCreate assigns it, so setupFirstRun, openLockScreen and onStart all
     * depend on onCreate having run first.
     */
    private AppPrefs settings = null;
    private int stage;
    ProgressDialog progressDialog;
    private Handler handler;
    private int retryCount = 0;
    int mode = 1;

    private void setupFirstRun() {
        if(settings.isFirstStart())
        {

          settings.setDefaults();
          settings.saveInitialValue(AppUtils.getInitialValue(getApplicationContext()));
          settings.resetState();
          settings.setStartCount(0);
          // Runs after the defaults, initial value, state reset and start count are written, so
          // the first-start step is marked done only once those values are saved.
          settings.setFirstStartDone();
          
          AppUtils.enableLockService(this, true, false);

          // IntroInitTask receives this activity and runs on its own thread, so its work overlaps
          // with the lock screen launch that follows.
          Thread workerThread = new Thread(new IntroInitTask(this));
          workerThread.start();
          
        }
    }
    
    // Opens the password screen that matches the configured lock type
    public final void openLockScreen() {
        boolean patternOpen = false;
        PatternChecker patternChecker = new PatternChecker(this.getContentResolver(), getApplicationContext());

        // The pattern screen needs both type "2" and a saved pattern. For example, type "2" with
        // no saved pattern fails this check, fails the "4" check below, and opens
        // PasswordActivity.
        if("2".equals(settings.getPasswordType())&&patternChecker.hasSavedPattern()){
            patternOpen = true;
        }
        Intent it = null;
        if(patternOpen){
            it = new Intent(this, PatternPasswordActivity.class);
            // Each branch passes MainActivity's package name under "package_name" and calls
            // finish(), so this activity does not stay on the back stack.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("package_name", MainActivity.class.getPackage().getName());
            startActivity(it);
            finish();
        }else if("4".equals(settings.getPasswordType())){
            it = new Intent(this, GesturePasswordActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("package_name", MainActivity.class.getPackage().getName());
            startActivity(it);
            finish();
        }else{
            it = new Intent(this, PasswordActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.putExtra("package_name", MainActivity.class.getPackage().getName());
            startActivity(it);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setup(this, null, false);

        settings = new AppPrefs(this);

        new IntroHandler(this);
        
        // This setup block runs only while isFirstStart reports true.
        if (settings.isFirstStart()) {
            settings.setDefaults();
            settings.saveInitialValue(AppUtils.getInitialValue(getApplicationContext()));
            settings.resetState();
            settings.setStartCount(0);
            settings.setFirstStartDone();
            
            AppUtils.enableLockService(this, true, false);

            Thread workerThread = new Thread(new IntroInitTask(this));
            workerThread.start();
          
        }
      
        // Runs after the first-start block, so a first launch opens whichever screen the freshly
        // written password type selects.
        openLockScreen();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
      Dialog dialog;

      // Only id 1 builds a dialog here; that dialog is also kept in the progressDialog field, and
      // any other id falls back to the framework default.
      switch(id) {
        case 1:
          progressDialog = new ProgressDialog(this);
          progressDialog.setTitle(getResources().getString(R.string.msg_dialog_3_title));
          progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
          progressDialog.setMax(0);
          progressDialog.setCancelable(true);
          dialog = progressDialog;
          break;
        default:
          dialog = super.onCreateDialog(id);
          break;
      }
      return dialog;
    }
    //onCreate执行之后执行onStart
    @Override
    protected void onStart(){
        super.onStart();
        // onStart follows onCreate, so whenever the first-start flag is false, openLockScreen is
        // called here as well as in onCreate.
        if (!settings.isFirstStart())
            openLockScreen();
    }

}
