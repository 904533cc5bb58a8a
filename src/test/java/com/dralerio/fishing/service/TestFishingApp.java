/*
 * Registers ReportService's binder for bindService before FishingApp.onCreate runs, and only then
 * creates the service.
 */
package com.dralerio.fishing.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part that Robolectric leaves out (it uses this class in place of FishingApp): Android
 * creates the ReportService that FishingApp starts and hands its binder to bindService.
 */
public class TestFishingApp extends FishingApp {

  @Override
  public void onCreate() {
    ServiceController<ReportService> controller = Robolectric.buildService(ReportService.class);
    // The binder must be registered before super.onCreate(), which binds to the service; onBind is
    // taken from a service whose own onCreate runs afterwards, at controller.create().
    shadowOf(this).setComponentNameAndServiceForBindService(
        new ComponentName(this, ReportService.class), controller.get().onBind(null));
    super.onCreate();
    controller.create();
  }
}
