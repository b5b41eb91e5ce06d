package app.workout;

import android.content.Context;

public abstract class BaseLoader {
    protected Context context;
    private LoadParams params;

    public BaseLoader(Context context, LoadParams params) {
        this.context = context;
        this.params = params;
    }

    /**
     * 开始加载
     */
    public abstract void start();

    public LoadParams getParams() {
        return this.params;
    }

    public static abstract class LoadParams {
        /**
         * 获取workoutId
         */
        public abstract long getWorkoutId();
    }

    /**
     * 监听加载完成
     */
    public interface LoadListener {
        void onLoaded(long key);
    }
}
