/*
 * Builds the app's shared services once at startup and hands them out through getters reached via
 * the static instance. onCreate wires them in dependency order: the analytics wrapper supplies the
 * device id used by the comms processor and the A/B test manager, the comms processor feeds the
 * API provider, and the API provider's endpoint and home providers go to geolocation. In
 * LeakCanary's analyzer process none of this runs, so every getter returns null there.
 */
package com.galvaria;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.jakewharton.threetenabp.AndroidThreeTen;
import com.squareup.leakcanary.LeakCanary;
import com.galvaria.abtest.LocalABTestManager;
import com.galvaria.api.ApiProvider;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.UiProvider;
import com.galvaria.comms.CommsProcessor;
import com.galvaria.gcm.RegistrationIntentService;
import com.galvaria.platform.FbSessionSynchroniser;
import com.galvaria.platform.GeoLocation;
import com.galvaria.platform.StartsSoonNotificationHandler;
import com.galvaria.reporting.CrashlyticsTree;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.reporting.analytics.AnalyticsWrapperImpl;
import com.galvaria.reporting.analytics.LoggedInVerifier;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.settings.SettingsDebug;
import com.galvaria.settings.SettingsUser;
import com.galvaria.ui.ImageSizes;
import com.galvaria.ui.UiUtil;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import timber.log.Timber;

public class YPlanApplication extends Application {
  /**
   * Set in the constructor, so it exists before onCreate runs, but its service fields stay null
   * until onCreate finishes.
   */
  private static YPlanApplication instance;

  private CommsProcessor commsProcessor;
  private GeoLocation geoLocation;
  private ApiProvider apiProvider;
  private UiProvider uiProvider;
  private AnalyticsWrapper analyticsWrapper;
  private Handler uiHandler;
  private StartsSoonNotificationHandler startsSoonNotification;
  private ImageSizes imageSizes;
  private LocalABTestManager localABTestManager;

  @SuppressWarnings("unused")
  public YPlanApplication() {
    instance = this;
  }

  public static YPlanApplication getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // The heap analyzer runs in its own process; skipping setup there keeps crash reporting, push
    // registration and the services out of that process.
    if (!LeakCanary.isInAnalyzerProcess(this)) {
      LeakCanary.install(this);

      initFabric();

      initThreeTen();
      initTimber();

      initialiseGcm();
      FacebookSdk.sdkInitialize(this);

      initialiseAdjust();

      uiHandler = new Handler();

      SettingsDebug.init(this);
      SettingsUser settingsUser = new SettingsUser(this);
      SettingsApplication appSettings = new SettingsApplication(this);
      analyticsWrapper = initAnalyticsWrapper(appSettings);
      // The device id is read once here for the comms processor; the A/B test manager below reads
      // it again from the same wrapper.
      String deviceId = analyticsWrapper.getDeviceId();
      commsProcessor = new CommsProcessor(this, settingsUser, deviceId);
      commsProcessor.setServer(SettingsDebug.getDebugServer());
      // Answers from the comms processor at the moment it is asked, returning false while that
      // field is null.
      analyticsWrapper.setLoggedInVerifier(new LoggedInVerifier() {
        @Override
        public boolean isUserLoggedIn() {
          return commsProcessor != null && commsProcessor.isLoggedIn();
        }
      });
      uiProvider = new UiProvider();
      apiProvider = new ApiProvider(this, commsProcessor, settingsUser, appSettings);

      startsSoonNotification = new StartsSoonNotificationHandler();

      // Both providers come from apiProvider, so it must be built before GeoLocation; the
      // first-launch flag from app settings is passed alongside them.
      ArrayList<EndPointProvider> locationAwareProviders = new ArrayList<>();
      locationAwareProviders.add(apiProvider.getEndPointProvider(EndPointList.DEVICE));
      locationAwareProviders.add(apiProvider.getHomeProvider());
      geoLocation = new GeoLocation(this, locationAwareProviders, appSettings.isFirstTimeAppOpened());

      new FbSessionSynchroniser(apiProvider);

      imageSizes = new ImageSizes(getResources());

      localABTestManager = new LocalABTestManager(this, analyticsWrapper.getDeviceId());
    }
  }

  /**
   * Protected so a subclass can replace the ThreeTen time-zone initialisation.
   */
  @SuppressWarnings("WeakerAccess")
  protected void initThreeTen() {
    AndroidThreeTen.init(this);
  }

  /**
   * Protected and non-null so a subclass can supply a different AnalyticsWrapper; onCreate calls
   * getDeviceId on the result straight away.
   */
  @NonNull
  protected AnalyticsWrapper initAnalyticsWrapper(SettingsApplication appSettings) {
    return new AnalyticsWrapperImpl(this, appSettings);
  }

  private void initTimber() {
    Timber.plant(new CrashlyticsTree());
  }

  private void initialiseAdjust() {
    String appToken = "YOUR_ADJUST_APP_TOKEN";
    String environment = "production";
    AdjustConfig config = new AdjustConfig(this, appToken, environment);
    Adjust.onCreate(config);
  }

  private void initFabric() {
    Crashlytics crashlyticsKit = new Crashlytics.Builder()
            .core(new CrashlyticsCore.Builder()
                    .disabled(false)
                    .build())
            .build();

    // Registers the Crashlytics kit, built above with its core explicitly enabled.
    Fabric.with(this, crashlyticsKit);
  }

  private void initialiseGcm() {
    // Push registration starts only when Google Play Services is available; otherwise
    // RegistrationIntentService is not launched from here.
    if (UiUtil.isGooglePlayServicesAvailable(this)) {
      final Intent intent = new Intent(this, RegistrationIntentService.class);
      startService(intent);
    }
  }

  public CommsProcessor getCommsProcessor() {
    return commsProcessor;
  }

  public ApiProvider getApiProvider() {
    return apiProvider;
  }

  public UiProvider getUiProvider() {
    return uiProvider;
  }

  public AnalyticsWrapper getAnalyticsWrapper() {
    return analyticsWrapper;
  }

  public GeoLocation getGeoLocation() {
    return geoLocation;
  }

  /**
   * Created in onCreate without a Looper argument, so it posts to the thread running onCreate,
   * which for an Application is the main thread.
   */
  public Handler getUiHandler() {
    return uiHandler;
  }

  public ImageSizes getImageSizes() {
    return imageSizes;
  }

  public LocalABTestManager getLocalABTestManager() {
    return localABTestManager;
  }
}
