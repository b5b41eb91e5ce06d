package tester

/** A tap on one row of a test list. */
interface ItemClickListener<T> {
    fun onItemClick(item: T)
}
