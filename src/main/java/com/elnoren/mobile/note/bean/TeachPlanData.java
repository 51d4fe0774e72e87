/*
 * Pairs a TeachPlan with the OperationAuth for it; either may be null when the data lacks it.
 */
package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.group.OperationAuth;

/**
 * A teaching plan with what the user may do with it.
 */
public class TeachPlanData {
    private TeachPlan plan;
    private OperationAuth operation;

    public TeachPlan getPlan() {
        return plan;
    }

    public OperationAuth getOperation() {
        return operation;
    }
}
