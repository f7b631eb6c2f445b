package com.calvitec.common;

/**
 * Options handed to every HttpRequestTask. Both default to true.
 */
public class ConnectionFlags
{
	public boolean useCache;
	public boolean retryOnFail;
	
	public ConnectionFlags(){
		useCache = true;
		retryOnFail = true;
	}
}
