// Stand-in for appcompat's ActionBarActivity, which no registry serves: the app asks for no title
// bar, so the served support-v4 FragmentActivity is all that it needs.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity
{
}
