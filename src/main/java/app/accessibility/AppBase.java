package app.accessibility;

import android.app.Application;

/**
 * Application base that App extends.
 */
public class AppBase extends Application {
}
