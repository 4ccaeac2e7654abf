package kd.bplat.scmc.report.core.transform.plan;

/**
 * @title 分组计划
 */
public class GroupPlan {
}
