package util;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.avo.ActionFrames;

import exercise.model.ExerciseVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the pictures of exercises: the images in &lt;frame path&gt;/&lt;exercise id&gt;/ in name order, each
 * shown for the exercise's speed (ms), or else the one image &lt;image path&gt;/&lt;exercise id&gt;.png.
 * Exercises with no picture are left out of the result. The pictures are only found here; players
 * decode them when they show them.
 */
public final class ActionFramesLoader {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private ActionFramesLoader() {
    }

    /** The pictures bundled with the app (assets), by exercise id. */
    public static Map<Integer, ActionFrames> loadFrames(Context context, boolean loop, String imagePath,
                                                        String framePath, Map<Integer, ExerciseVo> exercises,
                                                        boolean decodeNow) {
        Map<Integer, ActionFrames> result = new HashMap<>();
        AssetManager assets = context.getAssets();
        for (ExerciseVo vo : exercises.values()) {
            List<String> paths = new ArrayList<>();
            String dir = framePath + "/" + vo.id;
            try {
                String[] names = assets.list(dir);
                if (names != null) {
                    Arrays.sort(names);
                    for (String name : names) {
                        paths.add(ASSET_PREFIX + dir + "/" + name);
                    }
                }
                String[] images = paths.isEmpty() ? assets.list(imagePath) : null;
                if (images != null && Arrays.asList(images).contains(vo.id + ".png")) {
                    paths.add(ASSET_PREFIX + imagePath + "/" + vo.id + ".png");
                }
            } catch (IOException e) {
                continue;
            }
            putFrames(result, vo, paths);
        }
        return result;
    }

    /** The pictures in folders on the device (a downloaded workout), by exercise id. */
    public static Map<Integer, ActionFrames> loadFramesFromDir(Context context, boolean loop, String imagePath,
                                                               String framePath, Map<Integer, ExerciseVo> exercises,
                                                               boolean decodeNow, boolean fromFiles) {
        Map<Integer, ActionFrames> result = new HashMap<>();
        for (ExerciseVo vo : exercises.values()) {
            List<String> paths = new ArrayList<>();
            File[] files = new File(framePath, String.valueOf(vo.id)).listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    paths.add(file.getPath());
                }
            }
            File image = new File(imagePath, vo.id + ".png");
            if (paths.isEmpty() && image.isFile()) {
                paths.add(image.getPath());
            }
            putFrames(result, vo, paths);
        }
        return result;
    }

    private static void putFrames(Map<Integer, ActionFrames> result, ExerciseVo vo, List<String> paths) {
        if (paths.isEmpty()) {
            return;
        }
        List<ActionFrames.ActionFrame> frames = new ArrayList<>();
        for (String path : paths) {
            frames.add(new ActionFrames.ActionFrame(path, vo.speed > 0 ? vo.speed : 1000));
        }
        result.put(vo.id, new ActionFrames(vo.id, frames));
    }
}
