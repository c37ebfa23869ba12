package com.app.dailyhoroscope.activities;

import android.content.Context;

/**
 * Activity capable of showing / hiding progress bar,
 * getting results of computing, dealing with error, ...
 * 
 * @param <T>
 * type of the results.
 *
 */
public interface PublishActivity<T>
{
	
	/**
	 * Show the aknowledged progress bar.
	 */
	void showProgressBar();
	
	/**
	 * Hide the aknowledged progress bar.
	 */
	void hideProgressBar();
	
	/**
	 * Publish the results.
	 * 
	 * @param results
	 * results to publish.
	 */
	void publish(T ...results);
	
	/**
	 * Deals with the errors occured.
	 * 
	 * @param exception
	 * exceptions occured.
	 */
	void error(Exception exception);
	
	/**
	 * Wrapper of context.getApplicationContext()
	 *  @return
	 * the context of the application.
	 */
	Context getAppContext();

	/**
	 * Receives computed results. The implementation shown keeps only results[0], so callers must pass at
	 * least one element.
	 */
	void setResult(T... results);
	
}
