/*
 * Decides once per device whether each local A/B test is in its test or control group and keeps
 * the answer in a private SharedPreferences file. isTestEnabled returns a stored result if
 * present; otherwise it asks the bucketing algorithm, saves the outcome under the test's
 * preference key and returns it, so later calls and restarts give the same group.
 */
package com.galvaria.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public class LocalABTestManager {
  static final String SHARED_PREF_KEY = "local_ab_test";

  private final Context context;
  private final BucketingAlgorithm algorithm;

  public LocalABTestManager(Context context, String deviceId) {
    this.context = context.getApplicationContext();
    this.algorithm = new IdAndHashAlgorithm(deviceId);
  }

  // Lets the caller supply its own bucketing algorithm
  LocalABTestManager(Context context, BucketingAlgorithm algorithm) {
    this.context = context.getApplicationContext();
    this.algorithm = algorithm;
  }

  public boolean isTestEnabled(LocalABTest test) {
    // A null test counts as disabled and nothing is stored.
    if (test == null) {
      return false;
    }
    final Boolean testEnabled = getSharedPreferenceForTest(test);
    if (testEnabled == null) {
      final boolean evalResult = evaluate(test);
      storeSharedPreferenceForTest(test, evalResult);
      return evalResult;
    } else {
      return testEnabled;
    }
  }

  private boolean evaluate(LocalABTest test) {
    return algorithm.evaluate(test.getName(), test.getTestBucketPercentage());
  }

  @Nullable
  private Boolean getSharedPreferenceForTest(LocalABTest test) {
    final SharedPreferences prefs = getSharedPreferences();
    final String testKey = test.getSharedPreferenceName();
    // contains is checked first so a missing key yields null and triggers evaluation, while a
    // stored false stays false.
    return !prefs.contains(testKey) ? null : prefs.getBoolean(testKey, false);
  }

  private SharedPreferences getSharedPreferences() {
    return context.getSharedPreferences(SHARED_PREF_KEY, Context.MODE_PRIVATE);
  }

  private void storeSharedPreferenceForTest(LocalABTest test, boolean evalResult) {
    final SharedPreferences sharedPreferences = getSharedPreferences();
    // apply writes to disk in the background, but the in-memory value is updated at once, so the
    // next read already sees it.
    sharedPreferences.edit()
            .putBoolean(test.getSharedPreferenceName(), evalResult)
            .apply();
  }

  public Map<String, String> getAllActiveTestVariants() {
    Map<String, String> activeVariants = new ArrayMap<>();
    // Evaluates and stores every declared test as a side effect; with no constants in LocalABTests
    // the map comes back empty.
    for (LocalABTest test : LocalABTests.values()) {
      activeVariants.put(test.getName(), isTestEnabled(test) ? test.getTestVariantName() : test.getControlVariantName());
    }
    return activeVariants;
  }
}
