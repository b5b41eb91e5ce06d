package app.workout;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.avo.ActionFrames;
import com.google.gson.avo.ActionListVo;
import com.google.gson.avo.DayVo;
import com.google.gson.avo.WorkoutVo;

import exercise.model.ExerciseVo;

import manager.WorkoutHelper;

import util.ActionFramesLoader;
import yoga.beginners.workout.dailyyoga.weightloss.utils.NetworkUtils;
import util.WorkoutLog;
import util.WorkoutPaths;

import app.cache.ActionCache;
import cache.ExerciseFileLoader;

import store.NativeWorkouts;
import store.ServiceWorkouts;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计划数据加载器
 */
public class WorkoutLoader extends BaseLoader {
    private WorkoutHelper.WorkoutCallback listener;
    private Handler handler;
    private LoadListener callback;
    private HandlerThread thread;


    public WorkoutLoader(Context context, WorkoutParams params, LoadListener callback) {
        super(context, params);
        this.callback = callback;
        this.thread = new HandlerThread("load_thread:" + params.getWorkoutId());
    }

    /**
     * 同步动作的单位：列表项有单位时覆盖动作单位，否则列表项取动作单位；
     * 如果单位是秒，清除 alternation 标记。
     */
    private void applyUnit(ExerciseVo exerciseVo, ActionListVo vo) {
        if (exerciseVo == null || vo == null) {
            return;
        }
        if (vo.unit != null) {
            exerciseVo.unit = vo.unit;
        } else {
            vo.unit = exerciseVo.unit;
        }

        // 单位为秒；清除 alternation 标记
        if (TextUtils.equals(exerciseVo.unit, "s")) {
            exerciseVo.alternation = false;
        }
    }

