/*
 * Serializable pair of a text label and an integer count.
 */
package exercise.model;

import java.io.Serializable;

/**
 * 动作的组合项：标签与数量
 */
public class ExerciseItem implements Serializable {

    public String label;

    public int count;
}
