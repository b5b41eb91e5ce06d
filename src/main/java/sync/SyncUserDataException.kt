package sync

/** A sync that could not run or did not finish, with why. */
typealias SyncUserDataException = SyncException
