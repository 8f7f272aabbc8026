package com.galvaria.abtest;

import java.util.Random;

/**
 * Draws a fresh random result on each call, so repeated calls can disagree for the same
 * experiment.
 */
class SimpleRandomAlgorithm implements BucketingAlgorithm {
  private final Random randomizer = new Random();

  /**
   * This is very simple method that should be used only when an a/b test will happen only once
   * For multiple calls, the same percentage for a given experimentId should be returned for any given device
   * @return Whether the device is in the TEST or CONTROL group
   */
  @Override
  public boolean evaluate(String experimentId, int testBucketPercentage) {
    // For example, a bucket of 30 becomes 0.3, so about 30% of calls return true. A value of 100
    // or more always returns true, and 0 or less never does.
    final float chosenBucketPercentage = testBucketPercentage / 100f;
    return randomizer.nextFloat() < chosenBucketPercentage;
  }

}
