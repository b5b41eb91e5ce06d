package search

import query.SearchParams

/** Keeps the library's search parameters for its search boxes. */
class ExploreSearchHolder(private val params: SearchParams) {

    fun searchParams(): SearchParams = params
}
