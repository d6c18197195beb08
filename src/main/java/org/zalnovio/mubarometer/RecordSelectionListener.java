/*
 * Tracks which records, by id, are selected and whether selection mode is active.
 */
package org.zalnovio.mubarometer;

public interface RecordSelectionListener {
    boolean isRecordSelected(long id);
    void addRecord(long id);
    void removeRecord(long id);
    boolean isSelectedMode();
}
