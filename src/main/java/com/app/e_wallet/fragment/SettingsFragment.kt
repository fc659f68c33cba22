/*
 * Lets the user choose between passcode and fingerprint login with two switches kept as a pair,
 * one on and one off, and opens the passcode-change and category screens. onCreateView sets the
 * switches from the LoginOption value in Pref, and the change-passcode row and its divider are
 * shown only while passcode is on. Turning a switch on asks for confirmation: Ok opens
 * LoginOptionActivity and sets isOpenFromSettings so onResume re-reads Pref, while Cancel flips
 * the switches back. Because each handler flips the other switch, the isFirstPasscode and
 * isFirstFingerPrint flags decide whether a change is acted on or only arms the handlers.
 */
package com.app.e_wallet.fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Switch

import com.app.e_wallet.R
import com.app.e_wallet.activity.CategoryActivity
import com.app.e_wallet.activity.LoginOptionActivity
import com.app.e_wallet.activity.PasscodeActivity
import com.app.e_wallet.utility.Pref

class SettingsFragment : Fragment(),CompoundButton.OnCheckedChangeListener,View.OnClickListener {

    /**
     * View references bound in onCreateView; the handlers use them with !!, so those handlers must
     * run only after the view exists.
     */
    var swPasscode : Switch ? = null
    var swFingerPrint : Switch ? = null
    var llChangePasscode : LinearLayout ? = null
    var llCategory : LinearLayout ? = null
    var vChangePasscode : View ? = null
    /**
     * Arm flags, always changed together: while false, the next change of either switch only sets
     * both to true; while true, a change is acted on.
     */
    var isFirstPasscode : Boolean = false
    var isFirstFingerPrint : Boolean = false
    /**
     * Set by either Ok handler; while it is true, onResume re-syncs the switches from Pref.
     */
    var isOpenFromSettings : Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.fragment_settings, container, false)

        swPasscode = mView.findViewById(R.id.swPasscode)
        swFingerPrint = mView.findViewById(R.id.swFingerPrint)
        llChangePasscode = mView.findViewById(R.id.llChangePasscode)
        llCategory = mView.findViewById(R.id.llCategory)
        vChangePasscode = mView.findViewById(R.id.vChangePasscode)

        swPasscode!!.setOnCheckedChangeListener(this)
        swFingerPrint!!.setOnCheckedChangeListener(this)
        llChangePasscode!!.setOnClickListener(this)
        llCategory!!.setOnClickListener(this)
        // Listeners are attached before this, so a flip here runs onCheckedChanged, and
        // CompoundButton reports only a real change of state. With the flags false, for example
        // Pref "PASSCODE" and swPasscode starting off, that flip only arms both flags. An empty or
        // other value leaves the switches and rows as inflated.
        if (Pref.getValue(activity, "LoginOption", "").equals("PASSCODE")) {
            swPasscode!!.isChecked = true
            swFingerPrint!!.isChecked = false
            llChangePasscode!!.visibility = View.VISIBLE
            vChangePasscode!!.visibility = View.VISIBLE
        } else if (Pref.getValue(activity, "LoginOption", "").equals("FINGER_PRINT")) {
            swPasscode!!.isChecked = false
            swFingerPrint!!.isChecked = true
            llChangePasscode!!.visibility = View.GONE
            vChangePasscode!!.visibility = View.GONE
        }
        return mView
    }

    /**
     * buttonView is taken as non-null; only the two switches register this listener here.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The first change after the switches are set up only arms both handlers
        when (buttonView!!.id) {

            R.id.swPasscode -> {
                if (isFirstPasscode) {
                   // Turning passcode on: unchecking swFingerPrint runs its handler with isChecked
                   // false, whose unchecked branch only re-asserts this same state, so one dialog
                   // appears.
                   if(isChecked){
                       swPasscode!!.isChecked = true
                       swFingerPrint!!.isChecked = false
                       llChangePasscode!!.visibility = View.VISIBLE
                       vChangePasscode!!.visibility = View.VISIBLE
                       // setCancelable(false) keeps back and outside taps from closing the dialog,
                       // leaving Ok or Cancel to close it.
                       val builder = AlertDialog.Builder(context)
                       builder.setMessage("Are you sure want to change login access?")
                           .setCancelable(false)
                           .setPositiveButton("Ok") { dialog, id ->
                               isOpenFromSettings = true
                               val intent = Intent(activity, LoginOptionActivity::class.java)
                               // Both Ok handlers put this same key; only the value differs,
                               // change_passcode here and change_fingerprint in the fingerprint
                               // handler.
                               intent.putExtra("change_fingerprint","change_passcode")
                               startActivity(intent)
                               dialog.cancel()
                           }
                           .setNegativeButton("Cancel") { dialog, id ->
                               dialog.cancel()
                               // Flags are cleared before reverting, so the reverting flips re-arm
                               // instead of prompting again. The switch that goes on flips first:
                               // the other one then takes its unchecked branch, which asks for
                               // this same state.
                               isFirstPasscode = false
                               isFirstFingerPrint = false
                               swFingerPrint!!.isChecked = true
                               swPasscode!!.isChecked = false
                               llChangePasscode!!.visibility = View.GONE
                               vChangePasscode!!.visibility = View.GONE
                           }
                       val alert = builder.create()
                       alert.setTitle("Login access")
                       alert.show()
                    } else{
                           // Turning passcode off: checking swFingerPrint here runs its checked
                           // branch, so the confirmation dialog appears for fingerprint instead.
                           swPasscode!!.isChecked = false
                           swFingerPrint!!.isChecked = true
                           llChangePasscode!!.visibility = View.GONE
                           vChangePasscode!!.visibility = View.GONE
                    }
                } else {
                    isFirstPasscode = true
                    isFirstFingerPrint = true
                }
            }

            R.id.swFingerPrint -> {
                if (isFirstFingerPrint) {
                    // Mirror of the passcode branch: turning fingerprint on unchecks swPasscode,
                    // whose unchecked branch re-asserts this state before the dialog shows.
                    if(isChecked){
                        swPasscode!!.isChecked = false
                        swFingerPrint!!.isChecked = true
                        llChangePasscode!!.visibility = View.GONE
                        vChangePasscode!!.visibility = View.GONE
                        val builder = AlertDialog.Builder(context)
                        builder.setMessage("Are you sure want to change login access?")
                            .setCancelable(false)
                            .setPositiveButton("Ok") { dialog, id ->
                                isOpenFromSettings = true
                                val intent = Intent(activity, LoginOptionActivity::class.java)
                                intent.putExtra("change_fingerprint","change_fingerprint")
                                startActivity(intent)
                                dialog.cancel()
                            }
                            .setNegativeButton("Cancel") { dialog, id ->
                                dialog.cancel()
                                // Same order as the passcode Cancel: swPasscode, which goes back
                                // on, flips first.
                                isFirstPasscode = false
                                isFirstFingerPrint = false
                                swPasscode!!.isChecked = true
                                swFingerPrint!!.isChecked = false
                                llChangePasscode!!.visibility = View.VISIBLE
                                vChangePasscode!!.visibility = View.VISIBLE
                            }
                        val alert = builder.create()
                        alert.setTitle("Login access")
                        alert.show()
                    } else{
                        // Turning fingerprint off checks swPasscode, so the dialog appears for
                        // passcode instead.
                        swPasscode!!.isChecked = true
                        swFingerPrint!!.isChecked = false
                        llChangePasscode!!.visibility = View.VISIBLE
                        vChangePasscode!!.visibility = View.VISIBLE
                    }
                } else {
                    isFirstPasscode = true
                    isFirstFingerPrint = true
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when(v!!.id){
            // Opens PasscodeActivity with the change_passcode extra; this row is visible only
            // while passcode login is selected.
            R.id.llChangePasscode -> {
                val intent = Intent(activity, PasscodeActivity::class.java)
                intent.putExtra("change_passcode","change_passcode")
                activity!!.startActivity(intent)
            }

            // Opens CategoryActivity with no extras.
            R.id.llCategory -> {
                startActivity(Intent(activity, CategoryActivity::class.java))
            }
        }

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onResume() {
        if(isOpenFromSettings){
            // Disarmed before re-applying Pref, so syncing the switches after LoginOptionActivity
            // shows no dialog, and armed again after it, also when no switch had to flip. Pref
            // holds the new option, or the old one if nothing was saved there. As in the cancel
            // handlers, the switch that goes on flips first.
            isFirstPasscode = false
            isFirstFingerPrint = false
            if (Pref.getValue(activity, "LoginOption", "").equals("PASSCODE")) {
                swPasscode!!.isChecked = true
                swFingerPrint!!.isChecked = false
                llChangePasscode!!.visibility = View.VISIBLE
                vChangePasscode!!.visibility = View.VISIBLE
            } else if (Pref.getValue(activity, "LoginOption", "").equals("FINGER_PRINT")) {
                swFingerPrint!!.isChecked = true
                swPasscode!!.isChecked = false
                llChangePasscode!!.visibility = View.GONE
                vChangePasscode!!.visibility = View.GONE
            }
            isFirstPasscode = true
            isFirstFingerPrint = true
        }
        super.onResume()
    }
}
