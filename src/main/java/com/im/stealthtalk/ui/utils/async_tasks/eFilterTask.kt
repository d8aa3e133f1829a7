/*
 * Runs a filter over a list in the background, keeping, in input order, the transformed form of
 * each origin that the eFilter accepts for the query. Each element is first checked with
 * Acceptable and then mapped with Transform, and the loop stops early if the task is cancelled.
 */
package com.im.stealthtalk.ui.utils.async_tasks

import com.im.stealthtalk.ui.utils.async_tasks.generic.eAsyncTask

class eFilterTask<eFilterableType, eTransformedType>(
    _filter: eFilter<eFilterableType, eTransformedType>,
    _origins: List<eFilterableType>,
    query: String?
) : eAsyncTask<Void?, Void?, List<eTransformedType>>() {
    private val TAG: String = "eFilterTask"

    interface eFilter<ORIGIN, DESTINATION> {
        fun Acceptable(query: String?, origin: ORIGIN): Boolean
        fun Transform(origin: ORIGIN): DESTINATION
    }

    private val filter = _filter
    private var origins: List<eFilterableType> = _origins
    private val query = query

    override fun doInBackground(vararg param: Void?): List<eTransformedType>? {
        // An empty input returns an empty list without consulting the filter or the cancel flag.
        if (origins.isEmpty())
            return emptyList()

        val acceptables: MutableList<eTransformedType> = ArrayList()
        for (o in origins) {
            // A cancelled task yields null instead of the partly filled list.
            if(isCancelled)
                return null

            if (filter.Acceptable(query, o))
                acceptables.add(filter.Transform(o))
        }

        return acceptables
    }
}
