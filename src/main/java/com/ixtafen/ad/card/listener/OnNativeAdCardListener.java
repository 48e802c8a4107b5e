/*
 * Callbacks for a native ad card being shown, closed, selected or clicked.
 */
package com.ixtafen.ad.card.listener;

import app.core.CardInfo;

public interface OnNativeAdCardListener {
    void onShow();

    void onClose();

    void onAdSelect(CardInfo cardInfo);

    void onAdClick(CardInfo cardInfo);
}
