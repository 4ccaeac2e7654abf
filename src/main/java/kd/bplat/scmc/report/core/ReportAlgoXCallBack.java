/*
 * Records the outcome of an AlgoX report calculation in the mpscmm application cache under the
 * request id, so another caller can poll getRequestInfo and getRequestInfoFailInfo. Status values
 * are finish, fail and interrupt. The failure message is kept under the request id plus "_fail".
 */
package kd.bplat.scmc.report.core;

import kd.bos.algox.AlgoXCallBack;
import kd.bos.context.RequestContext;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 报表 AlgoX 计算回调，通过应用缓存记录计算状态。
 */
public class ReportAlgoXCallBack implements AlgoXCallBack, AutoCloseable {
    private static final Log LOG = LogFactory.getLog(ReportAlgoXCallBack.class);

    public static final String CALLBACK_FINISH = "finish";
    public static final String CALLBACK_FAIL = "fail";
    public static final String CALLBACK_INTERRUPT = "interrupt";
    private String requestId;

    private ReportAlgoXCallBack(String sessionId) {
        requestId = sessionId;
    }

    public static ReportAlgoXCallBack create(String sessionId) {
        return new ReportAlgoXCallBack(sessionId);
    }

    /**
     * 缓存中尚无此请求的状态时，将其标记为中断。
     */
    public static void interrupt(String reqId) {
        // Writes only when no status exists yet, so a finish or fail already recorded is never
        // overwritten by interrupt.
        if (getMpscmmCache().get(reqId, String.class) == null) {
            putCache(reqId, CALLBACK_INTERRUPT);
        }
    }

    @Override
    public void onFinished() {
        putCache(requestId, CALLBACK_FINISH);
    }

    @Override
    public void onFailed(Exception e) {
        String traceId = RequestContext.get().getTraceId();
        putCache(requestId, CALLBACK_FAIL);
        // The trace id is appended so the cached message can be matched to the log entry written
        // below.
        putCache(requestId + "_fail", e.getMessage() + " [traceId:" + traceId + "] ");
        LOG.error("报表返回失败：", e);
    }

    @Override
    public void close() {
        // Removes only the status entry. The failure message entry is left to expire after its
        // hour.
        getMpscmmCache().remove(requestId);
    }

    public String getRequestInfo() {
        return getMpscmmCache().get(requestId, String.class);
    }

    public String getRequestInfoFailInfo() {
        return getMpscmmCache().get(requestId + "_fail", String.class);
    }

    private static IAppCache getMpscmmCache() {
        return AppCache.get("mpscmm");
    }

    private static void putCache(String key, String value) {
        // expire time is set to 1h
        AppCache.get("mpscmm").put(key, value, 3600);
    }

    public String getRequestId() {
        return requestId;
    }

}
