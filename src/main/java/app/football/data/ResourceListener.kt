/*
 * Receives the resource list that ResourceManager builds after each data load.
 */
package app.football.data

import com.qualelia.footballsession.model.Resource

interface ResourceListener {
    fun onResourcesLoaded(resources: List<Resource>)
}
