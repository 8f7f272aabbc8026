/*
 * Describes an experiment: name, bucket share, variant labels, preference key.
 */
package com.galvaria.abtest;

interface LocalABTest {
  String getName();
  int getTestBucketPercentage();
  String getTestVariantName();
  String getControlVariantName();
  String getSharedPreferenceName();
}
