/*
 * Public entry point of an analytics kit. onPreExecute reads version and install-time data from
 * the package, builds and starts an AnswersInitializer, and then sets the eventsDisabled flag that
 * every submitEvent overload checks. doInBackground delegates to fetchSettings, which waits for
 * settings and then either hands the analytics part to that controller or stops it. Event, crash
 * and logged-exception calls all share the controller field and are not forwarded while it is
 * null.
 */
package com.crashlytics.android.answers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;

import strings.StringTable;

/**
 * Kit that forwards events to its controller. Nothing is forwarded until onPreExecute has created and
 * started that controller.
 */
public class Answers extends io.fabric.sdk.android.Kit<Boolean> {
  /**
   * Stays false until onPreExecute reaches the takeover check; any setup failure before that point
   * leaves it false.
   */
  boolean eventsDisabled = false;
  /**
   * Assigned in onPreExecute just before start() is called; fetchSettings and each submit method
   * go through this field.
   */
  AnswersInitializer controller;

  /**
   * Looks the kit up in Fabric's registry instead of creating one.
   */
  public static Answers getInstance() {
    return io.fabric.sdk.android.Fabric.getKit(Answers.class);
  }

  /**
   * Each submitEvent overload follows the same rule. A null event throws NullPointerException.
   * When the flag is set, the event is logged and dropped. Otherwise it goes to the controller if one
   * exists.
   */
  public void submitEvent(PredefinedEvent predefinedEvent) {
    if (predefinedEvent == null) {
      throw new NullPointerException(StringTable.get(959));
    }

    // The flag comes from ReportingTakeover.isTakenOver(context) in onPreExecute. While it is
    // true, no event reaches the controller.
    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(958));
      return;
    }

    // controller stays null until onPreExecute succeeds, so events submitted earlier are lost
    // without any log.
    if (controller != null) {
      // Unlike the other overloads, a PredefinedEvent goes to onCustomEvent instead of
      // onPredefinedEvent.
      controller.onCustomEvent(predefinedEvent);
    }
  }

  public void submitEvent(AddToCartEvent addToCartEvent) {
    if (addToCartEvent == null) {
      throw new NullPointerException(StringTable.get(945));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(944));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(addToCartEvent);
    }
  }

  public void submitEvent(LoginEvent loginEvent) {
    if (loginEvent == null) {
      throw new NullPointerException(StringTable.get(943));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(942));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(loginEvent);
    }
  }

  public void submitEvent(SearchEvent searchEvent) {
    if (searchEvent == null) {
      throw new NullPointerException(StringTable.get(951));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(950));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(searchEvent);
    }
  }

  public void submitEvent(w event) {
    if (event == null) {
      throw new NullPointerException(StringTable.get(961));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(960));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(event);
    }
  }

  public void submitEvent(SignUpEvent signUpEvent) {
    if (signUpEvent == null) {
      throw new NullPointerException(StringTable.get(953));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(952));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(signUpEvent);
    }
  }

  public void submitEvent(z event) {
    if (event == null) {
      throw new NullPointerException(StringTable.get(965));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(964));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(event);
    }
  }

  public void submitEvent(y event) {
    if (event == null) {
      throw new NullPointerException(StringTable.get(963));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(962));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(event);
    }
  }

  public void submitEvent(PurchaseEvent purchaseEvent) {
    if (purchaseEvent == null) {
      throw new NullPointerException(StringTable.get(941));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(940));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(purchaseEvent);
    }
  }

  public void submitEvent(StartCheckoutEvent startCheckoutEvent) {
    if (startCheckoutEvent == null) {
      throw new NullPointerException(StringTable.get(955));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(954));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(startCheckoutEvent);
    }
  }

  public void submitEvent(ContentViewEvent contentViewEvent) {
    if (contentViewEvent == null) {
      throw new NullPointerException(StringTable.get(947));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(946));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(contentViewEvent);
    }
  }

  public void submitEvent(CustomEvent customEvent) {
    if (customEvent == null) {
      throw new NullPointerException(StringTable.get(957));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(956));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(customEvent);
    }
  }

  public void submitEvent(ShareEvent shareEvent) {
    if (shareEvent == null) {
      throw new NullPointerException(StringTable.get(949));
    }

    if (eventsDisabled == true) {
      this.logDebug(StringTable.get(948));
      return;
    }

    if (controller != null) {
      controller.onPredefinedEvent(shareEvent);
    }
  }

  /**
   * Not gated by eventsDisabled. Only the session id of the logged exception is passed on, and
   * only when a controller exists; in that case a null argument throws NullPointerException.
   */
  public void submitCustomerData(io.fabric.sdk.android.services.common.CrashEvent.LoggedException customerData) {
    if (controller != null) {
      controller.onLogMessage(customerData.getSessionId());
    }
  }

  /**
   * Passes the crash's session id and exception name; like submitCustomerData, it ignores
   * eventsDisabled.
   */
  public void submitCrash(io.fabric.sdk.android.services.common.CrashEvent.Crash crash) {
    if (controller != null) {
      controller.onCrash(crash.getSessionId(), crash.getExceptionName());
    }
  }

  /**
   * Reads a manifest meta-data string through CommonUtils; fetchSettings passes the result to the
   * controller along with the analytics settings.
   */
  String getProtocolAndHostOverride() {
    return io.fabric.sdk.android.services.common.CommonUtils.getMetaDataString(this.getContext(), StringTable.get(975));
  }

  /**
   * Collects version and install data and starts the controller. A false return means setup failed
   * and controller may be null.
   */
  @Override
  @SuppressLint(value = "NewApi")
  protected boolean onPreExecute() {
    try {
      Context context = this.getContext();
      PackageManager packageManager = context.getPackageManager();
      String packageName = context.getPackageName();
      // Flags of 0 request basic package data only. A missing package throws
      // NameNotFoundException, which the catch below turns into a false result.
      PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
      String versionCode = Integer.toString(packageInfo.versionCode);
      // versionName may be absent from the manifest, so a fixed fallback string takes its place.
      String versionName =
          packageInfo.versionName == null ? StringTable.get(976) : packageInfo.versionName;
      long installedAt;
      // firstInstallTime exists from API 9. Older devices fall back to the APK file's
      // last-modified time, which File.lastModified reports as 0 if the file cannot be read.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        installedAt = packageInfo.firstInstallTime;
      } else {
        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
        installedAt = new File(applicationInfo.sourceDir).lastModified();
      }

      this.controller =
          AnswersInitializer.create(
              this, context, this.getIdManager(), versionCode, versionName, installedAt);
      // The controller is started before the takeover check, so it runs even when submitEvent will
      // later drop every event.
      this.controller.start();

      eventsDisabled = new io.fabric.sdk.android.services.common.ReportingTakeover().isTakenOver(context);

      return true;
    } catch (Exception exception) {
      io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(977), StringTable.get(978), exception);
      return false;
    }
  }

  protected Boolean fetchSettings() {
    try {
      // Blocks until settings are available; a null result means none could be loaded, so the kit
      // reports false.
      io.fabric.sdk.android.services.settings.SettingsData settings = io.fabric.sdk.android.services.settings.Settings.getInstance().awaitSettingsData();
      if (settings == null) {
        io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(967), StringTable.get(968));
        return Boolean.valueOf(false);
      } else if (settings.features.collectAnalytics) {
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(969), StringTable.get(970));
        this.controller.onSettingsLoaded(settings.analytics, this.getProtocolAndHostOverride());
        return Boolean.valueOf(true);
      } else {
        io.fabric.sdk.android.Fabric.getLogger().debug(StringTable.get(971), StringTable.get(972));
        this.controller.stop();
        return Boolean.valueOf(false);
      }
    } catch (Exception exception) {
      io.fabric.sdk.android.Fabric.getLogger().error(StringTable.get(973), StringTable.get(974), exception);
      return Boolean.valueOf(false);
    }
  }

  @Override
  public String getIdentifier() {
    return StringTable.get(966);
  }

  @Override
  public String getVersion() {
    return StringTable.get(939);
  }

  @Override
  protected Boolean doInBackground() {
    return this.fetchSettings();
  }

  /**
   * Despite its name, this writes at warn level and places the message between two fixed strings.
   */
  private void logDebug(String message) {
    io.fabric.sdk.android.Fabric.getLogger()
        .warn(
            StringTable.get(936),
            StringTable.get(937) + message + StringTable.get(938));
  }
}
