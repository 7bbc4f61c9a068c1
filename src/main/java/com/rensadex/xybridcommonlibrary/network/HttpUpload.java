/*
 * Builds and streams one multipart/form-data POST over a single connection. connect opens the
 * connection, picks the boundary and opens the output stream. appendParam, appendContentHeader,
 * append and write then add the body in order, and appendBoundary writes the closing delimiter.
 * disconnect closes the stream, which ends the body, then reads the status and drops the
 * connection. Every writing method uses mWriter, so connect must succeed before any of them.
 */
package com.rensadex.xybridcommonlibrary.network;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUpload {
	
	/* Connection/Read timeouts for HTTP requests (in ms) */
    private static final int CONNECT_TIMEOUT = 10000;
    /**
     * 150 s, so the server has time to answer after receiving a large upload.
     */
    private static final int READ_TIMEOUT = 150000;
    
    private static final int MAX_HTTP_REQUESTS = 1;
    private static final int HTTP_REQUEST_DELAY = 100; // ms
	
    /**
     * Bytes per chunk in chunked streaming, so the body is sent as it is written without a
     * Content-Length.
     */
    private static final int CHUNK_SIZE = 1024000;
    
    /**
     * Multipart bodies separate header lines and delimiters with CRLF.
     */
    private static final String LINE_BREAK = "\r\n";
    public static final String CHARSET = "UTF-8";

    /**
     * Set by connect and reset to null by disconnect.
     */
    HttpURLConnection mConnection = null;
    BufferedOutputStream mWriter = null;
    
    private int mResponseCode = 0;
    private String mResponseMessage = "";
    
    private static final String TAG = "HttpUpload";
    
    /**
     * Chosen once per connect; every delimiter written afterwards must use this same value, or the
     * server cannot split the parts.
     */
    String mBoundary = "";
	
	public void connect(String urlString) throws IOException {
		Log.d(TAG, "connect()");

		URL grnServerURL = null;
	
    	try {
    		grnServerURL = new URL(urlString);
    		mConnection = (HttpURLConnection)grnServerURL.openConnection();
    		mConnection.setRequestMethod("POST");
    		mConnection.setDoOutput(true);
    		mConnection.setDoInput(true);
    		mConnection.setUseCaches(false);
    		mConnection.setChunkedStreamingMode(CHUNK_SIZE);
    		mConnection.setRequestProperty("Connection", "Keep-Alive");
    		mConnection.setRequestProperty("Charset", CHARSET);
    		mConnection.setConnectTimeout(CONNECT_TIMEOUT);
    		mConnection.setReadTimeout(READ_TIMEOUT);
    		
  			// The current time in milliseconds as hex; for example 1000 would give "3e8".
  			mBoundary = Long.toHexString(System.currentTimeMillis());
  			mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + mBoundary);
  			Log.d(TAG, "setRequestProperty: Content-Type: multipart/form-data; boundary=" + mBoundary);
  			
  			// getOutputStream sends the request headers, so every property above must be set
  			// before this line.
  			mWriter = new BufferedOutputStream(new DataOutputStream(mConnection.getOutputStream()));
    	} catch (MalformedURLException mue) {
    		Log.e(TAG, "MalformedURLException Exception trying to create URL: " + urlString + " - " + mue.getMessage());
	   		// Stored as 400 and rethrown as IOException, so callers deal with a single exception
	   		// type.
	   		mResponseCode = HttpURLConnection.HTTP_BAD_REQUEST;
    		mResponseMessage = mue.getMessage();
    		throw new IOException("MalformedURLException Exception trying to create URL: " +
	   				urlString + " - " + mue.getMessage());
    	} catch (IOException ioe) {
    		Log.e(TAG, "IOException Exception trying to get output stream: " + ioe.getMessage());
    		// Any failure to open the stream is reported as not found.
    		mResponseCode = HttpURLConnection.HTTP_NOT_FOUND;
    		mResponseMessage = ioe.getMessage();
    		// Rethrown after the code is stored, so a caller can still read 404 through
    		// getResponseCode.
    		throw ioe;
    	}
	}
	
	/**
	 * Closing the writer first finishes the chunked body; only then can the server's status be
	 * read. A failure closing the writer still lets the connection step run.
	 */
	public void disconnect() {
		Log.d(TAG, "disconnect()");
		try {
			if (mWriter != null) {
				mWriter.close();
				mWriter = null;
			}
		} catch (IOException ioe) {
			Log.e(TAG, "IOException trying to close data output stream: " + ioe.getMessage());
		}
	    try {
	    	if (mConnection != null) {
	    		// Waits for the server's response; the code stays stored after mConnection is set
	    		// to null.
	    		mResponseCode = mConnection.getResponseCode();
		    	mConnection.disconnect();
		    	mConnection = null;
	    	}
	    } catch (IOException ioe) {
	    	Log.e(TAG, "IOException trying to close HTTP connection: " + ioe.getMessage());
	    	// If the status cannot be read, the connection is still released and mResponseCode
	    	// keeps its earlier value.
	    	if (mConnection != null) {
	    		mConnection.disconnect();
	    		mConnection = null;
	    	}
	    }
	}
	
	public void write(byte[] writeBuffer, int size) throws IOException {
		// Sends the first size bytes of writeBuffer; size must not exceed the buffer's length.
		mWriter.write(writeBuffer, 0, size);
	}
	
	public void append(String line) throws IOException {
		Log.d(TAG, "append: " + line);
		// getBytes() uses the platform default charset rather than CHARSET.
		byte[] lineBytes = line.getBytes();
		mWriter.write(lineBytes, 0, lineBytes.length);
	}
	
	public void appendParam(String paramName, String param) throws IOException {
		// Example: name "id" with value "42" writes "--B", CRLF, the Content-Disposition line,
		// CRLF, CRLF, "42", CRLF, where B is the boundary.
		append("--" + mBoundary);
		append(LINE_BREAK);
		append("Content-Disposition: form-data; name=\"" + paramName + "\"");
		append(LINE_BREAK);
		append(LINE_BREAK);
		append(param);
		append(LINE_BREAK);
	}
	
	/**
	 * The file part always uses field name "textFile" and type text/plain; its data follows
	 * through write, and appendBoundary supplies the CRLF that ends that data.
	 */
	public void appendContentHeader(String filename) throws IOException {
		StringBuffer contentHeader = new StringBuffer();
		contentHeader.append("--" + mBoundary);
		contentHeader.append(LINE_BREAK);
		contentHeader.append("Content-Disposition: form-data; name=\"textFile\"; filename=\"" + filename + "\"");
		contentHeader.append(LINE_BREAK);
		contentHeader.append("Content-Type: text/plain");
		contentHeader.append(LINE_BREAK);
		contentHeader.append(LINE_BREAK);
		append(contentHeader.toString());
	}
	
	public void appendBoundary() throws IOException {
		// The leading CRLF ends the previous part's data and the trailing "--" marks the last
		// delimiter, so nothing may be appended after this.
		StringBuffer contentFooter = new StringBuffer();
		contentFooter.append(LINE_BREAK);
		contentFooter.append("--" + mBoundary + "--");
		contentFooter.append(LINE_BREAK);
		append(contentFooter.toString());
	}
	
	public void flush() throws IOException {
		// Pushes buffered bytes into the connection's stream; disconnect also flushes them when it
		// closes the writer.
		mWriter.flush();
	}
	
    public int getResponseCode() throws IOException {
    	// While connected, this asks the connection and waits for the server; after disconnect, or
    	// after connect failed, it returns the stored code.
    	if (mConnection != null) {
    		mResponseCode = mConnection.getResponseCode();
    	}
    	return mResponseCode;
    }
   
    public String getResponseMessage() throws IOException {
    	// disconnect does not store the message, so afterwards this returns the last message
    	// fetched here, connect's error text, or an empty string.
    	if (mConnection != null) {
    		mResponseMessage = mConnection.getResponseMessage();
    	}
    	return mResponseMessage;
    }
}
