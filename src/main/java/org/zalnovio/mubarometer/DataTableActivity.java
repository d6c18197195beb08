/*
 * Shows every stored pressure record in a list, with sorting, CSV export, import from a picked
 * document, deletion of selected records and truncation of old data. A CursorLoader with id 1
 * queries the pressure content URI in the current sort order and hands the cursor to DataAdapter.
 * The adapter binds each row and reports checkbox changes back through the RecordSelectionListener
 * methods, which keep mSelectedRecords and the delete button in step. Button clicks are routed
 * through onClick. The import launcher is registered in onCreate, before the activity starts, as
 * AndroidX requires.
 */
package org.zalnovio.mubarometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Pair;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;

import org.zalnovio.mubarometer.db.BarometerContentProvider;
import org.zalnovio.xbalib.XBAUtility;

public class DataTableActivity extends FragmentActivity implements View.OnClickListener, LoaderManager.LoaderCallbacks, RecordSelectionListener {
	/**
	 * Missing views are skipped when listeners are attached, so a layout may leave any of these
	 * out.
	 */
	public static final int[] butIds = { R.id.butShare, R.id.butSort, R.id.butDelRecords, R.id.butDelOld, R.id.butImport, R.id.cbSelectionMode };

	/**
	 * Holds record ids boxed as Long. add, remove and contains all use Long equality, so
	 * remove(id) removes a value rather than an index.
	 */
	public final ArrayList mSelectedRecords = new ArrayList();
	public boolean mIsAllSelected;
	public UnitsManager mUnitsManager;
	public DataAdapter mAdapter;
	public ListView mLvDataTable;
	public ActivityResultLauncher activityResultLaunch;
	public ImageView mButDelRecords;
	/**
	 * The sort toggle flips mSortOrderIndex between 0 and 1, and onCreateLoader reads it when the
	 * loader restarts.
	 */
	public final String[] mSortOrder = { "timestamp DESC", "timestamp ASC" };
	public int mSortOrderIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupEdgeToEdge();
		SharedPreferences prefs = XBAUtility.getDefaultSharedPreferences(this);
		int theme = ThemeManager.themeId(this, prefs);
		// The theme is applied before setContentView, so the inflated views pick it up.
		setTheme(theme);
		getTheme().applyStyle(R.style.OptOutEdgeToEdgeEnforcement, false);
		int backgroundId = ThemeManager.themeBackgroundId(prefs);
		getWindow().setBackgroundDrawableResource(backgroundId);
		setContentView(R.layout.data_table_layout);
		// Only a confirmed pick that carries an Intent is imported; a cancelled picker does
		// nothing.
		activityResultLaunch = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
			if (result.getResultCode() == Activity.RESULT_OK) {
				Intent data = result.getData();
				if (data != null) {
					Uri uri = data.getData();
					PressureDataManager.importPressureData(this, uri);
				}
			}
		});

		mUnitsManager = new UnitsManager(prefs);
		PressurePresentationProvider presentationProvider = new PressurePresentationProvider(this, PressurePresentationProvider.ProviderType.app);
		presentationProvider.reloadSettings();
		Pair minMax = PressureDataManager.historicalMinMax(this);
		// The historical range line is shown only when the minimum is positive and the maximum is
		// below Float.MAX_VALUE.
		if ((float)minMax.first > 0.0f && (float)minMax.second < Float.MAX_VALUE) {
			TextView tvHistMinMax = findViewById(R.id.textHistMinMax);
			tvHistMinMax.setVisibility(View.VISIBLE);
			tvHistMinMax.setText(getString(R.string.chart_minmax_format,
					mUnitsManager.convertPressure((Float)minMax.first), mUnitsManager.convertPressure((Float)minMax.second)));
		}

		// The adapter starts with no cursor, and rows appear once onLoadFinished swaps in the
		// loader's result.
		mAdapter = new DataAdapter(this, null, mUnitsManager, presentationProvider, this);
		mLvDataTable = findViewById(R.id.lvDataTable);
		mLvDataTable.setAdapter(mAdapter);

		TextView tv = findViewById(R.id.tvValueHeader);
		tv.setText(getString(R.string.dt_pressure, getString(mUnitsManager.pressureSuffixId())));
		LoaderManager mgr = LoaderManager.getInstance(this);
		mgr.initLoader(1, null, this);

		mButDelRecords = findViewById(R.id.butDelRecords);
		for (int id: butIds) {
			View but = findViewById(id);
			if (but!= null) but.setOnClickListener(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.applyBackgroundSettings(this, R.id.imgTableActivityBackground);
	}

	private void setupEdgeToEdge() {
		Utils.setupEdgeToEdge(this);
	}

	@Override
	public @NonNull Loader onCreateLoader(int id, Bundle args) {
		// Queries all columns and rows, ordered by whichever entry of mSortOrder is selected when
		// the loader is created or restarted.
		return new CursorLoader(this,
				BarometerContentProvider.CONTENT_URI_PRESSURE, null,
				null, null, mSortOrder[mSortOrderIndex]);
	}

	@Override
	public void onLoadFinished(@NonNull Loader loader, Object o) {
		mAdapter.swapCursor((Cursor)o);
	}

	@Override
	public void onLoaderReset(@NonNull Loader loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public void addRecord(long id) {
		mSelectedRecords.add(id);
		updateDelButtonVisibility();
	}

	@Override
	public void removeRecord(long id) {
		mSelectedRecords.remove(id);
		updateDelButtonVisibility();
	}

	@Override
	public boolean isRecordSelected(long id) {
		return mSelectedRecords.contains(id);
	}

	@Override
	public boolean isSelectedMode() {
		return mIsAllSelected;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.butSort:
				// The index toggles 0 to 1 and back. Restarting the loader rebuilds the query with
				// the new order.
				mSortOrderIndex = 1 - mSortOrderIndex;
				LoaderManager mgr = LoaderManager.getInstance(this);
				mgr.restartLoader(1, null, this);
				break;
			case R.id.butShare:
				exportPressureData();
			    break;
			case R.id.cbSelectionMode:
				setSelectionMode(((CheckBox)view).isChecked());
				break;
			case R.id.butDelRecords:
				// Deletion is skipped when nothing is selected; the selection list is left as it
				// is here.
				if (!mSelectedRecords.isEmpty()) PressureDataManager.removeRecords(this, mSelectedRecords);
				break;
			case R.id.butDelOld:
				truncateOldData();
				break;
			case R.id.butImport:
				importCommand();
				break;
		}
	}

	/**
	 * Turning select-all off clears the selection. invalidateViews forces every visible row to
	 * rebind, so their checkboxes and the selection list follow the new mode.
	 */
	public final void setSelectionMode(boolean isChecked) {
		mIsAllSelected = isChecked;
		if (!mIsAllSelected) mSelectedRecords.clear();
		updateDelButtonVisibility();
		mLvDataTable.invalidateViews();
	}

	public final void updateDelButtonVisibility() {
		// INVISIBLE keeps the button's space in the layout, so the other buttons do not shift when
		// it hides.
		mButDelRecords.setVisibility(mSelectedRecords.isEmpty() ? View.INVISIBLE : View.VISIBLE);
	}

	public final void exportPressureData() {
		try {
			String header = getString(R.string.export_header, getString(mUnitsManager.pressureSuffixId()));
			File file = PressureDataManager.exportPressureData(this, mUnitsManager, header);
			// The authority string must match a FileProvider declared for this app, or
			// getUriForFile throws and the failure toast is shown.
			Uri uri = FileProvider.getUriForFile(this, "org.zalnovio.mubarometer.fileprovider", file);
			Intent intent = new ShareCompat.IntentBuilder(this).setType("text/csv").addStream(uri).createChooserIntent();
			startActivity(intent);
		} catch (Exception ex) {
			Toast.makeText(this, getString(R.string.export_failed_format, ex.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
		}
	}

	public final void truncateOldData() {
		EditText editText = new EditText(this);
		// Number input allows only digits, so a negative count cannot be typed.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);

		AlertDialog.Builder alert = new AlertDialog.Builder(this)
				.setTitle(R.string.truncate_title)
				.setMessage(R.string.truncate_days_to_save)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, (dialog, whichButton) -> {
					String value = String.valueOf(editText.getText());
					// An empty entry closes the dialog with no change.
					if (!value.isEmpty()) {
						truncateOldData(value);
					}
				})
				.setNegativeButton(android.R.string.cancel, null);
		AlertDialog dialog = alert.create();
		dialog.show();
	}

	public final void truncateOldData(String valueStr) {
		try {
			// Input such as "30" truncates to 30 days and shows a toast. Text too long for a long
			// throws, which is only logged, so the user sees no message.
			long days = Long.parseLong(valueStr);
			PressureDataManager.truncateData(this, days);
			Toast.makeText(this, getString(R.string.truncate_message, days), Toast.LENGTH_SHORT).show();
		} catch (Exception ex) {
			XBAUtility.logException(this, ex, null);
		}
	}

	public final void importCommand() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		// Any file type may be chosen; CATEGORY_OPENABLE limits the picker to documents that can
		// be opened as a stream.
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		activityResultLaunch.launch(intent);
	}

	public static class DataAdapter extends ResourceCursorAdapter {
		public final UnitsManager mUnitsManager;
		public final PressurePresentationProvider mPresentationProvider;
		public final RecordSelectionListener mListener;

		public DataAdapter(Context context, Cursor c, UnitsManager unitsManager, PressurePresentationProvider presentationProvider, RecordSelectionListener listener) {
			super(context, R.layout.data_table_row, c);
			mUnitsManager = unitsManager;
			mPresentationProvider = presentationProvider;
			mListener = listener;
		}

		@Override
		public void bindView(View v, Context context, Cursor cursor) {
			// Columns are looked up by name on every bind, and getColumnIndexOrThrow fails at once
			// if the provider's cursor lacks one.
			int idColumnIndex = cursor.getColumnIndexOrThrow("_id");
			int tsColumnIndex = cursor.getColumnIndexOrThrow("timestamp");
			int valueColumnIndex = cursor.getColumnIndexOrThrow("pressure");
			int annotationColumnIndex = cursor.getColumnIndexOrThrow("annotation");
			String annotation = cursor.getString(annotationColumnIndex);
			TextView tv = v.findViewById(R.id.tvDate);
			long ts = cursor.getLong(tsColumnIndex);
			String label = UnitsManager.timeStampToStr(context, ts, true);
			tv.setText(label);
			TextView tvValue = v.findViewById(R.id.tvValue);
			float rawValue = cursor.getFloat(valueColumnIndex);
			float value = mUnitsManager.convertPressure(rawValue);
			tvValue.setText(mPresentationProvider.formatValue(value));
			// A leading "-" in the annotation colors the value red and a leading "+" green.
			// Anything else reuses the date text's color, so recycled rows lose an earlier red or
			// green.
			if (annotation.startsWith("-")) {
				tvValue.setTextColor(Color.RED);
			} else if (annotation.startsWith("+")) {
				tvValue.setTextColor(Color.GREEN);
			} else {
				tvValue.setTextColor(tv.getCurrentTextColor());
			}
			long id = cursor.getLong(idColumnIndex);
			CheckBox cb = v.findViewById(R.id.cbRow);
			// In select-all mode a row joins the selection when it is bound. Rows that are never
			// bound are not added.
			if (mListener.isSelectedMode() && !mListener.isRecordSelected(id)) {
				mListener.addRecord(id);
			}
			cb.setChecked(mListener.isRecordSelected(id));
			// Row views are recycled, so the listener is replaced on each bind, capturing this
			// row's id.
			cb.setOnClickListener(view -> {
				CheckBox checkBox = (CheckBox)view;
				if (checkBox.isChecked()) {
					mListener.addRecord(id);
				} else {
					mListener.removeRecord(id);
				}
			});

			ImageView imageView = v.findViewById(R.id.butAnnotateRecord);
			// The adapter's context is cast to Activity here for the annotation dialog.
			imageView.setOnClickListener(view -> Utils.annotatePoint((Activity)context, id, value, label, annotation, null));
		}
	}
}
