/*
 * Flattens several adapters into one ListView list in which each section takes one header position
 * followed by its adapter's rows. getItem, getItemViewType and getView each walk the sections in
 * order, subtracting each section's size until the position falls inside one. All three must agree
 * on that layout, and a position past the end yields null or -1.
 */
package com.obvonex.drivers.fptr.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

// Список из разделов: строка заголовка раздела, затем строки его адаптера
public class SeparatedListAdapter extends BaseAdapter
{
	/**
	 * Header rows use view type 0, and the section types are shifted to start at 1.
	 */
	private static final int TYPE_HEADER = 0;

	private final Context context;
	private final List<String> headers = new ArrayList<String>();
	private final List<Adapter> sections = new ArrayList<Adapter>();

	public SeparatedListAdapter(Context context)
	{
		this.context = context;
	}

	public void addSection(String header, Adapter adapter)
	{
		headers.add(header);
		sections.add(adapter);
		// The list follows changes in every section adapter.
		adapter.registerDataSetObserver(new android.database.DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount()
	{
		int count = 0;
		for (Adapter adapter : sections)
		{
			// Each section counts its rows plus one header, so sections of 2 and 3 rows give 7
			// positions.
			count += adapter.getCount() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position)
	{
		for (int i = 0; i < sections.size(); i++)
		{
			int size = sections.get(i).getCount() + 1;
			if (position == 0)
			{
				return headers.get(i);
			}
			if (position < size)
			{
				return sections.get(i).getItem(position - 1);
			}
			// Example: position 4 with sections of 2 and 3 rows becomes 4-3=1, which is row 0 of
			// the second section.
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		int count = 1;
		for (Adapter adapter : sections)
		{
			count += adapter.getViewTypeCount();
		}
		return count;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Each section's types are offset past all earlier ones. With sections of 2 and 1 types,
		// the second section's type 0 becomes 3, and distinct types keep ListView from recycling a
		// view into the wrong section.
		int type = TYPE_HEADER + 1;
		for (Adapter adapter : sections)
		{
			int size = adapter.getCount() + 1;
			if (position == 0)
			{
				return TYPE_HEADER;
			}
			if (position < size)
			{
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		// Returning false makes ListView ask isEnabled for each row.
		return false;
	}

	// Заголовки разделов не выбираются
	@Override
	public boolean isEnabled(int position)
	{
		return getItemViewType(position) != TYPE_HEADER;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		for (int i = 0; i < sections.size(); i++)
		{
			int size = sections.get(i).getCount() + 1;
			if (position == 0)
			{
				// The cast of convertView to a TextView relies on type 0 being used only by
				// headers.
				TextView header = (TextView) (convertView != null ? convertView
						: LayoutInflater.from(context).inflate(res.get(context, "fptr_option_item_header", "layout"), parent, false));
				header.setText(headers.get(i));
				return header;
			}
			if (position < size)
			{
				return sections.get(i).getView(position - 1, convertView, parent);
			}
			position -= size;
		}
		return null;
	}
}
