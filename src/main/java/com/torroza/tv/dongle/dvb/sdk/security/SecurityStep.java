/*
 * Base for handshake handlers, holding a readiness flag and class-name tag.
 */
package com.torroza.tv.dongle.dvb.sdk.security;

abstract class SecurityStep {
	protected boolean ready = false;
	private String tag = getClass().getSimpleName();
}
