package com.galvaria.abtest;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import timber.log.Timber;

/**
 * Buckets by hashing the experiment name together with the device id, so the result repeats for
 * the same pair.
 */
class IdAndHashAlgorithm implements BucketingAlgorithm {
  private static final String MD5 = "MD5";
  private final String deviceId;

  IdAndHashAlgorithm(String deviceId) {
    this.deviceId = deviceId;
  }

  /**
   * Calculates a percentage for a given experiment.
   * This percentage should stay the same for the same experiment as long as the same deviceId is used.
   * @param experimentName the test we are bucketing for
   * @return int between 0 & 99 (inclusive), or -1 if the hash could not be calculated
   */
  int getPercentage(String experimentName) {
    try {
      final String hashingKey = experimentName + deviceId;
      // The MD5 digest is 16 bytes long.
      MessageDigest md5 = MessageDigest.getInstance(MD5);
      md5.update(hashingKey.getBytes());
      byte[] byteArray = md5.digest();
      // Keeps only bytes 10 to 15, which are 6 bytes. For example, those bytes read as the number
      // 123456 give 123456 mod 100 = 56.
      byteArray = Arrays.copyOfRange(byteArray, 10, byteArray.length);
      // Signum 1 makes the bytes read as an unsigned value, so the remainder below is never
      // negative.
      BigInteger bigInt = new BigInteger(1, byteArray);
      BigInteger result = bigInt.mod(BigInteger.valueOf(100)); // Calc fraction in hundreds
      return result.intValue();
    } catch (NoSuchAlgorithmException e) {
      Timber.e(e, "Exp: %s ; id: %s not evaluated", experimentName, deviceId);
      return -1; // In theory this should never happen
    }
  }

  @Override
  public boolean evaluate(String experimentName, int testBucketPercentage) {
    final int testGroupPercentage = getPercentage(experimentName);
    // A result of -1 gives false for any bucket percentage of 0 or more. With a percentage of 56
    // and a bucket of 30, the result is false.
    return testGroupPercentage >= 0 && testGroupPercentage < testBucketPercentage;
  }
}
