/*
 * Binds the stripe_billing_activity layout, rooted at a CoordinatorLayout, to eleven typed views.
 * They are the cancel and pay buttons, the email input, checkout containers, the custom
 * ProductView and CardItem widgets, a progress indicator, the terms and privacy texts and a
 * touch-outside area. inflate produces the view tree and delegates to bind. bind resolves every
 * child by id in order and either returns a complete binding or throws naming the first id it
 * could not find, so no field is null on a returned object.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;

import inapppurchase.meldelix.com.stripebillingpluginlibrary.CardItem;
import inapppurchase.meldelix.com.stripebillingpluginlibrary.ProductView;
import inapppurchase.meldelix.com.stripebillingpluginlibrary.R;

public final class StripeBillingActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final TextInputLayout ccEmailField;

  @NonNull
  public final ConstraintLayout checkoutLayout;

  /**
   * The lookup is typed to the custom ProductView, so the element with this id must be that class,
   * or bind throws ClassCastException when assigning it.
   */
  @NonNull
  public final ProductView checkoutProductView;

  @NonNull
  public final TextView checkoutView;

  /**
   * Also typed to a custom view, CardItem; a different element type under this id fails the cast
   * in bind.
   */
  @NonNull
  public final CardItem currentlySelectedCard;

  @NonNull
  public final CircularProgressIndicator loadingIndicator;

  @NonNull
  public final MaterialButton payNowButton;

  @NonNull
  public final TextView termsConsentTextField;

  @NonNull
  public final TextView tosPrivacyAcknowledgementTextView;

  @NonNull
  public final View touchOutside;

  private StripeBillingActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ImageButton cancelButton, @NonNull TextInputLayout ccEmailField,
      @NonNull ConstraintLayout checkoutLayout, @NonNull ProductView checkoutProductView,
      @NonNull TextView checkoutView, @NonNull CardItem currentlySelectedCard,
      @NonNull CircularProgressIndicator loadingIndicator, @NonNull MaterialButton payNowButton,
      @NonNull TextView termsConsentTextField, @NonNull TextView tosPrivacyAcknowledgementTextView,
      @NonNull View touchOutside) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.ccEmailField = ccEmailField;
    this.checkoutLayout = checkoutLayout;
    this.checkoutProductView = checkoutProductView;
    this.checkoutView = checkoutView;
    this.currentlySelectedCard = currentlySelectedCard;
    this.loadingIndicator = loadingIndicator;
    this.payNowButton = payNowButton;
    this.termsConsentTextField = termsConsentTextField;
    this.tosPrivacyAcknowledgementTextView = tosPrivacyAcknowledgementTextView;
    this.touchOutside = touchOutside;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StripeBillingActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StripeBillingActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false and added to parent afterwards, so bind receives the layout root
    // itself rather than parent. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.stripe_billing_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StripeBillingActivityBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so a break leaves it naming the missing view. The
    // eleven checks run in field order and stop at the first absence.
    missingId: {
      id = R.id.cancel_button;
      ImageButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cc_email_field;
      TextInputLayout ccEmailField = ViewBindings.findChildViewById(rootView, id);
      if (ccEmailField == null) {
        break missingId;
      }

      id = R.id.checkout_layout;
      ConstraintLayout checkoutLayout = ViewBindings.findChildViewById(rootView, id);
      if (checkoutLayout == null) {
        break missingId;
      }

      id = R.id.checkout_product_view;
      ProductView checkoutProductView = ViewBindings.findChildViewById(rootView, id);
      if (checkoutProductView == null) {
        break missingId;
      }

      id = R.id.checkout_view;
      TextView checkoutView = ViewBindings.findChildViewById(rootView, id);
      if (checkoutView == null) {
        break missingId;
      }

      id = R.id.currently_selected_card;
      CardItem currentlySelectedCard = ViewBindings.findChildViewById(rootView, id);
      if (currentlySelectedCard == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      CircularProgressIndicator loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.pay_now_button;
      MaterialButton payNowButton = ViewBindings.findChildViewById(rootView, id);
      if (payNowButton == null) {
        break missingId;
      }

      id = R.id.terms_consent_text_field;
      TextView termsConsentTextField = ViewBindings.findChildViewById(rootView, id);
      if (termsConsentTextField == null) {
        break missingId;
      }

      id = R.id.tos_privacy_acknowledgement_text_view;
      TextView tosPrivacyAcknowledgementTextView = ViewBindings.findChildViewById(rootView, id);
      if (tosPrivacyAcknowledgementTextView == null) {
        break missingId;
      }

      id = R.id.touch_outside;
      // The last lookup is typed as a plain View, so any element type carrying this id satisfies
      // it.
      View touchOutside = ViewBindings.findChildViewById(rootView, id);
      if (touchOutside == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout for this cast to succeed. The lookups above only
      // search children, so nothing else checks the root's type.
      return new StripeBillingActivityBinding((CoordinatorLayout) rootView, cancelButton,
          ccEmailField, checkoutLayout, checkoutProductView, checkoutView, currentlySelectedCard,
          loadingIndicator, payNowButton, termsConsentTextField, tosPrivacyAcknowledgementTextView,
          touchOutside);
    }
    // Reachable only through break. getResourceName turns the saved id into its full name for the
    // exception text, in the form package:id/cancel_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
