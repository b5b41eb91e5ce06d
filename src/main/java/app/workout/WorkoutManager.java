package app.workout;

import android.content.Context;

import com.google.gson.avo.ActionListVo;

import pool.DownloaderPool;
import pool.LoaderPool;

import request.DownloadRequest;
import request.LoadRequest;

import java.util.List;

public class WorkoutManager {
    private static WorkoutManager instance;
    // loader A
    private DownloaderPool loaderA;
    // loader B
    private LoaderPool loaderB;

    private WorkoutManager() {
    }

    public static WorkoutManager getInstance() {
        if (instance == null) {
            instance = new WorkoutManager();
        }
        return instance;
    }

    /**
     * 从 loader A 取出下载器并包装为请求
     */
    public synchronized DownloadRequest startLoad(Context context, long workout, int dayIndex, boolean preload, boolean loop) {
        if (loaderA == null) {
            loaderA = new DownloaderPool(5);
        }
        WorkoutDownloader loader = loaderA.obtain(context.getApplicationContext(), workout, dayIndex, preload, loop);
        return new DownloadRequest(loader);
    }

    /**
     * 从 loader B 取出加载器并包装为请求
     */
    public synchronized LoadRequest startUserLoad(Context context, long workout, boolean loop, String language, int dayIndex, List<ActionListVo> actionListVoList, boolean enabled) {
        if (loaderB == null) {
            loaderB = new LoaderPool(5);
        }
        WorkoutLoader loader = loaderB.obtain(context.getApplicationContext(), workout, loop, dayIndex, false, language, actionListVoList, enabled);
        return new LoadRequest(loader);
    }
}
