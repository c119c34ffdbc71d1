/*
 * Shows the signed-in user's name and email on a profile screen, with a logout button guarded by a
 * confirmation alert. onCreateView inflates the layout and onViewCreated attaches the click
 * listener. onActivityCreated then reads the stored login record from shared preferences under the
 * LOGIN_DATA key and fills both text views. Tapping logout runs Utils.goForLogIn only from the
 * alert's callback.
 */
package `in`.nortavan.deafenabled.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import `in`.nortavan.deafenabled.R
import `in`.nortavan.deafenabled.beans.LoginData
import `in`.nortavan.deafenabled.utils.Utils
import `in`.nortavan.utils.NortavanUtils
import `in`.nortavan.utils.showAlert

class ProfileFragment : Fragment(), View.OnClickListener {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.btn_logout).setOnClickListener(this)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A login record must be stored under LOGIN_DATA, because casting a null result to the
        // non-null LoginData type throws.
        val loginData = NortavanUtils.getInstance().getObjectFromSharedPreference(
            activity,
            "LOGIN_DATA",
            LoginData::class.java
        ) as LoginData
        // Each name part goes through getFirstCapLetter on its own, and the two are joined with
        // one space below.
        val firstName = NortavanUtils.getFirstCapLetter(loginData.firstName)
        val lastName = NortavanUtils.getFirstCapLetter(loginData.lastName)
        requireView().findViewById<TextView>(R.id.tv_name).text = "$firstName $lastName"
        // Falls back to the username when the stored email is null; for example, a null email with
        // username rk01 shows rk01.
        requireView().findViewById<TextView>(R.id.tv_email).text =
            loginData.email ?: loginData.username
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Utils.goForLogIn sits inside the lambda passed to showAlert, so logout only happens
            // through that alert's callback.
            R.id.btn_logout -> showAlert("Are you sure you want to logout?") {
                Utils.goForLogIn(
                    activity
                )
            }
        }
    }
}
