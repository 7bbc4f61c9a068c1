/*
 * Checks that AsyncTaskList passes attachContext, detachContext and cancel on to each task it
 * holds, and that removeTask excludes a task from all three.
 */
package com.rensadex.xybridcommonlibrary.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskListTest {

    /**
     * A do-nothing task; it is never executed, and only its mContext and cancel state are
     * inspected.
     */
    private static class Task extends AbstractContextAwareAsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }

    @Test
    public void attachesDetachesAndCancelsItsTasks() {
        Context context = RuntimeEnvironment.getApplication();
        Task first = new Task();
        Task second = new Task();
        Task removed = new Task();
        AsyncTaskList list = new AsyncTaskList();
        list.addTask(first);
        list.addTask(second);
        list.addTask(removed);
        // The removed task must stay untouched throughout: its context stays null and it is never
        // cancelled.
        list.removeTask(removed);

        list.attachContext(context);
        assertSame(context, first.mContext);
        assertSame(context, second.mContext);
        assertNull(removed.mContext);

        list.detachContext();
        assertNull(first.mContext);
        assertNull(second.mContext);

        // Cancelling works on tasks that were never executed, and isCancelled then reports true.
        list.cancel();
        assertTrue(first.isCancelled());
        assertTrue(second.isCancelled());
        assertFalse(removed.isCancelled());
    }
}
