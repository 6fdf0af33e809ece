/*
 * Displays Vitrina.Item entries as rows of the item_vitrina layout, showing each item's name, its
 * count prefixed with "x " and its price converted to roubles. Rows are inflated only when no
 * recycled view is supplied, and a new VitrinaHolder wraps the view on every bind.
 */
package com.renmelio.acquiring.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.activity.Vitrina;
import com.renmelio.gui.VitrinaHolder;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class VitrinaAdapter extends BaseAdapter {
    private Context ctx;
    private ArrayList<Vitrina.Item> objects;

    public VitrinaAdapter(Context context, ArrayList<Vitrina.Item> products) {
        ctx = context;
        objects = products;
    }

    // кол-во элементов
    @Override
    public int getCount() {
        return objects.size();
    }

    // элемент по позиции
    @Override
    public Object getItem(int position) {
        return objects.get(position);
    }

    // id по позиции
    @Override
    public long getItemId(int position) {
        return position;
    }

    // пункт списка
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // parameters without adding it to the parent.
            view = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_vitrina, parent, false);
        }

        VitrinaHolder vitrinaHolder = new VitrinaHolder(view);
        vitrinaHolder.setName(objects.get(position).getName());
        vitrinaHolder.setCount("x " + objects.get(position).getCount());
        // price is stored in kopecks
        float pr = Integer.valueOf(objects.get(position).getPrice()).intValue() / 100f;
        // The pattern drops trailing zero decimals: a price of 12345 shows as "123.45 руб." and
        // 12300 as "123 руб."; a non-numeric price makes Integer.valueOf above throw
        // NumberFormatException.
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        vitrinaHolder.setPrice(decimalFormat.format(pr) + " руб.");

        return view;

    }

}
