/*
 * Holds one static int shared app-wide, which is 0 until some code sets it.
 */
package com.lanvorix.selectphoto.base;

public class SelectConfig {
    public static int limit;
}
