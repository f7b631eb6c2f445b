/*
 * Two public switches, both on by default, handed to HTTP request tasks.
 */
package com.calvitec.common;

public class ConnectionFlags
{
	public boolean verbose;
	public boolean resumeDownloads;
	
	public ConnectionFlags(){
		verbose = true;
		resumeDownloads = true;
	}
}
