// Stand-in for the support library's AppCompatActivity (appcompat-v7 is served only as AARs with
// resources): an Activity whose support action bar hands on to the platform's action bar.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // Unlike AppCompatActivity, this never returns null.
        return new ActionBar(getActionBar());
    }
}
