package events

/**
 * Posted when the user's plan level changes (plan select, easier/harder suggestion) or a plan's progress
 * is reset (the reset dialog of the plan page); the plan tab reloads.
 */
class PlanChangeEvent
