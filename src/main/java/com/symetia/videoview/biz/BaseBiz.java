package com.symetia.videoview.biz;

import com.ceiba.dvrnet.DvrNet;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The recorder connection and the thread pool that the app's background work runs on.
 */
public class BaseBiz {
    public static final DvrNet mDvrNet = new DvrNet();

    private static final Executor sMultiExe = Executors.newFixedThreadPool(4);

    public static Executor getMultiExe() {
        return sMultiExe;
    }
}