    private void createHandler() {
        if (thread == null) {
            return;
        }
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    WorkoutVo workoutVo = loadWorkout();
                    if (workoutVo != null) {
                        // 将workout通过回调传递给调用方，加载工作完成
                        notifySuccess(workoutVo);
                    }
                }
            }
        };
    }

    @Override
    public WorkoutParams getParams() {
        return (WorkoutParams) super.getParams();
    }

    /**
     * 清除监听器
     */
    public void clearListener() {
        listener = null;
    }

    /**
     * 加载计划实体
     */
    public WorkoutVo loadWorkout() {
        // 此处通过判断是否预先设置好的actions来区分加载方式
        if (getParams().getActions() != null) {
            return buildWorkout(getParams().getActions(), false);
        }
        // 判断计划加载方式（ native/service ）
        if (NativeWorkouts.isNative(getParams().getWorkoutId())) {
            // workout is native
            return loadNativeWorkout();
        }
        return loadServiceWorkout();
    }

    /***
     * 构建内建计划
     */
    private WorkoutVo loadNativeWorkout() {
        List<DayVo> list = NativeWorkouts.loadDays(context, getParams().getWorkoutId(), getParams().hasProgress());
        if (list == null || list.size() <= getParams().getDayIndex() || getParams().getDayIndex() < 0) {
            // data error
            String msg = "Native: " + getParams().getWorkoutId() + ":List<DayVo> error";
            WorkoutLog.logFailure(getParams().getWorkoutId(), -1, msg);
            notifyError(msg);
            return null;
        }
        DayVo vo = list.get(getParams().getDayIndex());
        if (vo == null) {
            // day error
            String msg = "Native: " + getParams().getWorkoutId() + ": " + getParams().getDayIndex() + " : DayVo error";
            WorkoutLog.logFailure(getParams().getWorkoutId(), -1, msg);
            notifyError(msg);
            return null;

        }
        return buildWorkout(vo.dayList, true);
    }

    /**
     * 根据动作列表构建计划
     */
    private WorkoutVo buildWorkout(List<ActionListVo> actionListVoList, boolean saveLog) {
        Map<Integer, ExerciseVo> allExerciseMap = ActionCache.INSTANCE.loadActions(context, getParams().getLanguage());
        if (allExerciseMap == null) {
            // exercise list load error
            String msg = "Native: " + getParams().getWorkoutId() + ":allExerciseMap error";
            if (saveLog) WorkoutLog.logFailure(getParams().getWorkoutId(), -1, msg);
            notifyError(msg);
            return null;
        }
        Map<Integer, ExerciseVo> exerciseVoMap = new HashMap<>();
        for (ActionListVo vo : actionListVoList) {
            if (vo == null) {
                continue;
            }
            int id = vo.actionId;
            if (!allExerciseMap.containsKey(id)) {
                continue;
            }
            ExerciseVo exerciseVo = allExerciseMap.get(id);
            if (exerciseVo == null) {
                continue;
            }
            ExerciseVo v = exerciseVo.copy();
            applyUnit(v, vo);
            exerciseVoMap.put(id, v);
        }
        Map<Integer, ActionFrames> actionFrames = ActionFramesLoader.loadFrames(context, getParams().isLoop(), WorkoutHelper.getInstance().getActionImagePath(), WorkoutHelper.getInstance().getActionFramePath(), exerciseVoMap, !getParams().isPreload());
        if (!WorkoutHelper.getInstance().allowsEmptyFrames(getParams().getWorkoutId()) && actionFrames.isEmpty()) {
            // 动作图片为空
            String msg = "Native: action image null";
            if (saveLog) WorkoutLog.logFailure(getParams().getWorkoutId(), -1, msg);
            notifyError(msg);
            return null;
        }
        if (saveLog) {
            WorkoutLog.logSuccess(getParams().getWorkoutId(), -1);
        }
        return new WorkoutVo(getParams().getWorkoutId(), actionListVoList, actionFrames, exerciseVoMap);
    }

    /**
     * 加载文件下载的计划（服务器下载的文件）
     */
    private WorkoutVo loadFileWorkout(int version) {
        if (getParams().getDayIndex() < 0) {
            // index error
            String msg = "loadFileWorkout: id" + getParams().getWorkoutId() + " indexDay error";
            WorkoutLog.logFailure(getParams().getWorkoutId(), version, msg);
            notifyError(msg);
            return null;
        }
        List<DayVo> dayVoList = ServiceWorkouts.loadDays(context, getParams().getWorkoutId(), version, getParams().hasProgress());
        if (dayVoList.size() <= getParams().getDayIndex()) {
            // list error
            String msg = "loadFileWorkout: id" + getParams().getWorkoutId() + " workoutDataList error";
            WorkoutLog.logFailure(getParams().getWorkoutId(), version, msg);
            notifyError(msg);

            return null;
        }
        DayVo dayVo = dayVoList.get(getParams().getDayIndex());
        if (dayVo == null || dayVo.dayList.size() <= 0) {
            // dayVo null
            String msg = "loadFileWorkout: id" + getParams().getWorkoutId() + " DayVo error";
            WorkoutLog.logFailure(getParams().getWorkoutId(), version, msg);
            notifyError(msg);
            return null;
        }
        // 加载动作列表文件
        String languagePath = WorkoutPaths.getWorkoutDir(context, getParams().getWorkoutId(), version) + "language";
        String currentLanguage = ActionCache.INSTANCE.getLocaleCode();
        File languageFile = new File(languagePath + File.separator + currentLanguage);
        if (!languageFile.exists() || languageFile.length() == 0L) {
            currentLanguage = "en";
        }
        // 动作map
        Map<Integer, ExerciseVo> exerciseVoMap = ExerciseFileLoader.load(context, languagePath, currentLanguage);
        if (exerciseVoMap == null || exerciseVoMap.size() <= 0) {
            // map null
            String msg = "loadFileWorkout: id" + getParams().getWorkoutId() + " exerciseVoMap error";
            WorkoutLog.logFailure(getParams().getWorkoutId(), version, msg);
            notifyError(msg);
            return null;
        }
        // 加载所有的动作图片
        String lastPath = WorkoutPaths.getActionImagePath(context, getParams().getWorkoutId(), version);
        String firstPath = WorkoutPaths.getActionFramePath(context, getParams().getWorkoutId(), version);
        Map<Integer, ActionFrames> actionFrames = ActionFramesLoader.loadFramesFromDir(context, getParams().isLoop(), lastPath, firstPath, exerciseVoMap, !getParams().isPreload(), true);
        if (actionFrames == null || actionFrames.size() <= 0) {
            // action null
            String msg = "loadFileWorkout: id" + getParams().getWorkoutId() + " actionFrames error";
            WorkoutLog.logFailure(getParams().getWorkoutId(), version, msg);
            notifyError(msg);
            return null;
        }
        for (DayVo day : dayVoList) {
            if (day == dayVo) {
                for (ActionListVo vo : day.dayList) {
                    if (vo == null) {
                        continue;
                    }
                    applyUnit(exerciseVoMap.get(vo.actionId), vo);
                }
            }
        }

        return new WorkoutVo(getParams().getWorkoutId(), dayVo.dayList, actionFrames, exerciseVoMap);
    }

    /**
     * 加载已下载在本地的计划
     */
    private WorkoutVo loadServiceWorkout() {
        if (context == null) {
            // context null
            String msg = "context is null";
            WorkoutLog.logFailure(getParams().getWorkoutId(), -1, msg);
            notifyError(msg);
            return null;
        }
        if (!ServiceWorkouts.isDownloaded(context, getParams().getWorkoutId())) {
            // not in phone
            String msg = "no service workout in phone. need download";
            WorkoutLog.logFailure(getParams().getWorkoutId(), -1, msg);
            notifyError(msg);
            return null;
        }
        int version = ServiceWorkouts.getLocalVersions(context).get(getParams().getWorkoutId());
        WorkoutVo vo = loadFileWorkout(version);
        if (vo != null) {
            WorkoutLog.logSuccess(getParams().getWorkoutId(), version);
        }
        // 允许检查新版本且有新版本时，联网状态下开始下载
        if (getParams().isEnabled() && ServiceWorkouts.hasNewVersion(getParams().getWorkoutId(), version)) {
            // has new workout
            if (NetworkUtils.isConnected(context)) {
                // network connect
                WorkoutManager.getInstance().startLoad(context, getParams().getWorkoutId(), ServiceWorkouts.getRemoteVersion(getParams().getWorkoutId()), true, false);
            }
        }
        return vo;
    }

    private void notifyError(String msg) {
        ServiceWorkouts.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(msg);
                }

                finish();
            }
        });
    }


    private void notifySuccess(WorkoutVo vo) {
        ServiceWorkouts.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // 回调
                    listener.onSuccess(vo);
                }

                finish();
            }
        });
    }

    // 外部调用开始加载入口，该方法是BaseLoader的抽象方法
    @Override
    public void start() {
        // 负责开启HandlerThread线程
        if (thread != null) {
            thread.start();
            createHandler();
        }
        // 分发消息（从 handler.sendEmptyMessage(0) 到handleMessage回调Handler实现方法）
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    public void setListener(WorkoutHelper.WorkoutCallback listener) {
        this.listener = listener;
    }

    public void finish() {
        if (thread != null) {
            thread.quit();
            thread = null;
        }
        if (callback != null) {
            callback.onLoaded(getParams().getWorkoutId());
        }

        clearListener();
    }

    public static class WorkoutParams extends BaseLoader.LoadParams {
        private boolean loop;
        private int dayIndex;
        private long workoutId;
        private boolean preload;
        private String language;
        private List<ActionListVo> actions;
        private boolean enabled = true;// 是否可checked new version 如果是false不触发downloader
        private int progress = 0;

        public WorkoutParams(long workoutId, boolean loop, int dayIndex, boolean preload, String language, List<ActionListVo> actions) {
            this.loop = loop;
            this.dayIndex = dayIndex;
            this.workoutId = workoutId;
            this.preload = preload;
            this.language = language;
            this.actions = actions;
        }

        public WorkoutParams(long workoutId, boolean loop, int dayIndex, boolean preload, String language, List<ActionListVo> actions, boolean enabled) {
            this.loop = loop;
            this.dayIndex = dayIndex;
            this.workoutId = workoutId;
            this.preload = preload;
            this.language = language;
            this.actions = actions;
            this.enabled = enabled;
        }

        @Override
        public long getWorkoutId() {
            return this.workoutId;
        }

        public int getDayIndex() {
            return dayIndex;
        }

        public String getLanguage() {
            return language;
        }

        public List<ActionListVo> getActions() {
            return actions;
        }

        public boolean hasProgress() {
            return progress > 0;
        }

        public boolean isLoop() {
            return loop;
        }


        public boolean isEnabled() {
            return enabled;
        }

        public boolean isPreload() {
            return preload;
        }
    }
}
