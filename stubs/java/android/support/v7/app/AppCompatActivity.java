// Stand-in for the Android support library's AppCompatActivity: the framework Activity with the
// Toolbar set as its action bar.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar getSupportActionBar() {
        // A new wrapper on each call, unlike AppCompat, which keeps one.
        return getActionBar() == null ? null : new ActionBar(getActionBar());
    }
}
