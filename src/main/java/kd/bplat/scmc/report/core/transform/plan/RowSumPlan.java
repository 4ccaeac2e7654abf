package kd.bplat.scmc.report.core.transform.plan;

/**
 * @title 行合计计划
 */
public class RowSumPlan {
}
