/*
 * Holds the parameters of one report query while it is processed. These are the report
 * configuration, filter lists, column sets for display and totals, grouping and row-sum plans,
 * free-form params and limits. The constructor loads the global report parameters and takes the
 * logging switch from them, which logInfo checks before writing. QueryApply reads the query type,
 * configuration and global request limit from it, and stores the saved request id back through
 * setRptRequestId.
 */
package kd.bplat.scmc.report.core;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algox.JobSession;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.common.QueryType;
import kd.bplat.scmc.report.common.ReportGlobalParam;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.transform.plan.GroupPlan;
import kd.bplat.scmc.report.core.transform.plan.RowSumPlan;
import kd.sdk.annotation.SdkPublic;

/**
 * 报表上下文：用于存储加工参数
 */
@SdkPublic
public class ReportDataCtx {

    private static final Log LOG = LogFactory.getLog(ReportDataCtx.class);

    private String jobMsgKey;

    /**
     * Defaults to CODE_API, which QueryApply treats as exempt from the per-user concurrency limit.
     */
    private QueryType queryType = QueryType.CODE_API;

    /**
     * Zero means no limit has been set. setDataLimit enforces the set-once rule.
     */
    private int dataLimit;

    private JobSession currentJob;

    private ReportConf reportConf;

    private QFilter commonFs;

    private Set<String> showKeyCols;

    private Set<String> showQtyCols;

    private Set<String> sumKeyCols;

    private Set<String> sumKeyCols4Count;

    private Set<String> sumQtyCols4Count;

    private boolean showTotalQty;

    private ReportGlobalParam globalParam;

    private List<QFilter> pageFs;

    private List<QFilter> fixedFs;

    private List<RowSumPlan> sumPlans;

    private GroupPlan groupPlan;

    private Map<String, Object> params;

    private boolean showBlockEntity;

    /**
     * Copied from the global parameters' log switch in the constructor. setAnalysis does not
     * change it.
     */
    private boolean analysis;

    private boolean useDefGroup = true;

    private boolean useDefSum = true;
    
    private boolean autoBool2Str = true;

    private List<QFilter> permFs;

    private ReportQueryParam queryParam;

    /**
     * Starts at 0 and holds the primary key of the request row once QueryApply.apply has saved it.
     */
    private Long rptRequestId = 0L;
    /**
     * @deprecated 此方法无任何作用，可当成空方法调用。
     * @param isAnalysis 无意义
     */
    @Deprecated
    public void setAnalysis(boolean isAnalysis) {}
    
    public boolean isAutoBool2Str(){
        return autoBool2Str;
    }

    public void setAutoBool2Str(boolean autoBool2Str) {
        this.autoBool2Str = autoBool2Str;
    }

    /**
     * The global parameters are fetched once here and returned as-is by getGlobalParam. analysis
     * is fixed at this point from their log switch.
     */
    public ReportDataCtx() {
        globalParam = ReportGlobalParam.getParam();
        analysis = globalParam.isEnableLog();
    }

    public boolean isUseDefGroup() {
        return useDefGroup;
    }

    public String getJobMsgKey() {
        return jobMsgKey;
    }

    public void setJobMsgKey(String jobMsgKey) {
        this.jobMsgKey = jobMsgKey;
    }

    public void setUseDefGroup(boolean useDefGroup) {
        this.useDefGroup = useDefGroup;
    }

    public boolean isUseDefSum() {
        return useDefSum;
    }

    public void setUseDefSum(boolean useDefSum) {
        this.useDefSum = useDefSum;
    }

    /**
     * Messages are written at info level only when analysis was on at construction. Otherwise the
     * call does nothing.
     */
    public void logInfo(Object msg) {
        if (analysis) {
            LOG.info(String.valueOf(msg));
        }
    }

    public GroupPlan getGroupPlan() {
        return groupPlan;
    }

    public void setGroupPlans(GroupPlan groupPlan) {
        this.groupPlan = groupPlan;
    }

    public Set<String> getShowKeyCols() {
        return showKeyCols;
    }

    public void setShowKeyCols(Set<String> showKeyCols) {
        this.showKeyCols = showKeyCols;
    }

    public Set<String> getShowQtyCols() {
        return showQtyCols;
    }

    public void setShowQtyCols(Set<String> showQtyCols) {
        this.showQtyCols = showQtyCols;
    }

    public Set<String> getSumKeyCols() {
        return sumKeyCols;
    }

