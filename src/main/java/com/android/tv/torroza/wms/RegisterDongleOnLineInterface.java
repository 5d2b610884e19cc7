/*
 * Callback that receives the registration status text and success flag.
 */
package com.android.tv.torroza.wms;

public interface RegisterDongleOnLineInterface {
  void onRegisterDongleOnLineFinish(String statusText, boolean statusMode);
}
