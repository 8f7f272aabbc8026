package com.galvaria.abtest;

/**
 * Decides whether a device falls into the test group or the control group.
 */
interface BucketingAlgorithm {
  /**
   * Should return whether the device should be bucketed to a/b test group or control.
   */
  boolean evaluate(String experimentId, int testBucketPercentage);
}
