// Stand-in for Stripe's Android SDK (not served here; a billing service). Configuration types hold
// what they are given. The flow controller configures with the key given to PaymentConfiguration,
// offers only what a test's own call put in `offered`, and confirms no payment unless a test's own
// call sets `completes`: no Stripe server is reached, so a payment answers unpaid.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.stripe.android.PaymentConfiguration
import com.stripe.android.core.exception.APIConnectionException
import com.stripe.android.model.PaymentMethod
import com.stripe.android.paymentsheet.model.PaymentOption
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PaymentSheet {

    class IntentConfiguration(val mode: Mode) {
        sealed class Mode {
            data class Payment(val amount: Long, val currency: String) : Mode()
        }
    }

    data class GooglePayConfiguration(
        val environment: Environment,
        val countryCode: String,
        val currencyCode: String? = null,
        val amount: Long? = null,
        val label: String? = null,
    ) {
        enum class Environment { Production, Test }
    }

    data class BillingDetailsCollectionConfiguration(
        val name: CollectionMode,
        val phone: CollectionMode,
        val email: CollectionMode,
        val address: AddressCollectionMode,
        val attachDefaultsToPaymentMethod: Boolean,
    ) {
        enum class CollectionMode { Never }
        enum class AddressCollectionMode { Never, Full }
    }

    data class CustomerConfiguration(val id: String, val ephemeralKeySecret: String)

    data class BillingDetails(val email: String? = null)

    data class Colors(val name: String) {
        companion object {
            val defaultLight = Colors("light")
        }
    }

    data class PrimaryButtonColors(val name: String) {
        companion object {
            val defaultLight = PrimaryButtonColors("light")
        }
    }

    data class PrimaryButton(val colorsDark: PrimaryButtonColors)

    data class Appearance(val colorsDark: Colors, val primaryButton: PrimaryButton)

    enum class PaymentMethodLayout { Vertical }

    data class Configuration(
        val merchantDisplayName: String,
        val paymentMethodLayout: PaymentMethodLayout?,
        val customer: CustomerConfiguration?,
        val googlePay: GooglePayConfiguration?,
        val allowsDelayedPaymentMethods: Boolean,
        val appearance: Appearance?,
        val defaultBillingDetails: BillingDetails?,
        val billingDetailsCollectionConfiguration: BillingDetailsCollectionConfiguration?,
        val paymentMethodOrder: List<String>,
        val externalPaymentMethods: List<String>,
    ) {
        class Builder(private val merchantDisplayName: String) {
            private var paymentMethodLayout: PaymentMethodLayout? = null
            private var customer: CustomerConfiguration? = null
            private var googlePay: GooglePayConfiguration? = null
            private var allowsDelayedPaymentMethods = false
            private var appearance: Appearance? = null
            private var defaultBillingDetails: BillingDetails? = null
            private var billingDetailsCollectionConfiguration: BillingDetailsCollectionConfiguration? = null
            private var paymentMethodOrder: List<String> = emptyList()
            private var externalPaymentMethods: List<String> = emptyList()

            fun paymentMethodLayout(value: PaymentMethodLayout) = apply { paymentMethodLayout = value }
            fun customer(value: CustomerConfiguration?) = apply { customer = value }
            fun googlePay(value: GooglePayConfiguration?) = apply { googlePay = value }
            fun allowsDelayedPaymentMethods(value: Boolean) = apply { allowsDelayedPaymentMethods = value }
            fun appearance(value: Appearance) = apply { appearance = value }
            fun defaultBillingDetails(value: BillingDetails) = apply { defaultBillingDetails = value }
            fun billingDetailsCollectionConfiguration(value: BillingDetailsCollectionConfiguration) =
                apply { billingDetailsCollectionConfiguration = value }
            fun paymentMethodOrder(value: List<String>) = apply { paymentMethodOrder = value }
            fun externalPaymentMethods(value: List<String>) = apply { externalPaymentMethods = value }

            fun build() = Configuration(
                merchantDisplayName, paymentMethodLayout, customer, googlePay,
                allowsDelayedPaymentMethods, appearance, defaultBillingDetails,
                billingDetailsCollectionConfiguration, paymentMethodOrder, externalPaymentMethods,
            )
        }
    }

    class FlowController private constructor(
        private val paymentOptionCallback: (PaymentOption?) -> Unit,
        private val createIntentCallback: suspend (PaymentMethod, Boolean) -> CreateIntentResult,
        private val paymentResultCallback: (PaymentSheetResult) -> Unit,
    ) {
        private val mainHandler = Handler(Looper.getMainLooper())
        private var chosenMethod: PaymentMethod? = null

        var configuration: Configuration? = null
            private set
        var intentConfiguration: IntentConfiguration? = null
            private set
        var paymentOption: PaymentOption? = null
            private set

        fun configureWithIntentConfiguration(
            intentConfiguration: IntentConfiguration,
            configuration: Configuration,
            callback: (Boolean, Throwable?) -> Unit,
        ) {
            val publishableKey = PaymentConfiguration.instance?.publishableKey
            mainHandler.post {
                // Only a blank key fails here, and the answer is posted at once; Stripe's SDK also
                // loads settings from Stripe's servers while configuring, so its network failures
                // cannot occur here.
                if (publishableKey.isNullOrBlank()) {
                    callback(false, IllegalArgumentException("Invalid publishable key"))
                } else {
                    this.intentConfiguration = intentConfiguration
                    this.configuration = configuration
                    callback(true, null)
                }
            }
        }

        /** Shows the options; the user picks what a test offered, or closes the sheet with none. */
        fun presentPaymentOptions() {
            mainHandler.post {
                val choice = offered
                val externalMethods = configuration?.externalPaymentMethods ?: emptyList()
                chosenMethod = choice as? PaymentMethod
                paymentOption = when {
                    choice is PaymentMethod -> PaymentOption(labelOf(choice))
                    choice == EXTERNAL_PAYPAL && EXTERNAL_PAYPAL in externalMethods -> PaymentOption("PayPal")
                    else -> null
                }
                paymentOptionCallback(paymentOption)
            }
        }

        fun confirm() {
            val method = chosenMethod ?: return
            CoroutineScope(Dispatchers.Default).launch {
                // The client secret returned by the create-intent callback is never used here,
                // whereas Stripe's SDK confirms the intent with it.
                val result = when (val intentResult = createIntentCallback(method, savesPaymentMethod)) {
                    is CreateIntentResult.Failure -> PaymentSheetResult.Failed(intentResult.cause)
                    is CreateIntentResult.Success ->
                        if (completes) PaymentSheetResult.Completed
                        else PaymentSheetResult.Failed(APIConnectionException("No Stripe server confirmed the payment"))
                }
                mainHandler.post { paymentResultCallback(result) }
            }
        }

        private fun labelOf(method: PaymentMethod): String {
            val card = method.card
            return when {
                card?.wallet != null -> card.wallet.walletType.toString()
                card != null -> "\u00b7\u00b7\u00b7\u00b7${card.last4}"
                else -> method.type.toString()
            }
        }

        companion object {
            const val EXTERNAL_PAYPAL = "external_paypal"

            /** What the user picks in the options sheet: a PaymentMethod, EXTERNAL_PAYPAL or null. */
            var offered: Any? = null

            /** Whether the user ticks "save this card". */
            var savesPaymentMethod = false

            /** Whether Stripe confirms a created intent. */
            var completes = false

            /** The controller created last, for a test to look at what it was given. */
            var current: FlowController? = null
                private set

            /**
             * The activity is ignored here, unlike Stripe's SDK, which ties the controller to that
             * activity's lifecycle and result handling.
             */
            fun create(
                activity: AppCompatActivity,
                paymentOptionCallback: (PaymentOption?) -> Unit,
                createIntentCallback: suspend (PaymentMethod, Boolean) -> CreateIntentResult,
                paymentResultCallback: (PaymentSheetResult) -> Unit,
            ): FlowController = FlowController(paymentOptionCallback, createIntentCallback, paymentResultCallback)
                .also { current = it }
        }
    }
}
