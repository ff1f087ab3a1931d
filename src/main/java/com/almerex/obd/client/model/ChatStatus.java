/*
 * Gives ThirdPartner's push and chat accessors the names the screens use. Each method forwards to
 * exactly one inherited method and keeps no state of its own, so its behaviour is ThirdPartner's.
 */
package com.almerex.obd.client.model;

import com.almerex.obd.client.third.ThirdPartner;

/**
 * Push (Xg) and chat (Hx) state by the names the screens use; the fields are ThirdPartner's.
 */
public class ChatStatus extends ThirdPartner {

	public boolean isPushRegistered() {
		return isRegisterXg();
	}

	public void setPushRegistered(boolean registered) {
		setRegisterXg(registered);
	}

	public void setPushToken(String token) {
		setTokenXg(token);
	}

	public String getToken() {
		return getTokenXg();
	}

	public boolean isTokenEmpty() {
		return noXgToken();
	}

	public boolean isLoggedIn() {
		return isLoginHx();
	}

	public void setChatLoggedIn(boolean loggedIn) {
		setLoginHx(loggedIn);
	}

	public void setChatConnected(boolean connected) {
		setConnectHx(connected);
	}
}
