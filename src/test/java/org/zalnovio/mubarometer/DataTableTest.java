/*
 * Robolectric tests of the data table screen: each test stores pressure records through the
 * content provider, builds the activity and waits until its list adapter holds the expected number
 * of rows, since the list loads off the main thread. Rows are checked by binding them through the
 * adapter, and stored data is read straight back from the provider. Deleting, truncating,
 * annotating, exporting and importing are driven through the screen's buttons and dialogs.
 */
package org.zalnovio.mubarometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.zalnovio.mubarometer.Device.addRecord;
import static org.zalnovio.mubarometer.Device.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalnovio.mubarometer.db.BarometerContentProvider;

@RunWith(RobolectricTestRunner.class)
public class DataTableTest {
    /**
     * One hour in milliseconds, 60 * 60 * 1000.
     */
    private static final long HOUR = 3600000;
    /**
     * JUnit makes a new instance for each test, so every record of a test is placed relative to
     * the same instant.
     */
    private final long mNow = System.currentTimeMillis();
    private DataTableActivity mActivity;

    @Before
    public void setUp() {
        // Fixed before any activity is built, so the formatted values and the header text the
        // tests expect stay the same.
        prefs().edit().putString("pressureUnits", "4").apply();
    }

    private void start(int rows) throws InterruptedException {
        mActivity = Robolectric.buildActivity(DataTableActivity.class).setup().get();
        waitForRows(rows);
    }

    private void waitForRows(int rows) throws InterruptedException {
        // The count must match exactly, so after a delete or truncate this waits until the list
        // has reloaded, not just until a cursor exists.
        Device.waitFor(() -> mActivity.mAdapter.getCursor() != null && mActivity.mAdapter.getCount() == rows);
    }

    /** Binds row i as the list does. */
    private View row(int i) {
        // With no view to reuse, every call binds a new row from the current cursor, so repeated
        // checks inside waitFor see fresh data.
        return mActivity.mAdapter.getView(i, null, new FrameLayout(mActivity));
    }

    private String value(int i) {
        return ((TextView) row(i).findViewById(R.id.tvValue)).getText().toString();
    }

    private static List<String> records() {
        List<String> records = new ArrayList<>();
        // Reads the table directly, oldest first, as "timestamp pressure annotation" strings, so
        // results can be compared without the list.
        try (Cursor c = Device.context().getContentResolver().query(BarometerContentProvider.CONTENT_URI_PRESSURE,
                null, null, null, "timestamp ASC")) {
            while (c.moveToNext()) {
                records.add(c.getLong(c.getColumnIndexOrThrow("timestamp")) + " "
                        + c.getFloat(c.getColumnIndexOrThrow("pressure")) + " "
                        + c.getString(c.getColumnIndexOrThrow("annotation")));
            }
        }
        return records;
    }

