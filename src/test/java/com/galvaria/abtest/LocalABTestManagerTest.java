/*
 * Checks the local A/B bucketing: the hash algorithm gives a stable percentage per device and
 * experiment, and the manager keeps the first outcome it returns for a test.
 */
package com.galvaria.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalABTestManagerTest {

  /**
   * Builds a minimal test whose preference name is derived from its name, so each name gets its
   * own preference name.
   */
  private static LocalABTest test(final String name, final int bucket) {
    return new LocalABTest() {
      @Override public String getName() { return name; }
      @Override public int getTestBucketPercentage() { return bucket; }
      @Override public String getTestVariantName() { return "test"; }
      @Override public String getControlVariantName() { return "control"; }
      @Override public String getSharedPreferenceName() { return "pref_" + name; }
    };
  }

  @Test
  public void hashBucketingRepeatsForTheSameDeviceAndStaysInRange() {
    IdAndHashAlgorithm algorithm = new IdAndHashAlgorithm("device-1");
    int percentage = algorithm.getPercentage("experiment");
    assertTrue(percentage >= 0 && percentage < 100);
    assertEquals(percentage, new IdAndHashAlgorithm("device-1").getPercentage("experiment"));
    // The cutoff is strict: with a percentage of 42, a bucket of 42 evaluates false and a bucket
    // of 43 evaluates true.
    assertFalse(algorithm.evaluate("experiment", percentage));
    assertTrue(algorithm.evaluate("experiment", percentage + 1));
  }

  @Test
  public void firstOutcomeIsStoredAndKeptOnLaterCalls() {
    Context context = RuntimeEnvironment.getApplication();
    final boolean[] answer = {true};
    // The lambda reads answer[0] on each call, so flipping it later changes what this algorithm
    // answers.
    LocalABTestManager manager = new LocalABTestManager(context, (name, bucket) -> answer[0]);
    LocalABTest abTest = test("stored", 50);
    assertTrue(manager.isTestEnabled(abTest));
    answer[0] = false;
    // A fresh manager on the same context, whose algorithm now answers false, still reports true,
    // so the first outcome was kept in storage rather than evaluated again.
    assertTrue(new LocalABTestManager(context, (name, bucket) -> answer[0]).isTestEnabled(abTest));
    // A null test is reported as disabled.
    assertFalse(manager.isTestEnabled(null));
  }
}
