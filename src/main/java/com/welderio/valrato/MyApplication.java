/*
 * Application class that runs an empty initialize hook on the application context, then loads
 * android.os.AsyncTask with Class.forName, which also initializes that class, ignoring any
 * Throwable.
 */
package com.welderio.valrato;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

public class MyApplication extends MultiDexApplication
{
	@Override public void onCreate()
	{
		super.onCreate();

		initialize(this.getApplicationContext());

		try
		{
			Class.forName("android.os.AsyncTask");
		}
		catch (Throwable ignore)
		{
			// ignored
		}
	}

	public void initialize(Context context)
	{
	}
}
