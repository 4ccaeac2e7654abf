/*
 * Builds the stored records that tests start from: id-only references, saved report configs and a
 * new version stamp of the global parameters.
 */
package kd.bplat.scmc.report;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.cache.AppCache;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Stored records the tests start from.
 */
public class TestData {

    public static DynamicObject ref(Object id) {
        // An untyped DynamicObject carrying only the id, used to fill reference fields by key.
        DynamicObject ref = new DynamicObject(null);
        ref.set("id", id);
        return ref;
    }

    /**
     * Saves a config of the report over the big table; each column is "key|name|caltype|defshow".
     */
    public static DynamicObject conf(String report, String repo, String status, String... cols) {
        DynamicObject conf = BusinessDataServiceHelper.newDynamicObject("scmc_report_conf");
        // A generated long makes each config number unique, so repeated calls for one report don't
        // clash.
        conf.set("number", report + "-" + DB.genGlobalLongId());
        conf.set("report", ref(report));
        conf.set("repo", ref(repo));
        conf.set("status", status);
        conf.set("timeout", 5L);
        for (String col : cols) {
            // "qty|Qty|B|1" gives key qty, calc type B and shown by default; only "1" counts as
            // shown, and fewer than four parts throws.
            String[] p = col.split("\\|");
            DynamicObject row = conf.getDynamicObjectCollection("colsentry").addNew();
            row.set("repo_col", p[0]);
            row.set("colname", p[1]);
            row.set("caltype", p[2]);
            row.set("defshow", "1".equals(p[3]));
        }
        SaveServiceHelper.save(new DynamicObject[] { conf });
        return conf;
    }

    /** Publishes a new shared version of the global parameters. */
    public static void newParamVersion() {
        // Stores a new generated id under scmc_rpt_param in the mscommon cache, which changes the
        // version value.
        AppCache.get("mscommon").put("scmc_rpt_param", DB.genGlobalLongId());
    }
}
