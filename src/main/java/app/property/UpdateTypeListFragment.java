/*
 * Lists every UpdateType as a single-choice row. On the Next menu action it reports the chosen
 * type to the attached Activity through OnTypeSelectedListener. The selection lives in TypeAdapter
 * and starts at UPDATE_ATTRIBUTES, so Next always has a type to send. The Activity must implement
 * both OnTypeSelectedListener and UpdateHost. onDetach replaces both references with no-op
 * instances, so later calls do nothing.
 */
package app.property;

import android.app.Activity;
import android.app.ListFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import nz.co.qv.app.ui.property.update.UpdateDetailActivity.UpdateType;

public class UpdateTypeListFragment extends ListFragment {
	private static final OnTypeSelectedListener EMPTY_LISTENER = new EmptyTypeListener();
	private UpdateHost host;
	private OnTypeSelectedListener listener;
	private TypeAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		adapter = new TypeAdapter(getActivity());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(adapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_next, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_next) {
			listener.onTypeSelected(adapter.selected);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The title is set on every resume, not only on attach, so it is restored whenever this
		// list returns to the front.
		host.setTitle(R.string.update_action_bar_title);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException if the Activity lacks either interface.
		this.listener = (OnTypeSelectedListener) activity;
		this.host = (UpdateHost) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = EMPTY_LISTENER;
		this.host = UpdateHost.EMPTY;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Analytics.INSTANCE.trackScreen(Analytics.AnalyticsEvent.UPDATE_HOME_DETAILS);
	}

	public interface OnTypeSelectedListener {
		void onTypeSelected(UpdateType type);
	}

	static class TypeAdapter extends ArrayAdapter<UpdateType> implements View.OnClickListener {
		/**
		 * The choice is held only in the adapter. onCreate builds a new adapter, so recreation
		 * resets the choice to this default.
		 */
		private UpdateType selected = UpdateType.UPDATE_ATTRIBUTES;

		public TypeAdapter(Context context) {
			super(context, R.layout.item_type, UpdateType.values());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// super.getView inflates item_type, so that layout's root must be a CheckedTextView
			// for the cast to succeed.
			final CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
			final UpdateType type = getItem(position);

			// The listener, tag and checked state are reset on every bind because a recycled view
			// may still carry another row's type.
			view.setOnClickListener(this);
			view.setTag(type);
			view.setChecked(type == selected);
			view.setText(type.getLabelRes());
			return view;
		}

		@Override
		public void onClick(View v) {
			final UpdateType type = (UpdateType) v.getTag();
			// Clicking the row that is already selected does nothing. A new choice rebinds all
			// rows so that only one stays checked.
			if (type != selected) {
				selected = type;
				notifyDataSetChanged();
			}
		}
	}
}
