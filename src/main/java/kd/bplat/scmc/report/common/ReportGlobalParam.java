/*
 * Holds per-account report limits (export, query, request) and a logging switch, loaded from
 * record id 1 of "scmc_rpt_param". getParam keeps one instance per account in a local map and
 * checks it against a version number kept in the shared "mscommon" application cache. When that
 * version is absent a new global id is published; when the local copy is missing or its version
 * differs, the record is reloaded. Other servers sharing the application cache therefore reload
 * once the shared version changes or is cleared.
 */
package kd.bplat.scmc.report.common;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.cache.IAppCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.sdk.annotation.SdkDeprecated;

/**
 * @title 报表全局配置参数
 * @desc 注意 对象尽可能轻量级
 */
public class ReportGlobalParam implements Serializable {
    private static final long serialVersionUID = -8038788924792875640L;

    /**
     * Per-account cache keyed by account id. Its weak keys let entries disappear at any time,
     * after which getParam simply reloads them. Synchronized, as request threads share it.
     */
    private static final Map<String, ReportGlobalParam> CFG_CACHE = Collections.synchronizedMap(new WeakHashMap<>());
    
    /**
     * Default limits stay in force whenever the stored value is zero or negative.
     */
    private int exportLimit = 1000000;

    private int queryLimit = 100000;

    private int requestLimit = 100;

    private boolean enableLog;

    /**
     * Version stamp this instance was loaded under; compared with the shared cache value to detect
     * staleness.
     */
    private long version;

    /**
     * 缓存实体id
     */
    private static final String ENTITY = "scmc_rpt_param";


    /**
     * Key in the "mscommon" application cache under which the current version number is stored.
     */
    private static final String CACHE_KEY = "scmc_rpt_param";

    private static final Log LOG = LogFactory.getLog(ReportGlobalParam.class);

    /**
     * A missing record yields an instance with only the defaults and enableLog false.
     */
    static ReportGlobalParam loadParam() {
        ReportGlobalParam param = new ReportGlobalParam();
        DynamicObject info = BusinessDataServiceHelper.loadSingleFromCache(1L, ENTITY);
        if (info != null) {
            setVal(info, param);
        }
        return param;
    }

    /**
     * Each int limit is copied only when positive, e.g. querylimit 0 keeps 100000 while 5000
     * replaces it; enablelog is always copied.
     */
    private static void setVal(DynamicObject info, ReportGlobalParam param) {
        int val = info.getInt("exportlimit");
        if (val > 0) {
            param.exportLimit = val;
        }
        val = info.getInt("querylimit");
        if (val > 0) {
            param.queryLimit = val;
        }
        val = info.getInt("requestlimit");
        if (val > 0) {
            param.requestLimit = val;
        }
        param.enableLog = info.getBoolean("enablelog");
    }

    public static ReportGlobalParam getParam() {
        try {
            String accId = CacheKeyUtil.getAcctId();
            ReportGlobalParam param = CFG_CACHE.get(accId);
            IAppCache cache = AppCache.get("mscommon");
            Long ver = cache.get(CACHE_KEY, Long.class);
            // No shared version yet: reload, then publish a freshly generated global id so other
            // servers find their local version differs and reload too.
            if (ver == null) {
                param = loadParam();
                CFG_CACHE.put(accId, param);
                param.version = DB.genGlobalLongId();
                cache.put(CACHE_KEY, param.version);
            } else {
                // A dropped local entry or a version mismatch both force a reload, which adopts
                // the shared version so later calls hit the local copy.
                if (param == null || param.version != ver) {
                    // 更新缓存
                    param = loadParam();
                    CFG_CACHE.put(accId, param);
                    param.version = ver;
                }
            }
            return param;
        } catch (Throwable e) {
            LOG.error(e);
            return new ReportGlobalParam();
        }
    }

    /**
     * Instances are created only inside this class, through loadParam and the fallback in
     * getParam.
     */
    private ReportGlobalParam() {
    }
    
    @SdkDeprecated
	public int getExportLimit() {
		return exportLimit;
	}

    @SdkDeprecated
	public int getQueryLimit() {
		return queryLimit;
	}

    @SdkDeprecated
	public int getRequestLimit() {
		return requestLimit;
	}

	public boolean isEnableLog() {
		return enableLog;
	}

}
