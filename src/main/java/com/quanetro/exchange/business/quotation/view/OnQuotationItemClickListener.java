/*
 * Callback that receives the quotation item model behind a tapped row.
 */
package com.quanetro.exchange.business.quotation.view;

import com.quanetro.exchange.business.quotation.request.model.QuotationItemModel;

public interface OnQuotationItemClickListener {
    void onClick(QuotationItemModel model);
}
