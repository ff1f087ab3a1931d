/*
 * Holds login and connection state for two outside services, Xg and Hx, as mutable flags plus an
 * Xg token, and works out whether each service counts as online.
 */
package com.almerex.obd.client.third;

import android.text.TextUtils;

public class ThirdPartner {
  
  private boolean registerXg = false;
  
  private String tokenXg = "";
  
  private boolean loginHx = false;
  
  private boolean connectHx = false;

  public String getTokenXg() {
    return tokenXg;
  }

  public void setTokenXg(String tokenXg) {
    this.tokenXg = tokenXg;
  }

  public boolean isLoginHx() {
    return loginHx;
  }

  public void setLoginHx(boolean loginHx) {
    this.loginHx = loginHx;
  }

  public boolean isConnectHx() {
    return connectHx;
  }

  public void setConnectHx(boolean connectHx) {
    this.connectHx = connectHx;
  }

  public boolean isRegisterXg() {
    return registerXg;
  }

  public void setRegisterXg(boolean registerXg) {
    this.registerXg = registerXg;
  }
  
  /**
   * TextUtils.isEmpty treats both null and "" as having no token, so a token set to null reads as
   * missing.
   */
  public boolean noXgToken() {
    return TextUtils.isEmpty(this.tokenXg);
  }
  
  /**
   * Hx is online only when both flags are true; either one alone is not enough.
   */
  public boolean isHxOnline() {
    return this.loginHx && this.connectHx;
  }
  
  /**
   * Xg needs the registered flag and a non-empty token together.
   */
  public boolean isXgOnline() {
    return this.registerXg && !TextUtils.isEmpty(this.tokenXg);
  }

}
