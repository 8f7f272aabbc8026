/*
 * Declares one constant holding the package's custom C2D_MESSAGE permission string.
 */
package com.galvaria;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.galvaria.permission.C2D_MESSAGE";
  }
}
