package com.rensadex.xybridcommonlibrary.util;

import android.content.Context;

/**
 * The Interface ContextAwareAsyncTask.
 */
public interface ContextAwareAsyncTask {

	/**
	 * Detach context.
	 */
	void detachContext();
	
	/**
	 * Attach context.
	 *
	 * @param context the context to attach
	 */
	void attachContext(Context context);
}
