/*
 * Handles the result of a native-purchase lookup for one ihda. When the product is paid and no
 * purchase was found, a PURCHASING ihda goes back to DRAFT, a SENDING one becomes SENT, and the
 * ihda is saved. A free product or a found purchase leaves the ihda untouched.
 */
package io.bayan.quran.ihda;

import io.bayan.common.entity.Entity;
import io.bayan.common.util.Logger;
import io.bayan.common.callback.ValueCallback;
import io.bayan.quran.entity.Ihda;
import io.bayan.quran.entity.ShareStatus;
import io.bayan.quran.service.billing.Purchase2;
import io.bayan.quran.user.Product;

public final class IhdaRevertCallback implements ValueCallback {
  final IhdaPurchaser purchaser;
  final Ihda ihda;

  public IhdaRevertCallback(IhdaPurchaser purchaser, Ihda ihda) {
    this.purchaser = purchaser;
    this.ihda = ihda;
  }

  @Override
  public final void onSuccess(Object object) {
    Purchase2 purchase = (Purchase2) object;
    Product product = ihda.getProduct();
    if (product == null) {
      Logger.error("Ihda.getProduct() is null!");
    } else {
      if (purchase == null && !product.isFree()) {
        // no native purchase left: a purchasing ihda goes back to draft,
        // a sending one is marked as sent.
        if (ihda.getState() == ShareStatus.PURCHASING) {
          ihda.setState(ShareStatus.DRAFT);
        } else if (ihda.getState() == ShareStatus.SENDING) {
          ihda.setState(ShareStatus.SENT);
        }

        // Saves even when the state was neither PURCHASING nor SENDING, rewriting the ihda
        // unchanged.
        ihda.save(Entity.EMPTY);
      }
    }
  }

  @Override
  public final void onError(Exception e) {
    // A failed lookup is only logged and the ihda keeps its state.
    Logger.errorException(e);
  }
}
