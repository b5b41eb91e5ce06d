package cache;

import android.content.Context;

import app.cache.ActionCache;
import exercise.model.ExerciseVo;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Reads the exercises that a downloaded workout brings, in one language. */
public final class ExerciseFileLoader {

    private ExerciseFileLoader() {
    }

    /** The exercises of the file {@code dir}/{@code language} by id, or null when it cannot be read. */
    public static Map<Integer, ExerciseVo> load(Context context, String dir, String language) {
        File file = new File(dir, language);
        try {
            String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            return ActionCache.INSTANCE.parseActions(context, json);
        } catch (IOException e) {
            return null;
        }
    }
}
