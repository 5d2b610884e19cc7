package com.android.tv.crenova.wms;

public interface RegisterDongleOnLineInterface {
  void onRegisterDongleOnLineFinish(String statusText, boolean statusMode);
}
