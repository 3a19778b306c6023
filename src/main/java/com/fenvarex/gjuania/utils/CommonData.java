/*
 * Holds one process-wide static value shared without any instance.
 */
package com.fenvarex.gjuania.utils;

/**
 * 全局共用的数据
 */
public class CommonData {

    public static long warkingHours = 0;

}
