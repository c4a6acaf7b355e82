/*
 * At process start, resets the shared preferences: the fusion state becomes unset, the error flag
 * is cleared, the page count is set to one with page 0 current. It then installs a default
 * exception handler that simply forwards to the previous handler.
 */
package eu.ralvoza.mobiscan.ui;

import android.app.Application;

import app.prefs.PrefsStore;

public class GFApplication extends Application
{
	private PrefsStore settings;

	@Override
	public void onCreate()
	{
		super.onCreate();
		settings = PrefsStore.getInstance(this);
		settings.setFusionState(PrefsStore.unsetState);
		settings.setError(false);
		settings.setMaxPage(1);
		settings.setCurrentPage(0);        

        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(         
                new Thread.UncaughtExceptionHandler()
                {
            	 	@Override
            		public void uncaughtException(Thread thread, Throwable exception)
            		{
            	 		defaultHandler.uncaughtException(thread, exception);
            		}
                });
	}

}
