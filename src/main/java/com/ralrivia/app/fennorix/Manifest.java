/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.ralrivia.app.fennorix;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.ralrivia.app.fennorix.permission.C2D_MESSAGE";
  }
}
