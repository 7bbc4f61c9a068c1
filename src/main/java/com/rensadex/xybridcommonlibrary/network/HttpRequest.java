/*
 * Sends an HTTP GET or POST with a parameter string and keeps the last outcome (status code,
 * status message and body bytes) in instance fields. For the non-secure path, makeRequest calls
 * makeUnsecuredRequest once per attempt. That method resets the fields and fills them in, and
 * makeRequest reads them to decide whether to retry. getResponseCode, getResponseMessage and
 * getBytes report whatever the last attempt left.
 */
package com.rensadex.xybridcommonlibrary.network;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class HttpRequest {
    
    /* Connection/Read timeouts for HTTP requests (in ms) */
    private static final int CONNECT_TIMEOUT = 2000;
    /**
     * Applies to each read from the response stream, not to the whole body.
     */
    private static final int READ_TIMEOUT = 2000;
    
    /**
     * The loop keeps going while numberOfCalls <= 3, so up to four attempts run: after the fourth
     * failure numberOfCalls is 4 and the loop stops.
     */
    private static final int MAX_HTTP_REQUESTS = 3;
    /**
     * The sleep also follows the final failed attempt, so four failures add about 400 ms.
     */
    private static final int HTTP_REQUEST_DELAY = 100; // ms
    
    public static final String REQUEST_METHOD_GET = "GET";
    public static final String REQUEST_METHOD_POST = "POST";
    
    /**
     * 0 before any status is read; makeUnsecuredRequest sets 400 for a malformed URL and -1 when
     * no status could be read.
     */
    private int mResponseCode = 0;
    private String mResponseMessage;
    /**
     * Null when the body was empty, zero-length or never read.
     */
    private byte[] mPayload;
    
    private static final String TAG = "HttpRequest";
    
    /* Make an HTTP request, retrying after a delay on failure */
    public String makeRequest(String urlString, String paramString, String requestMethod, boolean isSecure) {
    	Log.d(TAG, "+makeRequest()");
    	int numberOfCalls = 0;
    	boolean requestOk = false;
    	byte[] content = null;
    	String responseContents = null;
    	do {
    		 Log.d(TAG, "HTTP request attempt number " + Integer.toString(numberOfCalls + 1));

			if (!isSecure) {
				makeUnsecuredRequest(urlString, paramString, requestMethod);
			}
			
    		Log.d(TAG, "Http Response Code: " + mResponseCode);
 		   	// Only status 200 ends the retries; any other code, 404 included, leads to another
 		   	// attempt.
 		   	if (mResponseCode == HttpURLConnection.HTTP_OK) {
 		   		Log.d(TAG, "HTTP response OK");
 			   	// Set before the body is checked, so a 200 whose body is discarded below stops
 			   	// retrying yet returns null.
 			   	requestOk = true;
 			   	if (mPayload != null) {
 			   		// Decodes with the platform default charset.
 			   		responseContents = new String(mPayload);
 			   		// matches() must cover the whole string and "." does not cross line breaks, so
 			   		// only a single-line body containing "Error" or "error" is discarded; for
 			   		// example {"msg":"Error"} is dropped.
 			   		if (responseContents.matches(".*[Ee]rror.*")) {
 				   		Log.e(TAG, "Error message found in Http response. Discarding content.");
 				   		responseContents = null;
 			   		}
 			   	} else {
 			  	 	Log.d(TAG, "Content is null");
 			   	}
 		   	} else {
 		   		Log.d(TAG, "HTTP response error");
 		   	}
 		   	if (!requestOk) {
 		   		Log.d(TAG, "Delaying after HTTP request failure for " + Long.toString(HTTP_REQUEST_DELAY) + " ms");
 		   		try {
 		   			Thread.sleep(HTTP_REQUEST_DELAY);
 		   		} catch (Exception e) {
 		   			Log.e(TAG, "Error delaying after HTTP request " + Long.toString(HTTP_REQUEST_DELAY) + " " + e.getMessage());
 		   		}
  		   	}
 		   	numberOfCalls++;
    	} while (requestOk == false && numberOfCalls <= MAX_HTTP_REQUESTS);
    	Log.d(TAG, "-makeRequest()");
    	if (requestOk && responseContents != null) {
    		Log.d(TAG, "HTTP response OK: Returning content");
    		return responseContents;
    	} else {
    		Log.d(TAG, "HTTP response failed: Returning null");
    		return null;
    	}
    }
    
    /* Return the HTTP response code */
    public int getResponseCode() {
    	// Reflects only the last attempt made by makeRequest.
    	return mResponseCode;
    }
    
    /* Return the HTTP response message */
    public String getResponseMessage() {
    	return mResponseMessage;
    }
    
    /**
     * Clears the three result fields first so nothing from an earlier attempt survives a failure
     * in this one.
     */
    private synchronized void makeUnsecuredRequest(String urlString, String paramString, String requestMethod) {
		URL grnServerURL = null;
    	HttpURLConnection conn = null;
    	mResponseCode = 0;
    	mResponseMessage = null;
    	mPayload = null;
 
    	if (requestMethod.equals(REQUEST_METHOD_GET)) {
    		urlString = urlString + "?" + paramString;
    	}
    	
	   	try {
	   		grnServerURL = new URL(urlString);
	   	} catch (MalformedURLException mue) {
	   		Log.e(TAG, "MalformedURLException Exception trying to create URL" + mue.getMessage());
	   		// Bad request marks a malformed URL; no request was sent.
	   		mResponseCode = HttpURLConnection.HTTP_BAD_REQUEST;
    		mResponseMessage = mue.getMessage();
	   		return; 
	   	}
		try {
			// Disable keep-alive so that only a single request is made per connection
			System.setProperty("http.keepAlive", "false");
			conn = (HttpURLConnection)grnServerURL.openConnection();
			conn.setRequestMethod(requestMethod);
			conn.setConnectTimeout(CONNECT_TIMEOUT);
    		conn.setReadTimeout(READ_TIMEOUT);
    		if (requestMethod.equals(REQUEST_METHOD_POST)) {
    			// The body is paramString written with the platform default charset; flush pushes
    			// it out before the status is read.
    			conn.setDoOutput(true);
    			BufferedOutputStream out = new BufferedOutputStream(conn.getOutputStream());
        		OutputStreamWriter writer = new OutputStreamWriter(out);
    			writer.write(paramString);
    			writer.flush();
    			Log.d(TAG, "After flush()");
    		}  else {
    			conn.connect();
    			Log.d(TAG, "After connect()");
    		}
	        // getResponseCode sends the request if it has not been sent yet and waits for the
	        // status line.
	        mResponseCode = conn.getResponseCode();
	        mResponseMessage = conn.getResponseMessage();
	        Log.d(TAG, "Response Code: " + mResponseCode);
	        // HttpURLConnection throws IOException here for statuses of 400 and above, so such
	        // responses reach the catch with the code already stored and no payload.
	        BufferedInputStream reader = new BufferedInputStream(conn.getInputStream());
    		// -1 when the server sends no length (e.g. chunked): then the body is read to its end.
    		int contentLength = conn.getContentLength();
    		Log.d(TAG, "Content length: " + contentLength);
    		// Example: a declared length of 10 where the stream ends after 6 bytes leaves a 6-byte
    		// payload after the copy below.
    		if (contentLength > 0) {
    			Log.d(TAG, "Content length greater than zero");
    			mPayload = new byte[contentLength];
    			int numberOfBytesRead = 0;
    			int readLen = 0;
    			do {
    				// read may return fewer bytes than asked, so the loop continues from the
    				// running offset until the length is reached or the stream ends.
    				readLen = reader.read(mPayload, numberOfBytesRead, contentLength - numberOfBytesRead);
    				if (readLen != -1) {
    					numberOfBytesRead += readLen;
    				}
    			} while (numberOfBytesRead < contentLength && readLen != -1);
    			if (numberOfBytesRead < contentLength) {
    				// The stream ended early: keep only the bytes read.
    				mPayload = Arrays.copyOf(mPayload, numberOfBytesRead);
    			}
    		} else if (contentLength < 0) {
    			// With no declared length, the body is gathered 1024 bytes at a time until end of
    			// stream.
    			ByteArrayOutputStream body = new ByteArrayOutputStream();
    			byte[] buffer = new byte[1024];
    			int readLen;
    			while ((readLen = reader.read(buffer)) != -1) {
    				body.write(buffer, 0, readLen);
    			}
    			// An empty body leaves the payload null, as a zero length does.
    			mPayload = body.size() > 0 ? body.toByteArray() : null;
    		} else {
    			Log.d(TAG, "Content length is zero");
    			mPayload = null;
    		}
		} catch (IOException ioe) {
    		Log.e(TAG, "IOException Exception trying to makeUnsecuredRequest: " + ioe.getMessage());
    		// A status already stored, such as 404 from getInputStream, is kept; otherwise the
    		// status is read again, and -1 with the first error's message is the fallback when
    		// that also fails.
    		if (mResponseCode == 0) {
				try {
					mResponseCode = conn.getResponseCode();
					mResponseMessage = conn.getResponseMessage();
				} catch (IOException ioe2) {
					Log.e(TAG, "IOException Exception trying to get response code: " + ioe2.getMessage());
					if (mResponseCode == 0) {
						mResponseCode = -1;
			    		mResponseMessage = ioe.getMessage();
					}
				}	
    		}
    	} finally {
    		if (conn != null) {
    			// Runs on every path once a connection exists.
    			conn.disconnect();
    		}
    	}
    }
    
    /* Get the bytes of the last response */
    public final byte[] getBytes() {
    	// Returns the field itself, not a copy, and includes a body that makeRequest discarded for
    	// containing "error".
    	return mPayload;
    }

}
