/*
 * Runs a bottom-sheet checkout activity that decodes a purchase request from intent extras, shows
 * the product and its pricing, and takes payment through a Stripe PaymentSheet flow controller or,
 * when a Braintree token is supplied, through PayPal. onCreate parses the request, indexes vendors
 * by name, creates the flow controller with its option-changed, create-intent and result
 * callbacks, and configures it. The view appears only once onConfigured or onPaymentOptionChanged
 * runs. When the sheet asks for an intent, plain cards post the request body to the server, with
 * retries, to get a client secret; wallets and other types use a secret already carried on their
 * vendor entry. completePurchase, cancelPurchase and failPurchase each send the purchaseResult map
 * through UnityHelper to the named game object and callback and then finish; hiding the bottom
 * sheet finishes with no message.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.widget.doOnTextChanged
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.ErrorWithResponse
import com.braintreepayments.api.PayPalAccountNonce
import com.braintreepayments.api.PayPalCheckoutRequest
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalListener
import com.braintreepayments.api.UserCanceledException
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.awaitResponseResult
import com.github.kittinunf.fuel.core.isServerError
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.result.Result
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.stripe.android.PaymentConfiguration
import com.stripe.android.core.exception.APIConnectionException
import com.stripe.android.core.exception.LocalStripeException
import com.stripe.android.model.PaymentMethod
import com.stripe.android.model.wallets.Wallet
import com.stripe.android.paymentsheet.CreateIntentResult
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.model.PaymentOption
import inapppurchase.meldelix.com.stripebillingpluginlibrary.databinding.StripeBillingActivityBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Implements PayPalListener so the PayPalClient built in initPaymentSheet can report tokenization
 * success or failure straight to onPayPalSuccess and onPayPalFailure.
 */
@Suppress("detekt:LargeClass")
class StripeBilling: AppCompatActivity(), PayPalListener {

    @Suppress("detekt:MaxLineLength")
    companion object {
        /**
         * Intent extra keys read in onCreate. A missing request JSON becomes an empty string,
         * which fails decoding and ends the activity through failPurchase.
         */
        const val JSON_KEY = "com.meldelix.inapppurchase.RequestJson"
        const val PUBLISHABLE_KEY_KEY = "com.meldelix.inapppurchase.PublishableKey"
        const val CALLBACKS_KEY = "com.meldelix.inapppurchase.Callbacks"
        const val GAME_OBJECT_NAME_KEY = "com.meldelix.inapppurchase.GameObjectName"
        /**
         * Merchant name shown on the sheet only when the request's localizations give no merchant.
         */
        private const val MELDELIX_NAME = "Example Merchant"

        /**
         * Vendor names are compared with Vendor.name from the request. onCreate refuses to
         * continue unless STRIPE is present.
         */
        private const val STRIPE = "STRIPE"
        private const val GOOGLE_WALLET_STRIPE = "GOOGLE_WALLET_STRIPE"
        /**
         * A BRAINTREE vendor with a token is what turns on the PayPal option and creates the
         * Braintree clients.
         */
        private const val BRAINTREE = "BRAINTREE"
        private const val LOG_TAG ="StripeBilling"

        // Map between stripe payment types and vendor names.
        @Suppress("detekt:MaxLineLength")
        private val PRE_INTENT_VENDOR_NAME = mapOf(
            PaymentMethod.Type.Card.toString() to STRIPE
        )

        /**
         * Payment types whose client secret comes ready-made on the vendor entry, so no server
         * call is made. Keys are the toString of the library's enum values, matching either
         * paymentMethod.type or a card's wallet type as onCreateIntent passes them. A type missing
         * here makes handlePostIntentPayment fail.
         */
        @Suppress("detekt:MaxLineLength")
        private val POST_INTENT_VENDOR_NAME_MAP = mapOf(
                PaymentMethod.Type.Alipay.toString() to "ALIPAY_STRIPE",
                PaymentMethod.Type.AmazonPay.toString() to "AMAZON_PAY_STRIPE",
                Wallet.Type.GooglePay.toString() to GOOGLE_WALLET_STRIPE,
                PaymentMethod.Type.CashAppPay.toString() to "CASH_APP_PAY_STRIPE"
        )

        /**
         * If the request's appId header is in this list, Google Pay runs in its Test environment;
         * any other value selects Production.
         */
        private val TEST_APP_IDS = listOf("YOUR_TEST_APP_ID_1", "YOUR_TEST_APP_ID_2")
    }

    /**
     * Shared for decoding the request, encoding the outgoing body and parsing service error JSON.
     * Unknown keys are skipped, so extra fields don't break decoding.
     */
    private val jsonIgnoreUnknown: Json = Json { ignoreUnknownKeys = true }

    /**
     * Filled in onCreate from the request's vendor list. A later vendor with the same name
     * overwrites an earlier one.
     */
    private val vendorMap: MutableMap<String, Vendor> = HashMap()
    /**
     * Read in onPaymentOptionChanged to decide whether setContentView is still needed.
     */
    private var isContentViewSet: Boolean = false

