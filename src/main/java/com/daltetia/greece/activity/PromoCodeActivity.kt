/*
 * Lets the user submit a promo code and, once the server accepts it, restarts the app at
 * MainActivity. onCreate caps the font scale, inflates the layout and routes both the close icon
 * and the submit button to onClick. A non-empty code goes to applyPromoCode, which reads the
 * stored customer id, shows the progress bar and enqueues setSubscribeFromPromo. A 200 response
 * whose status equals the success string sets MyApplication.isHomeAPI and launches MainActivity as
 * a fresh task; a failure or a rejected code shows a toast instead.
 */
package com.daltetia.greece.activity

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.daltetia.greece.MyApplication
import com.daltetia.greece.R
import com.daltetia.greece.interfaces.ApiUtils
import com.daltetia.greece.interfaces.MindFulNessAPI
import com.daltetia.greece.model.CommanResponseModel

import kotlinx.android.synthetic.main.activity_promo_code.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class PromoCodeActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Scaling is capped before setContentView so that the inflated views are measured with the
     * capped scale.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adjustFontScale(resources.configuration)
        setContentView(R.layout.activity_promo_code)

        ivPromoClose.setOnClickListener(this)
        tvSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivPromoClose -> {
                finish()
            }
            R.id.tvSubmit -> {
                val promoCode = etPromoCode.text.toString()
                // TextUtils.isEmpty checks only length, so a code of spaces is still sent; an
                // empty field just gets an inline error and no request.
                if (!TextUtils.isEmpty(promoCode)) {
                    applyPromoCode(promoCode)
                }else{
                    etPromoCode.setError(getString(R.string.str_please_enter_promo_code))
                }
            }
        }
    }

    // Caps the font scale at 1.0 so that large system font sizes don't enlarge the layout.
    private fun adjustFontScale(configuration: Configuration) {
        // Example: a system scale of 1.3 becomes 1.0 and scaledDensity becomes 1.0 × density (2.75
        // stays 2.75), so sp sizes match dp; a scale of 0.85 is left as is.
        if (configuration.fontScale > 1) {
            configuration.fontScale = 1F
            val metrics: DisplayMetrics = resources.displayMetrics
            val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }
    private fun applyPromoCode(promoCode: String) {
        // Requires both the prefs object and a stored customerId; if either is null, the !! throws
        // before the progress bar appears.
        val customerId = MyApplication.prefs!!.customerId!!
        progressBarSubmit.visibility = View.VISIBLE
        val retrofit = Retrofit.Builder()
            .baseUrl(getString(R.string.server_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(MindFulNessAPI::class.java)

        val apiService = ApiUtils.getAPIService()
        // Retrofit delivers enqueue callbacks on the Android main thread, which is why both
        // callbacks update views directly.
        apiService.setSubscribeFromPromo(customerId, promoCode).enqueue(object : Callback<CommanResponseModel> {


            override fun onFailure(call: Call<CommanResponseModel>, t: Throwable) {

                // A network or parsing failure shows the same message as a rejected code.
                Toast.makeText(this@PromoCodeActivity,
                    getString(R.string.str_please_enter_correct_promo),
                    Toast.LENGTH_SHORT).show()
                progressBarSubmit.visibility = View.INVISIBLE
            }

            override fun onResponse(call: Call<CommanResponseModel>,
                                    response: Response<CommanResponseModel>) {
                progressBarSubmit.visibility = View.INVISIBLE

                // Only HTTP 200 is examined further; any other code hides the progress bar and
                // shows nothing else.
                if (response.code() == 200) {
                    val commanResponseModel = response.body()!!

                    // ignoreCase is false, so the status must match the success string's letter
                    // case exactly.
                    if (commanResponseModel.status.equals(getString(R.string.str_success),
                            false)) {
                        Toast.makeText(this@PromoCodeActivity,
                            getString(R.string.str_promocode_successfully),
                            Toast.LENGTH_SHORT).show()

                        // Set before MainActivity is started, so the flag is already in place when
                        // it runs.
                        MyApplication.isHomeAPI = true
                        val mCallBackIntent = Intent(this@PromoCodeActivity, MainActivity::class.java)
                        // NEW_TASK together with CLEAR_TASK empties the current task, so
                        // MainActivity becomes its only activity and back cannot return here.
                        mCallBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        mCallBackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mCallBackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        startActivity(mCallBackIntent)
                        // Must follow startActivity to replace that launch's default animation.
                        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right)

                        finish()

                    }else{
                        Toast.makeText(this@PromoCodeActivity,
                            getString(R.string.str_please_enter_correct_promo),
                            Toast.LENGTH_SHORT).show()
                        progressBarSubmit.visibility = View.INVISIBLE
                    }
                }
            }
        })
    }

}
