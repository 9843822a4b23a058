/*
 * Application entry point that stores itself in a static field for getContext, which returns null
 * until onCreate has run. On the main thread it sets up statistics, headset handling, crash
 * reporting, image loading and logging. It then starts a thread that runs push, version and
 * account setup.
 */
package com.bralefen.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.bralefen.account.AccountHelper;
import com.bralefen.env.AppEnv;
import com.bralefen.plugin.BuildConfig;
import com.bralefen.push.PushHelper;
import com.bralefen.user.UserUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qihoo.livecloud.audio.HeadSetReceiver;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.internal.CrashHandler;

/**
 * Implements Runnable only to serve as the body of the thread started at the end of onCreate.
 */
public class BaseApplication extends MultiDexApplication implements Runnable {
    private static Application mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        MultiDex.install(this);
        QHConfig.setAppkey(this, "YOUR_QH_APP_KEY");
        QHStatAgent.setChannel(this, AppEnv.CHANNEL);

        UserUtils.clearUser(0);

        HeadSetReceiver.getInstance(this).registerReceiver();
        HeadSetReceiver.getInstance(this).initHeadset();

        // Makes Arrays.sort and Collections.sort on objects use the legacy merge sort instead of
        // TimSort, which can throw IllegalArgumentException when a comparator breaks its contract.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        CrashHandler.getInstance().init(this);

        initImageLoader(this);
        if (AppEnv.DEBUG) {
            Logger.enable();
        } else {
            Logger.disable();
        }
        // run() executes on this new thread, so the push, version and account setup run off the
        // main thread and may still be in progress after onCreate returns.
        Thread thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        PushHelper.getInstance().init();
        AppEnv.initVersion();
        AccountHelper.addAppstoreAccount(this);
    }

    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Thread.NORM_PRIORITY is 5, so the loader threads run at priority 3, below normal.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.threadPoolSize(3);
        config.denyCacheImageMultipleSizesInMemory(); // 内存中不缓存同一图片的多种尺寸
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator()); // url地址进行md5加密的图片文件名
        config.diskCacheSize(20 * 1024 * 1024); // 20 Mb, 缓存文件最大大小
        // LIFO loads the most recently requested image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        if (BuildConfig.DEBUG) {
            config.writeDebugLogs();
        }

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());
    }
}
