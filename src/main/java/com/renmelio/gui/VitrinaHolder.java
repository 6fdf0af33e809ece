/*
 * Looks up the row's three labels once in the constructor and keeps them, so each setter only sets
 * text and does no further findViewById. The row must contain all three ids, because a missing id
 * leaves its label null.
 */
package com.renmelio.gui;

import android.view.View;
import android.widget.TextView;

import com.renmelio.acquiring.R;

/**
 * Строка витрины (R.layout.item_vitrina): наименование, количество и цена товара
 */
public class VitrinaHolder {
    private final TextView lblName;
    private final TextView lblCount;
    private final TextView lblPrice;

    public VitrinaHolder(View row) {
        lblName = (TextView) row.findViewById(R.id.lblName);
        lblCount = (TextView) row.findViewById(R.id.lblCount);
        lblPrice = (TextView) row.findViewById(R.id.lblPrice);
    }

    public void setName(String name) {
        lblName.setText(name);
    }

    public void setCount(String count) {
        lblCount.setText(count);
    }

    public void setPrice(String price) {
        lblPrice.setText(price);
    }
}
