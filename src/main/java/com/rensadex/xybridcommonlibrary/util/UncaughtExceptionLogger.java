/*
 * Writes a plain-text report of an uncaught throwable to a new file named from the configured path
 * prefix, a timestamp to the second and ".exception". The report lists the cause, both messages,
 * toString() and each stack frame. Errors while writing are logged rather than thrown out of the
 * handler.
 */
package com.rensadex.xybridcommonlibrary.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The Class UncaughtExceptionLogger listens for errors in threads and logs
 * information to a file.
 */
public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {

	/** Tag for debugging */
	private static final String TAG = "UncaughtExceptionLogger";

	/** Location of log file */
	private String mFilePath = "";


	/**
	 * Constructor
	 *
	 * @param filePath   the file path
	 */
	public UncaughtExceptionLogger(String filePath) {
		// Used as a filename prefix with no separator added, so a directory needs its own trailing
		// slash.
		mFilePath = filePath;
	}


	/**
	 * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Writer file = null;

		try {
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			// Append mode means two failures within the same second share one file, one report
			// after another.
			file = new BufferedWriter(new FileWriter(mFilePath + sdf.format(cal.getTime()) + ".exception", true));

			file.write("Exception Report:\n"); 
			file.write("=================\n"); 
			
			file.write("ex.getCause():\n"); 
			// A null cause or message is written as the text "null" by string concatenation
			// instead of throwing.
			file.write(ex.getCause() + "\n"); 

			file.write("getLocalizedMessage():\n"); 
			file.write(ex.getLocalizedMessage() + "\n");

			file.write("getMessage():\n"); 
			file.write(ex.getMessage() + "\n");

			file.write("toString():\n"); 
			file.write(ex.toString() + "\n");
			
			file.write("getStackTrace():\n"); 
			for (StackTraceElement traceItem : ex.getStackTrace()) {
				file.write(traceItem.toString() + "\n");
			}
			
		} catch (Exception e) {
			Log.e(TAG, "Exception caught by uncaughtException: " + e.getMessage());
		} finally {
			// The writer is null if opening the file failed; closing it also flushes any buffered
			// report text.
			if (file != null) {
				try {
					file.close();
				} catch (IOException e1) {
					Log.e(TAG, "Exception trying to write exception log to file: " + e1.getMessage());
				}
			}
		}
	}
	
	
}