    private void clickDialogOk() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the dialog's button posts before the test checks its effect.
        Device.idle();
    }

    @Test
    public void listShowsTheRecordsNewestFirstAndTheSortReversesThem() throws InterruptedException {
        addRecord(mNow - 2 * HOUR, 995.5f, "");
        addRecord(mNow - HOUR, 1012.3f, "");
        // Newest first: row 0 is the record one hour old.
        start(2);
        // The list groups thousands, giving "1,012.3".
        assertEquals("1,012.3", value(0));
        assertEquals(UnitsManager.timeStampToStr(mActivity, mNow - HOUR, true),
                ((TextView) row(0).findViewById(R.id.tvDate)).getText().toString());
        assertEquals("Pressure, hPa", ((TextView) mActivity.findViewById(R.id.tvValueHeader)).getText().toString());
        TextView minMax = mActivity.findViewById(R.id.textHistMinMax);
        assertEquals(View.VISIBLE, minMax.getVisibility());
        // The min/max line uses two decimals and no grouping, so 1012.3 appears as "1012.30".
        assertEquals("min 995.50, max 1012.30", minMax.getText().toString());

        mActivity.findViewById(R.id.butSort).performClick();
        // Sorting reloads the list, so the test waits until the oldest record, 995.5, comes first.
        Device.waitFor(() -> value(0).equals("995.5"));
    }

    @Test
    public void checkedRowsAreDeletedAndTheListRefreshes() throws InterruptedException {
        addRecord(mNow - 2 * HOUR, 995f, "");
        addRecord(mNow - HOUR, 1012f, "");
        start(2);
        View row = row(0);
        // Checking a row makes the delete button visible.
        row.findViewById(R.id.cbRow).performClick();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.butDelRecords).getVisibility());
        mActivity.findViewById(R.id.butDelRecords).performClick();
        waitForRows(1);
        // Row 0 was the newest record, 1012, so only 995 remains.
        assertEquals("995", value(0));
    }

    @Test
    public void truncateDialogDeletesTheOlderRecords() throws InterruptedException {
        addRecord(mNow - 10 * 24 * HOUR, 990f, "");
        addRecord(mNow - HOUR, 1012f, "");
        start(2);
        // The truncate dialog's view is the text field; with "7" entered, the record ten days old
        // goes and the one an hour old stays.
        mActivity.findViewById(R.id.butDelOld).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("7");
        clickDialogOk();
        waitForRows(1);
        assertEquals("1,012", value(0));
    }

    @Test
    public void annotationIsStoredAndColoursTheRow() throws InterruptedException {
        addRecord(mNow - HOUR, 1012f, "");
        start(1);
        row(0).findViewById(R.id.butAnnotateRecord).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editAnnot)).setText("+fine");
        clickDialogOk();
        assertTrue(records().get(0).endsWith(" +fine"));
        // The stored annotation starts with "+", and the row's value is expected to turn green
        // once the list rebinds.
        Device.waitFor(() -> ((TextView) row(0).findViewById(R.id.tvValue)).getCurrentTextColor() == Color.GREEN);
    }

    @Test
    public void exportIsSharedAndImportGivesTheRecordsBack() throws Exception {
        // This annotation holds a comma, so the round trip also checks that such a field survives
        // export and import.
        addRecord(mNow - 2 * HOUR, 995.2f, "+dry, warm");
        addRecord(mNow - HOUR, 1012.8f, "");
        // FileProvider keeps the paths of the first app it served, and each test runs with a new
        // app.
        Device.forgetFileProviderPaths();
        List<String> before = records();
        start(2);
        mActivity.findViewById(R.id.butShare).performClick();
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose stream URI must come from the app's file
        // provider.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("org.zalnovio.mubarometer.fileprovider", uri.getAuthority());
        File[] exported = new File(mActivity.getCacheDir(), "ExportedData").listFiles();
        assertEquals(1, exported.length);

        // The test next waits for zero rows, so this call empties the table before the import.
        PressureDataManager.truncateData(mActivity, -1);
        waitForRows(0);
        mActivity.findViewById(R.id.butImport).performClick();
        Intent picker = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Answers the document picker with the exported file, as a user picking it would.
        shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exported[0])));
        waitForRows(2);
        // Timestamps, pressures and annotations must all come back unchanged.
        assertEquals(before, records());
    }

    @Test
    public void fileWithAShortHeaderOrNoneAddsNothing() throws Exception {
        File file = new File(Device.context().getCacheDir(), "short.csv");
        try (FileWriter writer = new FileWriter(file)) {
            // A three-column header with one data row; neither this file nor the empty one below
            // may add records.
            writer.write("timestamp, value, date\n\"1700000000000\", \"1000.0\", \"x\"\n");
        }
        PressureDataManager.importPressureData(Device.context(), Uri.fromFile(file));
        File empty = new File(Device.context().getCacheDir(), "empty.csv");
        assertTrue(empty.createNewFile());
        PressureDataManager.importPressureData(Device.context(), Uri.fromFile(empty));
        assertTrue(records().isEmpty());
    }
}
