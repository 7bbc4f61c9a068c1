package com.rensadex.xybridcommonlibrary.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks a list of AsyncTasks whose Context can be attached and detached
 * together when an Activity or Service comes and goes.
 */
public class AsyncTaskList {

	/** List of ContextAwareAsyncTasks */
	private List<AbstractContextAwareAsyncTask> mTaskList = null;
	
	
	/**
	 * Instantiates a new async task list.
	 */
	public AsyncTaskList() {
		mTaskList = new ArrayList<AbstractContextAwareAsyncTask>();
	}

	/**
	 * Adds the AbstractContextAwareAsyncTask task.
	 *
	 * @param task the an AbstractContextAwareAsyncTask task
	 */
	public void addTask(AbstractContextAwareAsyncTask task) {
		mTaskList.add(task);
	}
	
	/**
	 * Removes the AbstractContextAwareAsyncTask task.
	 *
	 * @param task the an AbstractContextAwareAsyncTask task
	 */
	public void removeTask(AbstractContextAwareAsyncTask task) {
		// Only the first matching entry is removed, so a task added twice stays in the list once.
		mTaskList.remove(task);
	}
	
	/**
	 * Attach the passed Context to the list of threads.
	 *
	 * @param context the Activity or Service Context 
	 */
	public void attachContext(Context context) {
		// This reaches every task still listed, including finished ones, until removeTask or clear
		// drops them.
		for (AbstractContextAwareAsyncTask task : mTaskList) {
			task.attachContext(context);
		}
	}

	/**
	 * Detach the Context from the list of threads.
	 *
	 */
	public void detachContext() {
		// Call this when the Activity or Service goes away, so no listed task keeps its Context.
		for (AbstractContextAwareAsyncTask task : mTaskList) {
			task.detachContext();
		}
	}
	
	/**
	 * Clear the list.
	 */
	public void clear() {
		mTaskList.clear();
	}
	
	/**
	 * Cancel all AsyncTasks in the list.
	 */
	public void cancel() {
		for (AbstractContextAwareAsyncTask task : mTaskList) {
			// cancel(true) may interrupt a running task. Cancelled tasks stay listed until clear()
			// is called.
			task.cancel(true);
		}
	}
}
