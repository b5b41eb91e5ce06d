package app.calendar

import com.google.gson.avo.module.WorkoutListData

/** The header item of a workout preview: the workout lists (tags) the workout belongs to. */
class WorkoutTags(val tags: List<WorkoutListData>)
