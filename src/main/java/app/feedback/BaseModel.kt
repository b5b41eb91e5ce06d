package app.feedback

/** Base of the items that the workout-feedback screens' lists show. */
abstract class BaseModel
