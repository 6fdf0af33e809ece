/*
 * Lists stored transactions and opens MannualStatus for the row the user taps. onCreate and
 * onResume each read all transactions from DatabaseManager between openDatabase and closeDatabase,
 * pass them through filter and hand the result to TransactionAdapter. The items field keeps that
 * filtered list, so a click position indexes the same list the adapter shows.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.adapter.TransactionAdapter;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.data.Transaction;

import java.util.ArrayList;
import java.util.Collections;

public class Status extends MasterForm {

	private ListView lstTransaction;
	/**
	 * The filtered list the adapter displays; stays null until a read returns rows that survive
	 * filter.
	 */
	ArrayList<Transaction> items = null;
	private TransactionAdapter transactionAdapter;
	private int positionList = 0;

	protected SharedPreferences settingsPrint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.status);
		lblCaption.setText(getString(R.string.status_caption));
		imgBack.setVisibility(View.VISIBLE);
		lstTransaction = (ListView) findViewById(R.id.lstTransactions);
		// The adapter starts with no content and is filled only after the database read below.
		transactionAdapter = new TransactionAdapter(context, null);
		lstTransaction.setAdapter(transactionAdapter);
		lstTransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View item,
									int position, long id) {

				positionList = position;
				Intent intent = new Intent(context, BaseAppUtils.getExtendedClass(MannualStatus.class));
				intent.putExtra("com.renmelio.acquiring.activity.Mannual.transaction",
						items.get(positionList));
				// Request code 1; onResume runs again on return and reloads the list.
				startActivityForResult(intent, 1);
			}
		});
		// A local that shadows the field; only the filtered result is stored in this.items.
		ArrayList<Transaction> items = null;
		if (context != null) {
			DatabaseManager.getInstance(context).openDatabase();
			items = DatabaseManager.getInstance(context).getAllTransactions();
			DatabaseManager.getInstance(context).closeDatabase();
		}

		// An empty or unread table leaves the adapter's previous content as it was.
		if (items != null && items.size() > 0) {
			this.items = filter(items);
			transactionAdapter.setContent(this.items);
		}
	}

	// Keeps cash and successful transactions, newest first; null if none remain
	private ArrayList<Transaction> filter(ArrayList<Transaction> items) {
		// Removes from a copy, so the loop over the original list is not disturbed. A row is
		// dropped only when it is both non-"cash" and unsuccessful.
		ArrayList<Transaction> trans = new ArrayList<Transaction>(items);
		for (Transaction tr : items) {
			if (!tr.getCash().equals("cash") && !tr.isSuccessful()) {
				trans.remove(tr);
			}
		}
		// Example: kept rows [A, B, C] come back as [C, B, A].
		ArrayList<Transaction> tran = new ArrayList<Transaction>(trans);
		Collections.reverse(tran);
		// When nothing is kept, null is returned and the caller passes null to setContent.
		if (trans.size() > 0) {
			return tran;
		}
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ArrayList<Transaction> items = null;
		if (context != null) {
			DatabaseManager.getInstance(context).openDatabase();
			items = DatabaseManager.getInstance(context).getAllTransactions();
			DatabaseManager.getInstance(context).closeDatabase();
		}
		if (items != null && items.size() > 0) {
			this.items = filter(items);
			transactionAdapter.setContent(this.items);
		}
		// Called even when nothing was reloaded.
		transactionAdapter.notifyData();
	}

	@Override
	public String getNamePathError() {
		return null;
	}

}
