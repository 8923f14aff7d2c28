/*
 * Exposes the videoview LogManager under this package, adding nothing.
 */
package com.symetia.treeview;

public class LogManager extends com.symetia.videoview.utils.LogManager {
}
