/*
 * Wraps one editable reminder string for display by ReminderAdapter.
 */
package app.feedback

class ReminderModel(var value: String) : BaseModel()
