/*
 * Permission name constants held as nested string fields, so other code can refer to each
 * permission name through a field instead of repeating its literal text.
 */
package com.fenvarex.gjuania;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.fenvarex.gjuania.permission.C2D_MESSAGE";
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String MESSAGE = "com.fenvarex.gjuania.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.fenvarex.gjuania.permission.MIPUSH_RECEIVE";
  }
}
