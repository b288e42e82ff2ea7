package landator.bathroom.decor.ideas;

import android.app.Application;

/**
 * The app's Application; gives code without a context of its own (static checks, the provider's
 * messages) access to one.
 */
public class AndromoApplication extends Application {
    /**
     * Set in onCreate and null until then, so static callers must run after the Application has
     * been created.
     */
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
