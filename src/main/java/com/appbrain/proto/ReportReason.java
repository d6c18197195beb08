/*
 * Lists five report reasons, each with a fixed integer number from 1 to 5 that getNumber returns.
 */
package com.appbrain.proto;

import com.appbrain.e.n;

public enum ReportReason {
    REFERRER_DEP_NOT_PRESENT(1),
    REFERRER_DEP_PRESENT(2),
    PRECONDITION(3),
    PACKAGE_MANAGER_FAILURE(4),
    EXPERIMENT_REPORT(5);

    public static final n.b internalValueMap = new n.b() {
    };
    public final int number;

    private ReportReason(int number) {
        this.number = number;
    }

    public final int getNumber() {
        return this.number;
    }
}
