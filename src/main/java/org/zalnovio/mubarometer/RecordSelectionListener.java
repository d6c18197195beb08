package org.zalnovio.mubarometer;

public interface RecordSelectionListener {
    boolean isRecordSelected(long timestamp);
    void addRecord(long timestamp);
    void removeRecord(long timestamp);
    boolean isSelectedMode();
}
