/*
 * Exposes the videoview LogManager under this package, adding nothing.
 */
package com.symetia.ceibaii.utils;

public class LogManager extends com.symetia.videoview.utils.LogManager {
}
