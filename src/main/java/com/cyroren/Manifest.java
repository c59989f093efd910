package com.cyroren;

/**
 * Holds the app's custom permission names as string constants.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to push a new notification
     */
    public static final String C2D_MESSAGE="com.mallapp.app.android.parkanddine.permission.C2D_MESSAGE";
  }
}
