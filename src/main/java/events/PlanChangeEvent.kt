package events

/** Posted when the user's plan level changes (plan select, easier/harder suggestion); the plan tab reloads. */
class PlanChangeEvent
