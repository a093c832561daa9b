/*
 * AsyncTask taking String parameters and giving an Integer result, whose background step throws
 * AbstractMethodError whenever it runs.
 */
package app.accessibility;

import android.os.AsyncTask;

@Deprecated
public class DeprecatedStringTask extends AsyncTask<String, Void, Integer> {
    public static final int DEFAULT_RESULT = 0;

    @Override
    protected Integer doInBackground(String... params) {
        throw new AbstractMethodError();
    }
}
