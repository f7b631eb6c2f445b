/*
 * Runs HTTP delete, download, upload, HEAD and POST requests and connectivity checks, building a
 * fresh HttpRequestTask for each call from the shared activity and ConnectionFlags. Each request
 * method registers its task in activeRequests, waits for the task's result and then removes the
 * task. JNI_HTTPCancel cancels every registered task whose requestId matches. For a cancel to
 * reach a request, it must come from another thread while that request call is still waiting.
 * JNI_StartWebNavigator opens a URL through an ACTION_VIEW intent.
 */
package com.calvitec.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calvitec.twonav.app.UpdateMonitorBridge;

import java.util.Enumeration;
import java.util.Vector;

public class AndroidInternetInterface {
	private Activity activity = null;
	/**
	 * Passed only to the download, upload and post tasks.
	 */
	private UpdateMonitorBridge updateMonitor = null;
	private ConnectionFlags flags = null;
	/**
	 * Tasks now running. Vector methods are synchronized; a cancel walks a copy, so requests may add
	 * and remove entries meanwhile.
	 */
	private Vector activeRequests;
	
	public AndroidInternetInterface(Activity _activity, UpdateMonitorBridge _updateMonitor, ConnectionFlags _flags) {
		activity = _activity;
		updateMonitor = _updateMonitor;
		this.flags = _flags;
		activeRequests = new Vector();
	}
	
	public void JNI_HTTPCancel(int _identifier)
	{
		Enumeration e = ((Vector) activeRequests.clone()).elements();
		
		while(e.hasMoreElements()){
			HttpRequestTask task = (HttpRequestTask) e.nextElement();
			// Matching is by requestId alone, so tasks sharing an identifier are all cancelled.
			if(task.requestId == _identifier) {
				task.cancel();
			} 
		}		
	}
	
	public String JNI_HTTPDeleteCallBack(String _url, int _identifier)
	{
		HttpRequestTask task = new HttpRequestTask(activity, flags);
		// The task is registered before the waiting call so that a cancel issued meanwhile can
		// find it.
		activeRequests.add(task);
		
		String result = task.deleteResource(_url, _identifier);
		
		activeRequests.remove(task);
		return result;
	}

	public String JNI_HTTPDownloadCallBack(String _url, int _toFile,
			String _filePath, String _fileName, String _contentType, String _userAgent,
			long _tmQoSMngr, int _identifier, int _connectTimeout) {

		HttpRequestTask task = new HttpRequestTask(activity, flags);
		activeRequests.add(task);
		
		String result = task.downloadFile(updateMonitor, _url, _toFile, _filePath,
				_fileName, _contentType, _userAgent, _identifier, _connectTimeout);
		
		activeRequests.remove(task);
		return result;
		
	}
	
	public String JNI_HTTPFileUploadCallBack(String _url, String _filePath,
			String _data, String _field, int _identifier) {

		HttpRequestTask task = new HttpRequestTask(activity, flags);
		activeRequests.add(task);
		
		String result = task.uploadFile(updateMonitor, _url, _filePath, _data, _field, _identifier);
		
		activeRequests.remove(task);
		return result;
	}


	public String JNI_HTTPHeadCallBack(String _url, int _identifier) {
		
		HttpRequestTask task = new HttpRequestTask(activity, flags);
		activeRequests.add(task);
		
		String result = task.fetchHeaders(_url, _identifier);
		
		activeRequests.remove(task);
		return result;
		
	}

	public boolean JNI_IsInternetAvailable() {
		// A throwaway task is registered here too, even though it only checks connectivity.
		HttpRequestTask task = new HttpRequestTask(activity, flags);
		activeRequests.add(task);
		
		boolean result = task.isNetworkConnected();
		
		activeRequests.remove(task);
		return result;
	}


	public String JNI_PostHTTPStrCallBack(String _url, String _sendData,int _identifier) {
		HttpRequestTask task = new HttpRequestTask(activity, flags);
		activeRequests.add(task);
		
		String result = task.postData(updateMonitor, _url, _sendData, _identifier);
		
		activeRequests.remove(task);
		return result;
	}
	
	public void JNI_StartWebNavigator(String _url)
	{		
        // Uri.parse does not validate the string; a URL with no handling activity fails at
        // startActivity with ActivityNotFoundException.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
        activity.startActivity(browserIntent);
	}

}
