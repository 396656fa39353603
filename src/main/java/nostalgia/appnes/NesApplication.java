/*
 * Keeps the running Application in a static field for getInstance and hands it to utilcode when
 * the app starts.
 */
package nostalgia.appnes;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

public class NesApplication extends Application {
    private static NesApplication instance;

    public static NesApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before Utils.init, so getInstance returns the application from here on; before
        // onCreate it is null.
        instance = this;
        // utilcode's SPUtils, FileUtils and Utils.getApp need the application.
        Utils.init(this);
    }
}
