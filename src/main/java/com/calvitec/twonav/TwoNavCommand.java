package com.calvitec.twonav;

import com.calvitec.twonav.app.TwoNavActivity;

import java.nio.charset.StandardCharsets;

/**
 * A named command for the engine, with its parameter text. Binary parameters are carried byte for
 * byte, one character each.
 */
public class TwoNavCommand {
	/** The engine message that carries a named command and its parameter. */
	public static final int COMMAND_MESSAGE = 0x405;

	final TwoNavActivity activity;
	final String name;
	final String param;

	public TwoNavCommand(TwoNavActivity activity, String name, String param) {
		this.activity = activity;
		this.name = name;
		this.param = param;
	}

	public TwoNavCommand(TwoNavActivity activity, String name, byte[] data, int length) {
		this(activity, name, new String(data, 0, length, StandardCharsets.ISO_8859_1));
	}

	/** Hands the command to the engine. */
	public void execute() {
		activity.PDAUIEnginePostMessageString(COMMAND_MESSAGE, name, param);
	}
}
