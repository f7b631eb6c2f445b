/* Stand-in for the ANT+ plugin library (a device's plug-in, not available here): the release handle of an access request. */
package com.dsi.ant.plugins.antplus.pccbase;

public class v {
	final j controller;

	v(j controller) {
		this.controller = controller;
	}

	/** Closes the connection: the controller drops its listeners. */
	public void a() {
		controller.closed = true;
		controller.release();
	}
}