    private lateinit var requestJsonString: String
    private lateinit var requestObject: PurchaseRequest
    /**
     * If decoding fails in onCreate, this and the later lateinit fields stay unset, which is why
     * getPurchaseResultIfInitialized checks it before reading.
     */
    private lateinit var purchaseResult: PurchaseResult
    /**
     * Created once in onCreate; its three callbacks drive the rest of the checkout.
     */
    private lateinit var paymentSheet: PaymentSheet.FlowController
    private lateinit var gameObjectName: String
    private lateinit var binding: StripeBillingActivityBinding
    private lateinit var billingUtils: BillingUtils
    /**
     * Counts failed configure attempts across repeated initPaymentSheet calls; onConfigured gives
     * up when it reaches five.
     */
    private var numRetries = 0
    /**
     * Both Braintree clients stay null unless a BRAINTREE vendor with a token exists, and then
     * onResume skips PayPal handling.
     */
    private var paypalClient: PayPalClient? = null
    private var braintreeClient: BraintreeClient? = null

    /**
     * Order matters here: billingUtils is built before any failPurchase call because failPurchase
     * reads its callback name. The request must decode before vendors are indexed, and the views
     * are bound before the sheet is configured, because its callbacks touch the binding.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Get request
        val extras = intent.extras
        // An empty name still goes into every message sent to UnityHelper.
        gameObjectName = extras?.getString(GAME_OBJECT_NAME_KEY) ?: ""
        val callbacks = extras?.getString(CALLBACKS_KEY)

        billingUtils = BillingUtils(callbacks)
        requestJsonString = extras?.getString(JSON_KEY) ?: ""

        // Parse request object
        try {
            // Throws on empty or malformed JSON. In that case purchaseResult is never set, so the
            // failure message carries an empty map.
            requestObject = jsonIgnoreUnknown.decodeFromString<PurchaseRequest>(requestJsonString)
        } catch (e: Exception) {
            Log.e(LOG_TAG, e.message ?: "Could not decode request JSON. Error unknown.")
            failPurchase(BillingUtils.STRIPE_PURCHASE_FAILED)
            return
        }

        // Initialize purchase result
        purchaseResult = PurchaseResult(
            requestObject.request.id, requestObject.product.id
        )

        // Get the Stripe vendor. If not present, we can't purchase here.
        for (vendor: Vendor in requestObject.vendors) {
            // Each vendor is reachable by name from here on; pricing and attributes for each flow
            // are looked up through this map.
            vendorMap[vendor.name] = vendor;
        }
        // Without a STRIPE vendor there is no pricing to show and nothing to configure the sheet
        // with.
        if (!vendorMap.containsKey(STRIPE)) {
            Log.e(LOG_TAG, "Stripe vendor unavailable.")
            failPurchase(BillingUtils.STRIPE_PURCHASE_FAILED)
            return
        }

        // Initialize the payment sheet with no setup logic
        paymentSheet =
            PaymentSheet.FlowController.create(
                this,
                ::onPaymentOptionChanged,
                ::onCreateIntent,
                ::onPaymentResult
            )

        // Set up local variables
        binding = StripeBillingActivityBinding.inflate(layoutInflater)
        // Views are filled now, but the content view is only set in onPaymentOptionChanged, so
        // nothing shows while the sheet configures.
        setUpViews()
        setUpBehavior()

        // Initialize stripe environment.
        // Delay showing the views until we know how many payment types are available.
        val publishableKey = extras?.getString(PUBLISHABLE_KEY_KEY) ?: ""
        // The publishable key has to be set before the sheet is configured; a missing extra gives
        // an empty key.
        PaymentConfiguration.init(this, publishableKey)
        initPaymentSheet()
    }

    /**
     * Fills the product card and localized texts. Price and tax text come only from the STRIPE
     * vendor's pricing, not from the other vendors.
     */
    private fun setUpViews() {
        // Product Information
        binding.checkoutProductView.productName = requestObject.product.name

        // Shown as received; empty when the STRIPE pricing has no total.
        binding.checkoutProductView.productPrice = vendorMap[STRIPE]?.product_pricing?.total ?: ""

        val imgUrl = requestObject.product.imageUrl ?: ""
        binding.checkoutProductView.productImageUrl = imgUrl

        binding.checkoutProductView.productDescription = requestObject.product.description
        val taxDescription = vendorMap[STRIPE]?.product_pricing?.description ?: ""
        binding.checkoutProductView.productTaxDescription = taxDescription

        // Localizations
        requestObject.localizations?.let {
            // Localized texts are applied only when the request carries localizations; otherwise
            // the layout's defaults stay.
            binding.checkoutView.text = it.checkout
            binding.ccEmailField.hint = it.email

            // With no checkbox text the consent field is hidden. onPaymentOptionChanged shows it
            // again only when this text exists.
            if (it.pre_purchase_checkbox == null) {
                binding.termsConsentTextField.visibility = View.GONE
            } else {
                setTextViewFromHtml(binding.termsConsentTextField, it.pre_purchase_checkbox)
            }

            binding.payNowButton.text = it.pay_now

            // The acknowledgement text is parsed as HTML, so links in it can be tapped.
            setTextViewFromHtml(binding.tosPrivacyAcknowledgementTextView, it.pre_purchase_consent)
        }

        // Prefills the email field; the value is also passed to the sheet as the default billing
        // email.
        binding.ccEmailField.editText?.setText(requestObject.user.email ?: "")

        // System bars stay hidden while the sheet configures; onConfigured shows them after a
        // successful configure.
        toggleSystemBars(false)
    }

