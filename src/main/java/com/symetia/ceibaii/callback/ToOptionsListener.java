package com.symetia.ceibaii.callback;

/**
 * Switches the tab bar: 1 map, 2 video, 3 settings, 4 warnings.
 */
public interface ToOptionsListener {
    void toOptions(int itemOption);
}
