/*
 * Binds the card_item_view layout to typed fields under a ConstraintLayout root: a brand image,
 * final-digits text, default-card text and a trailing chevron. inflate builds the view tree and
 * delegates to bind. bind looks up each child by id and either returns a fully populated binding
 * or throws, naming the first id it could not find.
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

public final class CardItemViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cardBrandImage;

  @NonNull
  public final MaterialTextView cardFinalDigitsText;

  @NonNull
  public final MaterialTextView defaultCardText;

  @NonNull
  public final ImageView endChevronButton;

  private CardItemViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView cardBrandImage,
      @NonNull MaterialTextView cardFinalDigitsText, @NonNull MaterialTextView defaultCardText,
      @NonNull ImageView endChevronButton) {
    this.rootView = rootView;
    this.cardBrandImage = cardBrandImage;
    this.cardFinalDigitsText = cardFinalDigitsText;
    this.defaultCardText = defaultCardText;
    this.endChevronButton = endChevronButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the view afterwards, so bind always receives the
    // layout's own root. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.card_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardItemViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores id before its lookup. A break out of this labeled block therefore leaves id
    // holding the missing view, and the code after the block can report it.
    missingId: {
      id = R.id.card_brand_image;
      ImageView cardBrandImage = ViewBindings.findChildViewById(rootView, id);
      if (cardBrandImage == null) {
        break missingId;
      }

      id = R.id.card_final_digits_text;
      MaterialTextView cardFinalDigitsText = ViewBindings.findChildViewById(rootView, id);
      if (cardFinalDigitsText == null) {
        break missingId;
      }

      id = R.id.default_card_text;
      MaterialTextView defaultCardText = ViewBindings.findChildViewById(rootView, id);
      if (defaultCardText == null) {
        break missingId;
      }

      id = R.id.end_chevron_button;
      ImageView endChevronButton = ViewBindings.findChildViewById(rootView, id);
      if (endChevronButton == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a ConstraintLayout; any other root type
      // throws ClassCastException.
      return new CardItemViewBinding((ConstraintLayout) rootView, cardBrandImage,
          cardFinalDigitsText, defaultCardText, endChevronButton);
    }
    // getResourceName gives the full name for the message, in the form
    // package:id/card_brand_image.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
