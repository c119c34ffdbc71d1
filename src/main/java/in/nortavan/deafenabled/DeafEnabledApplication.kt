/*
 * Keeps the running Application reachable statically and initialises NortavanVolley once with the
 * application context at startup.
 */
package `in`.nortavan.deafenabled

import android.app.Application

import `in`.nortavan.deafenabled.beans.LoginData
import `in`.nortavan.rest.NortavanVolley

class DeafEnabledApplication : Application() {

    var loginData : LoginData?=null

    override fun onCreate() {
        super.onCreate()
        mContext = this
        NortavanVolley.getInstance().init(applicationContext)
    }

    companion object {
        private var mContext: DeafEnabledApplication? = null

        /**
         * Throws if called before onCreate has stored the instance.
         */
        fun getContext(): DeafEnabledApplication {
            return mContext!!
        }
    }
}