    /**
     * Setting LinkMovementMethod keeps links in the parsed HTML tappable. API 24 and up use
     * compact mode; older versions use the deprecated one-argument overload.
     */
    private fun setTextViewFromHtml(textView: TextView, htmlStr: String) {
        textView.movementMethod = LinkMovementMethod.getInstance()
        val spannedHtml
            = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_COMPACT)
        else
            @Suppress("DEPRECATION")
            Html.fromHtml(htmlStr)
        textView.text = spannedHtml
    }

    /**
     * The bar behavior is set on every call, so when bars are hidden a swipe brings them back only
     * briefly.
     */
    private fun toggleSystemBars(showBars: Boolean) {
        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        // Configure the behavior of the show/hide bars.
        windowInsetsController.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Add or remove the system bars
        if (showBars) {
            windowInsetsController.show(WindowInsetsCompat.Type.systemBars())
        } else {
            windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    private fun setUpBehavior() {
        // Handle behavior
        initBottomSheetBehavior()

        // Loading stays on until onPaymentOptionChanged runs, and that callback clears it whether
        // the user picks an option or backs out with null.
        binding.currentlySelectedCard.setOnClickListener {
            // Set loading state until card is selected
            setLoading(true)
            paymentSheet.presentPaymentOptions();
        }

        // Any edit clears a shown email error, so the error only reflects the last press of the
        // pay button.
        binding.ccEmailField.editText?.doOnTextChanged { _, _, _, _ ->
            binding.ccEmailField.error = null
        }

        binding.payNowButton.setOnClickListener {
            val emailTextField: EditText? = binding.ccEmailField.editText
            // Vendor-specific actions
            if (validateEmail(emailTextField?.text.toString())) {
                // PayPal is recognized only by its displayed label. It is the external_paypal
                // method added in initPaymentSheet, and this branch sends it to Braintree instead
                // of confirm.
                if (paymentSheet.paymentOption?.label == "PayPal") {
                    handleBraintreePayment()
                }
                else {
                    // confirm makes the sheet call onCreateIntent for a client secret and then
                    // reports through onPaymentResult.
                    paymentSheet.confirm()
                }
            } else {
                val enteredEmail = binding.ccEmailField.editText?.text
                // An empty field gets the email_error text and a malformed one gets
                // email_invalid_error. With no localizations both are null and no error shows.
                if (enteredEmail == null || enteredEmail.isEmpty()) {
                    binding.ccEmailField.error = requestObject.localizations?.email_error;
                } else {
                    binding.ccEmailField.error = requestObject.localizations?.email_invalid_error;
                }
            }
        }

        // By default, we can cancel until the user has selected a card
        setCancelBehaviors(true)
    }

    // The email is only validated for credit card payments.
    private fun validateEmail(email: String): Boolean {
        // Non-card options, and no option at all, pass without looking at the email.
        if (!isCreditCardOption(paymentSheet.paymentOption)) {
            return true
        }

        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Each call registers a new back callback and replaces the two click listeners. The flag is
     * captured when each lambda is made, so after setLoading(true) cancelling does nothing. The
     * most recently added back callback handles a press, so the latest flag wins there too.
     */
    private fun setCancelBehaviors(cancelEnabled: Boolean) {
        onBackPressedDispatcher.addCallback(this) {
            if (cancelEnabled) {
                cancelPurchase()
            }
        }

        binding.touchOutside.setOnClickListener {
            if (cancelEnabled) {
                cancelPurchase()
            }
        }

        binding.cancelButton.setOnClickListener {
            if (cancelEnabled) {
                cancelPurchase()
            }
        }
    }

    /**
     * The sheet opens fully expanded and skips the collapsed state. Dragging it to hidden finishes
     * the activity with no exit animation and without sending any UnityHelper message.
     */
    private fun initBottomSheetBehavior() {
        val bottomSheet = BottomSheetBehavior.from(binding.checkoutLayout)
        bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheet.skipCollapsed = true
        bottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback(){
            override fun onStateChanged(bottomSheetView: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    finish()
                    overridePendingTransition(0, 0)
                }
            }

            override fun onSlide(bottomSheetView: View, slideOffset: Float) {}
        })
    }

    /**
     * While loading, cancel, pay and option selection are all turned off and the spinner shows;
     * false turns them all back on.
     */
    private fun setLoading(isLoading : Boolean) {
        setCancelBehaviors(!isLoading)

        binding.payNowButton.isEnabled = !isLoading
        binding.currentlySelectedCard.isEnabled = !isLoading
        binding.loadingIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Configures the sheet in deferred mode: no intent exists yet, and onCreateIntent creates or
     * fetches one at confirm time. onConfigured calls this again on failure, and each call builds
     * the whole configuration afresh.
     */
    private fun initPaymentSheet() {
        val stripeVendor = vendorMap[STRIPE]
        // onCreate already rejects requests without STRIPE, so this path only logs and sends no
        // message.
        if (stripeVendor == null) {
            Log.e(LOG_TAG, "Could not find Stripe vendor")
            return
        }

        // The amount is in the currency's smallest unit, as Stripe expects, for example 499 with
        // "usd" for 4.99.
        val intentConfig = PaymentSheet.IntentConfiguration(
                mode = PaymentSheet.IntentConfiguration.Mode.Payment(
                        stripeVendor.product_pricing.stripe_amount as Long,
                        stripeVendor.product_pricing.currency,
                )
        )

        // Google Pay is offered only when a GOOGLE_WALLET_STRIPE vendor exists. Its amount and
        // currency come from that vendor, while the country is fixed to US.
        val hasGoogleWallet = vendorMap.containsKey(GOOGLE_WALLET_STRIPE)
        val googlePayConfig =
                if (hasGoogleWallet) {
                    Log.d(LOG_TAG, "Google wallet found, attempting to load google pay")
                    val environment =
                            if (TEST_APP_IDS.contains(requestObject.http.headers.appId))
                                PaymentSheet.GooglePayConfiguration.Environment.Test
                            else PaymentSheet.GooglePayConfiguration.Environment.Production

                    PaymentSheet.GooglePayConfiguration(
                            environment = environment,
                            countryCode = "US",
                            currencyCode = vendorMap.get(GOOGLE_WALLET_STRIPE)?.product_pricing?.currency,
                            amount = vendorMap.get(GOOGLE_WALLET_STRIPE)?.product_pricing?.stripe_amount,
                            label = requestObject.product.name
                    )
                } else null

        // Either flag on the STRIPE vendor asks for the full address; otherwise no address is
        // collected.
        val addressMode =
                if (stripeVendor.metadata.address_required || stripeVendor.metadata.zip_required)
                    PaymentSheet.BillingDetailsCollectionConfiguration.AddressCollectionMode.Full
                else
                    PaymentSheet.BillingDetailsCollectionConfiguration.AddressCollectionMode.Never

        // The sheet never asks for name, phone or email. The email comes from
        // defaultBillingDetails and this activity's own field, and attachDefaultsToPaymentMethod
        // puts it on the payment method.
        val billingDetails = PaymentSheet.BillingDetailsCollectionConfiguration(
                name = PaymentSheet.BillingDetailsCollectionConfiguration.CollectionMode.Never,
                phone = PaymentSheet.BillingDetailsCollectionConfiguration.CollectionMode.Never,
                email = PaymentSheet.BillingDetailsCollectionConfiguration.CollectionMode.Never,
                address = addressMode,
                attachDefaultsToPaymentMethod = true,
        )

        val customerId = stripeVendor.attributes.stripe_customer_id
        val customerEphemeralKey = stripeVendor.attributes.stripe_ephemeral_key
        // Saved payment methods need both the customer id and the ephemeral key; if either is
        // missing the sheet runs with no customer.
        val customerConfig =
                if (customerId != null && customerEphemeralKey != null) PaymentSheet.CustomerConfiguration(customerId, customerEphemeralKey)
                else {
                    Log.w(LOG_TAG, "Stripe customer attributes not passed. Cannot load customer sheet.")
                    null
                }

        // Use the light colors in dark mode as well
        val appearance = PaymentSheet.Appearance(
            colorsDark = PaymentSheet.Colors.defaultLight,
            primaryButton = PaymentSheet.PrimaryButton(colorsDark = PaymentSheet.PrimaryButtonColors.defaultLight)
        )

        // Options are listed vertically with card before external_paypal, and delayed payment
        // methods are allowed.
        val configuration = PaymentSheet.Configuration.Builder(
                merchantDisplayName = requestObject.localizations?.merchant ?: MELDELIX_NAME
        )
                .paymentMethodLayout(PaymentSheet.PaymentMethodLayout.Vertical)
                .customer(customerConfig)
                .googlePay(googlePayConfig)
                .allowsDelayedPaymentMethods(true)
                .appearance(appearance)
                .defaultBillingDetails(
                        PaymentSheet.BillingDetails(email = requestObject.user.email)
                )
                .billingDetailsCollectionConfiguration(billingDetails)
                .paymentMethodOrder(listOf("card", "external_paypal"))


        // external_paypal is added only when a Braintree token exists. The same check creates the
        // clients that handleBraintreePayment and onResume use.
        if (vendorMap.containsKey(BRAINTREE)) {
            val btClientToken = vendorMap[BRAINTREE]?.attributes?.token
            if (btClientToken != null) {
                configuration.externalPaymentMethods(listOf("external_paypal"))
                // The third argument is the return URL scheme, built from the package name, that
                // the browser switch uses to come back to this app.
                braintreeClient =
                    BraintreeClient(this, btClientToken, "${applicationContext.packageName}.braintree")
                paypalClient = PayPalClient(this, braintreeClient!!).also { it.setListener(this) }
            }
        }

        // The result arrives in onConfigured, which either shows the UI or retries.
        paymentSheet.configureWithIntentConfiguration(
                intentConfiguration = intentConfig,
                configuration = configuration.build(),
                callback = ::onConfigured
        )
    }

    /**
     * The vendor is set before pricing is checked, so even a failure report carries BRAINTREE.
     */
    private fun handleBraintreePayment() {
        purchaseResult.setVendor("BRAINTREE")
        val braintreePricing = vendorMap[BRAINTREE]?.product_pricing
        val amount = braintreePricing?.charge_amount
        if (braintreePricing == null || amount == null) {
            failPurchase(BillingUtils.STRIPE_PURCHASE_FAILED, "Could not find braintree product pricing, failing purchase")
            return
        }
        // The amount is sent as text made from the BRAINTREE vendor's charge_amount, with that
        // vendor's currency.
        val payPalCheckoutRequest = PayPalCheckoutRequest(amount.toString(), false);
        payPalCheckoutRequest.currencyCode = braintreePricing.currency
        // With app links off, the return comes through the custom scheme set in initPaymentSheet
        // and is handled in onNewIntent and onResume.
        payPalCheckoutRequest.isAppLinkEnabled = false
        // The outcome reaches this activity through onResume's browser-switch handling or the
        // PayPalListener methods.
        paypalClient!!.tokenizePayPalAccount(this, payPalCheckoutRequest)
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)
        // Replacing the intent lets onResume parse the returning browser intent instead of the
        // launch intent.
        setIntent(newIntent)
    }

    override fun onResume() {
        super.onResume()
        // A null browser-switch result means nothing is pending, so onResume ends here. Clearing
        // the active requests first keeps a later resume from handling the same result again.
        paypalClient?.let { client ->
            val browserSwitchResult = client.parseBrowserSwitchResult(this, intent) ?: return
            setLoading(true)
            client.clearActiveBrowserSwitchRequests(this)
            client.onBrowserSwitchResult(browserSwitchResult, ::handlePayPalPaymentAuthResponse)
        }
    }

    /**
     * A nonce means success. Otherwise the given error is reported, or a generic one when both are
     * null.
     */
    private fun handlePayPalPaymentAuthResponse(nonce: PayPalAccountNonce?, error: Exception?) {
        if (nonce != null) {
            onPayPalSuccess(nonce)
        } else {
            if (error == null) {
                Log.e(LOG_TAG, "Something went wrong with the browser switch, both nonce and exception are null")
            }
            onPayPalFailure(error ?: Exception("Unknown error"))
        }
    }
    /**
     * The PayPal account email and the nonce string go into the result, and the nonce string is
     * used as the purchase id.
     */
    override fun onPayPalSuccess(payPalAccountNonce: PayPalAccountNonce) {
        purchaseResult.setEmail(payPalAccountNonce.email)
        purchaseResult.setId(payPalAccountNonce.string)
        completePurchase()
    }

    /**
     * A user cancellation is reported as cancelled, not failed. ErrorWithResponse details are only
     * logged, and every other error fails with the exception's message.
     */
    override fun onPayPalFailure(error: Exception) {
        if (error is UserCanceledException) {
            Log.d(LOG_TAG, "User cancelled")
            cancelPurchase()
            return
        }
        else if (error is ErrorWithResponse) {
            val statusCode = error.statusCode
            val errorResponse = error.errorResponse
            val fieldErrors = error.fieldErrors
            Log.e(LOG_TAG, statusCode.toString() + ": " + errorResponse + "\n" + fieldErrors?.toString())
        }
        failPurchase(BillingUtils.STRIPE_PURCHASE_FAILED, error.message)
    }

    /**
     * On success the bars come back. A preselected option is shown with didSelectCard false, which
     * keeps the email field hidden. With no preselected option the options screen opens, and its
     * callback finishes the UI.
     */
    private fun onConfigured(success: Boolean, error: Throwable?) {
        if (success) {
            val preSelectedPayment = paymentSheet.paymentOption

            toggleSystemBars(true)

            if (preSelectedPayment != null)
                onPaymentOptionChanged(preSelectedPayment, false)
            else
                paymentSheet.presentPaymentOptions()
            // Payment option changed will be invoked and activate the pay button when it
            // happens, so there is no need to handle this case in here
        } else {
            Log.e(LOG_TAG, "paymentSheet failed to configure " + error)
            // For example, failures one to four each call initPaymentSheet again, and the fifth
            // fails the purchase.
            numRetries++
            // Retry up to 5 times before failing
            if (numRetries == 5) {
                Log.e(LOG_TAG, "Failed to configure paymentSheet $numRetries times. Exiting.")
                failPurchase(BillingUtils.STRIPE_PURCHASE_FAILED)
            } else {
                initPaymentSheet()
            }
        }
    }

    /**
     * When the sheet calls this it passes only the option, so didSelectCard defaults to true. A
     * null option means the user left the options screen without choosing, which cancels the
     * purchase.
     */
    private fun onPaymentOptionChanged(paymentOption: PaymentOption?,
                                               didSelectCard: Boolean = true) {
        setLoading(false)

        if (paymentOption == null) {
            cancelPurchase()
        } else {
            // Update displayed UI according to newly selected details
            binding.currentlySelectedCard.setFromStripePaymentOption(paymentOption)
            binding.currentlySelectedCard.visibility = View.VISIBLE

            // The email field shows only for a card chosen by the user, not for one preselected in
            // onConfigured.
            if (isCreditCardOption(paymentOption) && didSelectCard) {
                binding.ccEmailField.visibility = View.VISIBLE
            } else {
                binding.ccEmailField.visibility = View.GONE
            }

            if (requestObject.localizations?.pre_purchase_checkbox != null) {
                binding.termsConsentTextField.visibility = View.VISIBLE;
            }

            binding.tosPrivacyAcknowledgementTextView.visibility = View.VISIBLE

            binding.payNowButton.visibility = View.VISIBLE
            binding.payNowButton.isEnabled = true
        }

        // The layout is attached on the first call, which is when the user first sees the
        // checkout.
        if (!isContentViewSet) {
            setContentView(binding.root)
        }
    }

    /**
     * Decides from the option's label alone. The whole label must match, so "····4242" is a card
     * while "PayPal" or any label with extra text is not.
     */
    private fun isCreditCardOption(paymentOption: PaymentOption?): Boolean {
        if (paymentOption == null) {
            return false
        }

        // Card labels look like "····1234"
        val cardLabelRegex: Regex = "\u00b7\u00b7\u00b7\u00b7\\d{4}".toRegex()
        return cardLabelRegex.matches(paymentOption.label)
    }

    // This function executes on a background thread
    private suspend fun onCreateIntent(
        paymentMethod: PaymentMethod,
        shouldSavePaymentMethod: Boolean
    ) = withContext(Dispatchers.IO) {

        // This block runs on the IO dispatcher, so UI changes are posted to the main thread.
        // Loading stays on until a result or a later option change turns it off.
        runOnUiThread {
            setLoading(true)
        }

        // The result records the payment method id. A card counts as saved when its last4 equals
        // some saved card's cardNumber, for example last4 "4242" against a saved "4242".
        // shouldSave is only true for cards.
        val isCard = paymentMethod.card != null
        purchaseResult.apply {
            setId(paymentMethod.id)
            setUsingSavedCard(
                isCard &&
                        requestObject.user.savedCards.map { it.cardNumber }
                            .contains(paymentMethod.card?.last4
                            )
            )
            setShouldSaveCard(
                isCard &&
                        shouldSavePaymentMethod
            )
        }

        // The sheet confirms with the returned secret on Success; a Failure cause reaches
        // onPaymentResult as the Failed error.
        return@withContext when (val paymentMethodType = paymentMethod.type) {
            null -> {
                CreateIntentResult.Failure(
                    cause = Exception("Payment method type is null"),
                    displayMessage = null,
                )
            }

            PaymentMethod.Type.Card -> {
                // A card backed by a wallet such as Google Pay goes down the post-intent path
                // under its wallet type name. Only cards without a wallet are checked against
                // blocked methods.
                val cardType = paymentMethod.card?.wallet?.walletType?.toString()
                if (cardType != null) {
                    handlePostIntentPayment(cardType)
                } else if (isBlockedMethod(paymentMethod)) {
                    CreateIntentResult.Failure(
                        cause = BlockedPaymentMethodException(
                            getErrorCodeForBlockedMethod(paymentMethod.card?.funding),
                            "Blocked payment method: ${paymentMethod.card?.country} ${paymentMethod.card?.funding}"
                        ),
                        displayMessage = null,
                    )
                } else {
                    // This uses the same toString the map keys use, so a plain card finds the
                    // STRIPE vendor.
                    handlePreIntentPayment(paymentMethodType.toString())
                }
            }

            else -> {
                // Non-card types such as Alipay or Cash App Pay use a pre-supplied secret; unknown
                // types fail there.
                handlePostIntentPayment(paymentMethodType.toString())
            }
        }
    }

    /**
     * Only a missing funding value gives -1; every non-null funding gets the same code.
     */
    private fun getErrorCodeForBlockedMethod(funding: String?): Int {
        return when (funding) {
            null -> -1
            else -> 29024
        }
    }

    /**
     * Blocked when any entry's country equals the card's country and its type list holds the
     * funding in upper case. For example, an entry with country "US" and type ["PREPAID"] blocks a
     * US card with funding "prepaid". No list means nothing is blocked.
     */
    private fun isBlockedMethod(paymentMethod: PaymentMethod) : Boolean {
        requestObject.blocked_methods?.forEach { blockedMethod ->
            if (blockedMethod.country == paymentMethod.card?.country &&
                blockedMethod.type.contains(paymentMethod.card?.funding?.uppercase())
            ) {
                return true
            }
        }

        return false
    }

    /**
     * Only plain cards come here. It merges the purchase result into the request body, posts it,
     * and turns the server's reply into a client secret or a typed failure that onPaymentResult
     * maps to an error code.
     */
    private suspend fun handlePreIntentPayment(paymentType: String) : CreateIntentResult {
        val vendorName = PRE_INTENT_VENDOR_NAME[paymentType]
            ?: // We don't support this payment type
            return CreateIntentResult.Failure(
                cause = Exception("Unexpected payment method: $paymentType"),
                displayMessage = null,
            )

        // The email field's text is sent only for the STRIPE vendor.
        purchaseResult.setEmail(
                if (vendorName != STRIPE) null
                else binding.ccEmailField.editText?.text.toString())
        purchaseResult.setVendor(vendorName)

        // Append additional data to request body
        requestObject.http.body.fromPurchaseResult(purchaseResult)

        // Serialize request parameters
        val jsonString: String = jsonIgnoreUnknown.encodeToString(requestObject.http.body)

        // Send a POST request
        var errorString = ""
        // Up to three tries with a 3000 ms timeout each. A server error waits 1000 ms after the
        // first try and 2000 ms after the second, and on the third try it returns a failure.
        var retryDelay: Long = 1000
        for (i in 1..3) {
            // Try at most three times, doubling the delay after each server error.
            val (_, response, result) = Fuel
                .post(requestObject.http.url)
                .header(requestObject.http.headers.toMap()).jsonBody(jsonString).timeout(3000)
                .awaitResponseResult(HttpResponse.Deserializer())

            when (result) {
                is Result.Success -> {
                    // A true status means the server already finished the purchase. This failure
                    // makes onPaymentResult report STRIPE_PURCHASE_COMPLETED_IN_APP, with the HTTP
                    // code and body kept in the result.
                    if (result.value.status) {
                        purchaseResult.apply {
                            setHttpStatusCode(response.statusCode)
                            setHttpResponseBody(result.value)
                        }
                        return CreateIntentResult.Failure(
                            cause = PurchaseAlreadyCompletedException(),
                            displayMessage = null,
                        )
                    }

                    return when(response.statusCode) {
                        // Only 202 with both a client secret and an intent id lets the sheet go on
                        // to confirm.
                        202 -> {
                            val clientSecret: String? = result.value.payment_intent_client_secret
                            val intentId: String? = result.value.payment_intent_id
                            if (clientSecret != null && intentId != null) {
                                purchaseResult.setIntentId(intentId)
                                CreateIntentResult.Success(clientSecret)
                            } else {
                                CreateIntentResult.Failure(
                                    cause = Exception(
                                        "Response status was 202 but no client secret or intent id attached."
                                    ),
                                    displayMessage = null,
                                )
                            }
                        }
                        else -> {
                            CreateIntentResult.Failure(
                                cause = Exception("Unexpected response status code ${response.statusCode}"),
                                displayMessage = null,
                            )
                        }
                    }
                }
                is Result.Failure -> {
                    Log.e(LOG_TAG, "Request failed with error: ${result.error.message}")
                    // The raw response body is kept as text, and parseServiceException later reads
                    // it as JSON.
                    errorString = String(response.data)
                    // Client errors end at once. Server errors end only on the last try, and
                    // earlier ones fall through to the wait below.
                    if (!response.isServerError || i >= 3) {
                        // A service-exception category header carries its body on as an
                        // IapServiceException; every other failure counts as a network error.
                        if(response.headers["Error-Category"]!!.contains("InAppPurchase.serviceException")) {
                            return CreateIntentResult.Failure(
                                cause = IapServiceException(errorString),
                                displayMessage = null,
                            )
                        }
                        return CreateIntentResult.Failure(
                            cause = PurchaseNetworkException(errorString),
                            displayMessage = null,
                        )
                    } else {
                        // If the server looks like it's having transient problems, try
                        // again soon
                        delay(retryDelay)
                        retryDelay *= 2
                    }
                }
            }
        }
        return CreateIntentResult.Failure(
            cause = Exception(errorString),
            displayMessage = null,
        )

    }

    /**
     * No network call: the vendor is chosen from the payment type, and the client secret comes
     * from that vendor's attributes in the request. A type missing from the map or a vendor with
     * no secret fails.
     */
    private fun handlePostIntentPayment(paymentTypeName: String) : CreateIntentResult {
        // Get the appropriate vendor name, based on the payment type we got back from stripe
        val vendorName = POST_INTENT_VENDOR_NAME_MAP[paymentTypeName]
                ?: // We don't support this payment type
                return CreateIntentResult.Failure(
                    cause = Exception("Unexpected post-intent type: $paymentTypeName"),
                    displayMessage = null,
                )

        // Extract appropriate attributes: intent secret for intent confirmation
        val clientSecret = vendorMap[vendorName]?.attributes?.payment_intent_client_secret
        if (clientSecret == null) {
            return CreateIntentResult.Failure(
                cause = Exception("No intent secret provided"),
                displayMessage = null,
            )
        }
        purchaseResult.setIntentId(clientSecret)
        purchaseResult.setVendor(vendorName)

        return CreateIntentResult.Success(clientSecret)
    }

    /**
     * Turns the sheet's outcome into one UnityHelper message. Each failure kind maps to its own
     * code: already-completed, network, service, blocked method, or generic.
     */
    private fun onPaymentResult(paymentSheetResult: PaymentSheetResult) {
        when (paymentSheetResult) {
            is PaymentSheetResult.Canceled -> {
                Log.d(LOG_TAG, "Purchase has been cancelled by user.")
                cancelPurchase()
                return
            }
            is PaymentSheetResult.Failed -> {
                // LocalStripeException is reported the same way as a purchase the server already
                // completed.
                if (paymentSheetResult.error is PurchaseAlreadyCompletedException ||
                        paymentSheetResult.error is LocalStripeException) {
                    Log.d(LOG_TAG, "Purchase already completed. Returning.")
                    failPurchase(BillingUtils.STRIPE_PURCHASE_COMPLETED_IN_APP)
                    return
                } else if (paymentSheetResult.error is APIConnectionException ||
                        paymentSheetResult.error is PurchaseNetworkException) {
                    Log.e(LOG_TAG, "Network error: " + paymentSheetResult.error)
                    failPurchase(BillingUtils.STRIPE_PURCHASE_NETWORK_ERROR, paymentSheetResult.error.message)
                    return
                } else if (paymentSheetResult.error is IapServiceException) {
                    Log.e(LOG_TAG, "IAP service error: " + paymentSheetResult.error)
                    // The code and message come from the JSON in the exception message.
                    val (serviceErrorCode, serviceErrorMessage) = parseServiceException(paymentSheetResult.error)
                    failPurchase(serviceErrorCode, serviceErrorMessage)
                    return
                } else if (paymentSheetResult.error is BlockedPaymentMethodException) {
                    Log.e(LOG_TAG, "Blocked method error:" + paymentSheetResult.error)
                    val blockedError = paymentSheetResult.error as BlockedPaymentMethodException
                    // The blocked method's own code and message, set in onCreateIntent, are passed
                    // through.
                    failPurchase(blockedError.errorCode, blockedError.message)
                    return
                } else {
                    Log.e(LOG_TAG, "Purchase error: " + paymentSheetResult.error)
                    failPurchase(BillingUtils.STRIPE_PURCHASE_FAILED, paymentSheetResult.error.message)
                    return
                }
            }
            is PaymentSheetResult.Completed -> {
                completePurchase()
            }
        }
    }

    /**
     * Expects a JSON array whose first element is an object. If that object has a "stripe" key,
     * the whole raw text is returned with STRIPE_PURCHASE_FAILED; otherwise the object is decoded
     * as the body. Empty, non-array or empty-array input throws and falls back to a default body.
     */
    private fun parseServiceException(exception: Throwable) : ServiceExceptionBody {
        val jsonError: String = exception.message ?: ""
        val parseError = ServiceExceptionBody()
        try {
            val jsonArray = jsonIgnoreUnknown.decodeFromString<JsonArray>(jsonError)
            val jsonErrorObject: JsonObject = jsonArray[0].jsonObject

            if (jsonErrorObject.contains("stripe")) {
                return ServiceExceptionBody(BillingUtils.STRIPE_PURCHASE_FAILED, jsonError)
            }
            return jsonIgnoreUnknown.decodeFromJsonElement<ServiceExceptionBody>(jsonErrorObject)
        } catch (e: Exception) {
            return parseError
        }
    }

    /**
     * An empty map stands in when request decoding failed before purchaseResult was created.
     */
    private fun getPurchaseResultIfInitialized(): HashMap<String, Any> {
        if (this::purchaseResult.isInitialized)
            return purchaseResult.toMap()
        return HashMap()
    }

    /**
     * Sends success with the collected result, then finishes the activity.
     */
    private fun completePurchase() {
        UnityHelper.UnitySendSuccessMessage(
                gameObjectName,
                billingUtils.OnIAPPurchaseCallback,
                getPurchaseResultIfInitialized())
        finish()
    }

    /**
     * Internal rather than private, so code outside this class in the module can cancel too. Sends
     * STRIPE_PURCHASE_CANCELLED with whatever result has been gathered.
     */
    internal fun cancelPurchase() {
        UnityHelper.UnitySendErrorMessage(
                gameObjectName,
                billingUtils.OnIAPPurchaseCallback,
                BillingUtils.STRIPE_PURCHASE_CANCELLED,
                getPurchaseResultIfInitialized())
        finish()
    }

    /**
     * Without a message the error is sent with an empty string. Each failure reports its reason
     * code and the result so far before finishing.
     */
    private fun failPurchase(reason: Int,
                             message: String? = "") {
        UnityHelper.UnitySendErrorMessage(
                gameObjectName,
                billingUtils.OnIAPPurchaseCallback,
                reason,
                message,
                getPurchaseResultIfInitialized())
        finish()
    }


}
