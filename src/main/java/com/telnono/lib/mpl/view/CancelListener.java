/*
 * Handles the cancel button of the connecting progress dialog. It cancels the pending request
 * through PaymentService, using the static activityContext, then returns result code 3 with
 * errorType 201, the order id and state 2, and finishes the CardToCardInitiator. Its CharSequence
 * methods return zero or null.
 */
package com.telnono.lib.mpl.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.telnono.lib.mpl.core.PaymentService;

final class CancelListener implements DialogInterface.OnClickListener ,CharSequence {
    private CardToCardInitiator initiator;

    CancelListener(CardToCardInitiator initiator) {
        this.initiator = initiator;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PaymentService.getInstance(CardToCardInitiator.activityContext).cancelRequest();
        Intent returnIntent = new Intent();
        returnIntent.putExtra("errorType", 201);
        returnIntent.putExtra("OrderID", CardToCardInitiator.orderId);
        returnIntent.putExtra("state", 2);
        initiator.setResult(3, returnIntent);
        returnIntent.putExtra("uniqueId", this);
        initiator.finish();
    }

    @Override
    public char charAt(int index) {
        return 0;
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return null;
    }
}
