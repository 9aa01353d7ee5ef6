/*
 * Parses a JSON payload of resources, packages and mobile applications into maps keyed by pk. It
 * links each resource to its packages and applications by looking up those pks. Every registered
 * listener then receives the resources tied to an application titled Coach. The maps live in the
 * companion and are only added to, so entries from earlier payloads stay and a later entry with
 * the same pk replaces the earlier one. ResourceManager has a single shared instance.
 */
package app.football.data

import android.util.Log
import ads.consent.PurchaseManager
import com.google.gson.GsonBuilder
import com.qualelia.footballsession.model.MobileApplication
import com.qualelia.footballsession.model.Package
import com.qualelia.footballsession.model.Resource
import com.qualelia.footballsession.model.ResourcesData
import java.util.TreeMap

class ResourceManager private constructor() : DataListener  {

    companion object {

        private var resources: MutableMap<Int, Resource> = TreeMap()
        private var applications: MutableMap<Int, MobileApplication> = TreeMap()
        var packages: MutableMap<Int, Package> = TreeMap()

        var listeners: MutableList<ResourceListener> = mutableListOf()

        val instance = ResourceManager()

        fun addResourceListener(listener: ResourceListener) {
            listeners.add(listener)
        }
    }

    override fun onData(json: String) {
        val gson = GsonBuilder().create()

        try {
            val data = gson.fromJson(json, ResourcesData::class.java)
            data.mobile_applications?.let {
                for (mobileApplication in it) {
                    applications[mobileApplication.pk] = mobileApplication
                }
            }
            // Packages and applications are stored before resources so that the pk lookups below
            // can find them.
            data.packages?.let {
                for (p in it) {
                    packages[p.pk] = p
                }
            }
            data.resources?.let {
                for (resource: Resource in it) {
                    resources[resource.pk] = resource

                    resource.packages?.let {
                        for (pk in it) {
                            // A pk missing from the map makes !! throw, and the catch below logs
                            // it. No listener is called for that payload.
                            resource.packages_.add(packages[pk]!!)
                        }
                    }
                    resource.applications?.let {
                        for (pk in it) {
                            resource.applications_.add(applications[pk]!!)
                        }
                    }
                }
            }

            Log.d("--ResourceManager", "[[ Res Data Resource : " + data.resources?.count())
            Log.d("--ResourceManager", "[[ Res Data MobileApplication : " + data.mobile_applications?.count())
            Log.d("--ResourceManager", "[[ Res Data Package : " + data.packages?.count())


            for (listener in listeners) {
                val filteredResources :  MutableList<Resource> = mutableListOf()
                for (resource in resources.values) {
                    for (application in resource.applications_) {
                        if (application.title.equals("Coach")) {
                            // unlocked is refreshed from PurchaseManager each time a listener is
                            // served.
                            resource.unlocked = PurchaseManager.instance.canAccessResource(resource)
                            filteredResources.add(resource)
                        }
                    }
                }
                // Each listener gets its own sorted copy, which relies on Resource's natural
                // ordering.
                listener.onResourcesLoaded(filteredResources.sorted().toMutableList())
            }

        } catch (e : Exception) {
            Log.d("--ResourceManager", "[[ Res Data Loading ERROR : " + e.localizedMessage)
            e.printStackTrace()
        }
    }
}
