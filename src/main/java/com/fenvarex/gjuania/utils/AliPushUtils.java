/*
 * Place of the push service helper that MainActivity keeps; no push service is wired in.
 */
package com.fenvarex.gjuania.utils;

public class AliPushUtils {
}