    public void setSumKeyCols(Set<String> sumKeyCols) {
        this.sumKeyCols = sumKeyCols;
    }

    public Set<String> getSumKeyCols4Count() {
        return sumKeyCols4Count;
    }

    public void setSumKeyCols4Count(Set<String> sumKeyCols4Count) {
        this.sumKeyCols4Count = sumKeyCols4Count;
    }

    public Set<String> getSumQtyCols4Count() {
        return sumQtyCols4Count;
    }

    public void setSumQtyCols4Count(Set<String> sumQtyCols4Count) {
        this.sumQtyCols4Count = sumQtyCols4Count;
    }

    public List<QFilter> getPageFs() {
        return pageFs;
    }

    public void setPageFs(List<QFilter> pageFs) {
        this.pageFs = pageFs;
    }

    public List<QFilter> getFixedFs() {
        return fixedFs;
    }

    public void setFixedFs(List<QFilter> fixedFs) {
        this.fixedFs = fixedFs;
    }

    public boolean isShowTotalQty() {
        return showTotalQty;
    }

    public void setShowTotalQty(boolean showTotalQty) {
        this.showTotalQty = showTotalQty;
    }

    public JobSession getCurrentJob() {
        return currentJob;
    }

    /**
     * 只设置一次
     */
    public void setCurrentJob(JobSession currentJob) {
        // The first non-null job wins and later calls are ignored. Passing null while the job is
        // unset leaves it unset, so a later call can still set it.
        if (this.currentJob == null) {
            this.currentJob = currentJob;
        }
    }

    public ReportConf getReportConf() {
        return reportConf;
    }

    public void setReportConf(ReportConf reportConf) {
        this.reportConf = reportConf;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public boolean isShowBlockEntity() {
        return showBlockEntity;
    }

    /**
     * Returns the value just passed in.
     */
    public boolean setShowBlockEntity(boolean showBlockEntity) {
        this.showBlockEntity = showBlockEntity;
        return showBlockEntity;
    }

    public List<RowSumPlan> getSumPlans() {
        return sumPlans;
    }

    public void setSumPlans(List<RowSumPlan> sumPlans) {
        this.sumPlans = sumPlans;
    }

    public QFilter getCommonFs() {
        return commonFs;
    }

    public void setCommonFs(QFilter commonFs) {
        this.commonFs = commonFs;
    }

    public String getReportEntity() {
        // Requires setReportConf to have been called first. Without a configuration this throws
        // NullPointerException.
        return reportConf.getReportEntity();
    }

    public <T> T getParam(String key) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException only where
        // the caller assigns the result. params must be set first.
        return (T) params.get(key);
    }

    public QueryType getQueryType() {
        return queryType;
    }

    public int getDataLimit() {
        return dataLimit;
    }

    public void setDataLimit(int dataLimit) {
        // Only positive values take effect. Zero or negative calls are ignored, the first positive
        // value is stored, and a second positive value throws. For example, setDataLimit(100)
        // followed by setDataLimit(0) keeps 100, but a later setDataLimit(200) throws.
        if (dataLimit > 0) {
            if (this.dataLimit > 0) {
                throw new KDBizException(
                        ResManager.loadKDString("ReportDataCtx.setDataLimit不能重复设置。", "ReportDataCtx_0", "mpscmm-mscommon-report"));
            }
            this.dataLimit = dataLimit;
        }
    }

    public void setQueryType(QueryType queryType) {
        this.queryType = queryType;
    }

    public List<QFilter> getPermFs() {
        return permFs;
    }

    public void setPermFs(List<QFilter> permFs) {
        this.permFs = permFs;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    @Override
    public String toString() {
        // Includes only the filters, column sets and display flags. Configuration, params, plans
        // and limits are left out.
        return "ReportDataCtx [commonFs=" + commonFs + ", showKeyCols=" + showKeyCols + ", showQtyCols=" + showQtyCols
                + ", sumKeyCols=" + sumKeyCols + ", sumKeyCols4Count=" + sumKeyCols4Count + ", sumQtyCols4Count="
                + sumQtyCols4Count + ", showTotalQty=" + showTotalQty + ", fixedFs=" + fixedFs + ", showBlockEntity="
                + showBlockEntity + "]";
    }

    public ReportGlobalParam getGlobalParam() {
        return globalParam;
    }

    public void setRptRequestId(Long rptRequestId) {
        this.rptRequestId = rptRequestId;
    }

    public Long getRptRequestId() {
        return rptRequestId;
    }

}
