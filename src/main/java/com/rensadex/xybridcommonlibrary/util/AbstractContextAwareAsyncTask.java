package com.rensadex.xybridcommonlibrary.util;

import android.content.Context;
import android.os.AsyncTask;

/**
 * The Class AbstractContextAwareAsyncTask.
 * 
 * Allows the Activity/Service Context to be removed from an AsyncTask when
 * the Context goes away (for example during a configuration change)
 * and reattached when the Context returns.
 */
public abstract class AbstractContextAwareAsyncTask<Params, Progress, Result> 
		extends AsyncTask<Params, Progress, Result> 
		implements ContextAwareAsyncTask {

	/** The Activity or Service Context */
	protected Context mContext;
	
	/* (non-Javadoc)
	 * @see com.rensadex.xybridcommonlibrary.util.ContextAwareAsyncTask#detachContext()
	 */
	@Override
	public void detachContext() {
		// mContext stays null until attachContext is called again, so subclass code has to check
		// it before use.
		mContext = null;
	}

	/* (non-Javadoc)
	 * @see com.rensadex.xybridcommonlibrary.util.ContextAwareAsyncTask#attachContext(android.content.Context)
	 */
	@Override
	public void attachContext(Context context) {
		// This replaces any earlier Context, and the task keeps it until detachContext.
		mContext = context;
	}
}
