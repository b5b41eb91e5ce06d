package event

/**
 * Posted when a prompt over the results screen goes away; [type] says which. The results list then
 * shows the reminders as they are now.
 */
class DismissEvent(val type: DismissType) {

    enum class DismissType {
        REMINDER
    }
}
