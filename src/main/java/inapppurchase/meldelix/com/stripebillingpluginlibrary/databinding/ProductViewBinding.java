/*
 * Binds the product_view layout to its name, description, price and tax text, a product image, and
 * the root ConstraintLayout itself. inflate inflates the layout and hands its root to bind. bind
 * resolves each child by id in a fixed order and returns a binding only when all five are found.
 * Otherwise it throws with the resource name of the first missing id.
 */
package inapppurchase.meldelix.com.stripebillingpluginlibrary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import inapppurchase.meldelix.com.stripebillingpluginlibrary.R;

public final class ProductViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView productDescriptionView;

  @NonNull
  public final ImageView productImageView;

  @NonNull
  public final MaterialTextView productNameView;

  @NonNull
  public final MaterialTextView productPriceView;

  @NonNull
  public final MaterialTextView productTaxDescription;

  /**
   * Refers to the same object as rootView; bind does not search for it but casts the root.
   */
  @NonNull
  public final ConstraintLayout productView;

  private ProductViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView productDescriptionView, @NonNull ImageView productImageView,
      @NonNull MaterialTextView productNameView, @NonNull MaterialTextView productPriceView,
      @NonNull MaterialTextView productTaxDescription, @NonNull ConstraintLayout productView) {
    this.rootView = rootView;
    this.productDescriptionView = productDescriptionView;
    this.productImageView = productImageView;
    this.productNameView = productNameView;
    this.productPriceView = productPriceView;
    this.productTaxDescription = productTaxDescription;
    this.productView = productView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProductViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is attached here with addView rather than by the inflater, so root is always the
    // layout's root view. attachToParent true with a null parent throws.
    View root = inflater.inflate(R.layout.product_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProductViewBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order, and id is set before each one. If two views are missing, only
    // the first in this order is named in the exception.
    missingId: {
      id = R.id.product_description_view;
      MaterialTextView productDescriptionView = ViewBindings.findChildViewById(rootView, id);
      if (productDescriptionView == null) {
        break missingId;
      }

      id = R.id.product_image_view;
      ImageView productImageView = ViewBindings.findChildViewById(rootView, id);
      if (productImageView == null) {
        break missingId;
      }

      id = R.id.product_name_view;
      MaterialTextView productNameView = ViewBindings.findChildViewById(rootView, id);
      if (productNameView == null) {
        break missingId;
      }

      id = R.id.product_price_view;
      MaterialTextView productPriceView = ViewBindings.findChildViewById(rootView, id);
      if (productPriceView == null) {
        break missingId;
      }

      id = R.id.product_tax_description;
      MaterialTextView productTaxDescription = ViewBindings.findChildViewById(rootView, id);
      if (productTaxDescription == null) {
        break missingId;
      }

      // The root view fills the productView role, so no id lookup is made. The cast throws
      // ClassCastException if the layout root is not a ConstraintLayout.
      ConstraintLayout productView = (ConstraintLayout) rootView;

      return new ProductViewBinding((ConstraintLayout) rootView, productDescriptionView,
          productImageView, productNameView, productPriceView, productTaxDescription, productView);
    }
    // Reached only through break. id then names the view whose lookup returned null, and it is
    // turned into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
