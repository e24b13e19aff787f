package com.elravo.adn.huichuan.webview;

import android.app.Activity;
import android.os.Bundle;

import com.elravo.api.IActivityBridge;
import com.elravo.api.SdkActivityImpManager;

/**
 * The shell of the landing page: runs the implementation registered under the intent's "data" key.
 */
public class BrowserActivity extends Activity {

    private IActivityBridge mImp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is the intent's "data" extra; when nothing is registered under it, the activity
        // finishes at once.
        mImp = SdkActivityImpManager.get(getIntent().getStringExtra("data"));
        if (mImp == null) {
            finish();
            return;
        }
        mImp.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mImp stays null when onCreate finished early, so neither onDestroy nor unregister runs
        // then.
        if (mImp != null) {
            mImp.onDestroy();
            // Dropping the entry releases the manager's reference to the implementation.
            SdkActivityImpManager.unregister(getIntent().getStringExtra("data"));
        }
    }
}
