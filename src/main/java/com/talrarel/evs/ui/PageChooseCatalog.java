/*
 * Picks a target catalog for moving a product. Candidates are the entries of PageCatalog's static
 * cache that have a product and are not the current catalog, whose id comes from the intent with
 * -1 when missing. Check state lives in the outer checked array, which the adapter sizes, and the
 * last row checked becomes selectedCatalog. The confirm button shows progress and queues
 * MoveProductTask on the app executor.
 */
package com.talrarel.evs.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;

import com.talrarel.evs.EvsApp;
import com.talrarel.evs.R;
import com.talrarel.evs.model.ProductDetail;

import java.util.ArrayList;
import java.util.List;

public class PageChooseCatalog extends BaseShareActivity {
	ChooseCatalogAdapter adapter;
	/**
	 * Null until a row is checked; set to the most recently checked row and cleared only when that
	 * same row is unchecked.
	 */
	ProductDetail selectedCatalog;
	int productId;
	private List<ProductDetail> candidates;
	private int currentCatalogId;
	/**
	 * One flag per candidate, replaced whenever onRefreshData builds a new adapter.
	 */
	boolean[] checked;
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.page_choose_catalog);
		super.onCreate(savedInstanceState);
		listView = (ListView) findViewById(R.id.catalogs_list);
		currentCatalogId = getIntent().getIntExtra("current_catalog_id", -1);
		productId = getIntent().getIntExtra("current_product_id", -1);
		onRefreshData();
		confirmButton = (Button)findViewById(R.id.btn_confirm_choose);
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moveProduct();
			}
		});
	}

	void moveProduct() {
		showProgress(true, "正在移动产品，请稍候...");
		EvsApp.getInstance().executor.execute(new MoveProductTask(this));
	}

	protected void onRefreshData() {
		int catalogSize = 0;
		if (PageCatalog.catalogs == null) {
			catalogSize = 0;
		} else {
			catalogSize = PageCatalog.catalogs.length;
		}
		candidates = new ArrayList<ProductDetail>();
		for (int i = 0; i < catalogSize; i++) {
			// With cached [A (id 3), B (id 5), null] and current catalog 5, only A becomes a
			// candidate.
			if (PageCatalog.catalogs[i] == null || PageCatalog.catalogs[i].product == null
					|| PageCatalog.catalogs[i].product.id == currentCatalogId) {
				continue;
			}
			candidates.add(PageCatalog.catalogs[i]);
		}
		adapter = new ChooseCatalogAdapter(candidates);
		listView.setAdapter(adapter);
	}

	public class ChooseCatalogAdapter extends BaseAdapter {
		private List<ProductDetail> catalogs;
		int selectedPosition = -1;

		public ChooseCatalogAdapter(List<ProductDetail> catalogs) {
			this.catalogs = catalogs;
			checked = new boolean[getCount()];
		}

		public List<ProductDetail> getCatalogs() {
			return catalogs;
		}

		public int getCount() {
			if (catalogs == null) {
				return 0;
			}
			return catalogs.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ChooseViewHolder holder;
			View rowView = convertView;
			if (rowView == null) {
				LayoutInflater inflater = getLayoutInflater();
				rowView = inflater.inflate(R.layout.catalog_choose_item, parent, false);
				holder = new ChooseViewHolder();
				holder.nameView = (TextView) rowView.findViewById(R.id.catalog_name_tv);
				holder.checkBox = (CheckBox) rowView.findViewById(R.id.choose_catalog_cb);
				rowView.setTag(holder);
			} else {
				holder = (ChooseViewHolder) rowView.getTag();
			}
			holder.nameView.setText(catalogs.get(position).product.name);
			// The row's position is stored as the checkbox id, so the listener can tell its own
			// row from another.
			holder.checkBox.setId(position);
				holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton v, boolean isChecked) {
						int id = v.getId();
						if (id == position) {
							// Checking a row does not uncheck the others; the latest checked row
							// is the selection.
							if (isChecked) {
								selectedCatalog = catalogs.get(position);
								selectedPosition = position;
							} else if (selectedPosition == position) {
								// Only the chosen row's own uncheck clears the choice, not a
								// recycled view of it rebound to an unchecked row.
								selectedCatalog = null;
								selectedPosition = -1;
							}
							checked[position] = isChecked;
						} else {
							// When the checkbox id differs from this listener's position, that
							// id's flag is set to the opposite of the new state and the list is
							// redrawn.
							checked[id] = !isChecked;
							notifyDataSetChanged();
						}
					}
				});
				holder.nameView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the name flips the checkbox, which runs the listener above to
						// update the selection.
						holder.checkBox.setChecked(!checked[position]);

					}
				});

			// Restores this row's saved state after the listener is set; the listener only runs
			// when the state actually changes.
			holder.checkBox.setChecked(checked[position]);
			return rowView;
		}

		class ChooseViewHolder {
			public TextView nameView;
			public CheckBox checkBox;

			private ChooseViewHolder() {
			}
		}
	}

}
