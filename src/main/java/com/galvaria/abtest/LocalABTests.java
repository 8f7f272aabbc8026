/*
 * Declares the device-local A/B tests; each constant carries its name, test-group percentage and
 * variant labels, and LocalABTestManager iterates over them.
 */
package com.galvaria.abtest;

/**
 * Central location to declare local (device specific) a/b tests
 */
public enum LocalABTests implements LocalABTest {
  /**
   * No tests are declared, so values() is empty.
   */
  ;

  private static final String KEY = "evaled_abtest_";
  private final String name;
  private final int testBucketPercentage;
  private final String testVariant;
  private final String controlVariant;

  LocalABTests(String name, int testBucketPercentage, String testVariantName, String controlVariantName) {
    this.name = name;
    this.testBucketPercentage = testBucketPercentage;
    testVariant = testVariantName;
    controlVariant = controlVariantName;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getTestVariantName() {
    return testVariant;
  }

  @Override
  public String getControlVariantName() {
    return controlVariant;
  }

  @Override
  public String getSharedPreferenceName() {
    // A test named checkout is stored under the key evaled_abtest_checkout.
    return KEY + name;
  }

  @Override
  public int getTestBucketPercentage() {
    return testBucketPercentage;
  }


}
