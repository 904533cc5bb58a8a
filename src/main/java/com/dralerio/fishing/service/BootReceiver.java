/*
 * Reacts to any broadcast it is registered for by starting ReportService with a bare intent that
 * carries no extras.
 */
package com.dralerio.fishing.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the report service after a reboot
 */
public class BootReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Intent service_intent = new Intent(context, ReportService.class);
    context.startService(service_intent);
  }
}
