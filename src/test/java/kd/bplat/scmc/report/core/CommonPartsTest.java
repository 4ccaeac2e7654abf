/*
 * Checks the report module's shared pieces one at a time: the cached global parameter, the data
 * context's logging and row limit, the AlgoX callback status kept in a cache, the in-memory
 * evaluation of QFilter conditions, and loading the enabled report configuration. Parameter tests
 * write record 1 of scmc_rpt_param through saveParam, then call TestData.newParamVersion before
 * reading, because a saved change is expected to stay unseen until the version changes. logInfo
 * output is captured by swapping System.out, and the stream is restored in a finally block so a
 * failing call cannot leave it redirected.
 */
package kd.bplat.scmc.report.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bplat.scmc.report.TestData;
import kd.bplat.scmc.report.common.ReportGlobalParam;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.example.ReportExample;

public class CommonPartsTest {

    /**
     * Writes parameter record 1 with requestlimit 7 and with exportlimit 0. The 0 lets the test
     * check the value getParam reports in its place.
     */
    private static void saveParam(long queryLimit, boolean enableLog) {
        ReportExample.save("scmc_rpt_param", "id", 1L, "querylimit", queryLimit, "exportlimit", 0L,
                "requestlimit", 7L, "enablelog", enableLog);
    }

    @Test
    public void globalParamReadsRecordOneAndReloadsOnNewVersion() {
        saveParam(50, true);
        TestData.newParamVersion();
        ReportGlobalParam param = ReportGlobalParam.getParam();
        assertEquals(50, param.getQueryLimit());
        // An export limit saved as 0 is read back as 1000000, so zero is expected to mean "use the
        // default".
        assertEquals(1000000, param.getExportLimit());
        assertEquals(7, param.getRequestLimit());
        assertTrue(param.isEnableLog());

        // Saving 60 alone leaves getParam at 50. The 60 appears only after a new version.
        saveParam(60, true);
        assertEquals(50, ReportGlobalParam.getParam().getQueryLimit());
        TestData.newParamVersion();
        assertEquals(60, ReportGlobalParam.getParam().getQueryLimit());

        // With record 1 deleted, the defaults are expected: a query limit of 100000 and logging
        // off.
        DeleteServiceHelper.delete("scmc_rpt_param", new QFilter("id", "=", 1L).toArray());
        TestData.newParamVersion();
        assertEquals(100000, ReportGlobalParam.getParam().getQueryLimit());
        assertFalse(ReportGlobalParam.getParam().isEnableLog());
    }

    @Test
    public void dataCtxLogsOnlyWhenLogIsOnAndSetsLimitOnce() {
        saveParam(50, true);
        TestData.newParamVersion();
        // logging is built while enablelog is true and quiet after the record is deleted. logging
        // still prints later, so the log flag is expected to be fixed when each context is
        // created.
        ReportDataCtx logging = new ReportDataCtx();
        DeleteServiceHelper.delete("scmc_rpt_param", new QFilter("id", "=", 1L).toArray());
        TestData.newParamVersion();
        ReportDataCtx quiet = new ReportDataCtx();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            quiet.logInfo("quiet-msg");
            logging.logInfo("logged-msg");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("logged-msg"));
        assertFalse(printed.toString().contains("quiet-msg"));

        // The limit can be set only once. 100 sticks, a later 0 is ignored, and a different
        // positive value (200) throws KDBizException while 100 stays in place.
        quiet.setDataLimit(100);
        quiet.setDataLimit(0);
        assertEquals(100, quiet.getDataLimit());
        try {
            quiet.setDataLimit(200);
            fail();
        } catch (KDBizException e) {
            assertEquals(100, quiet.getDataLimit());
        }
    }

    @Test
    public void algoXCallBackKeepsStatusInMpscmmCache() {
        // interrupt on a request that has not finished sets its status to CALLBACK_INTERRUPT. On
        // the finished req-done it leaves CALLBACK_FINISH in place.
        ReportAlgoXCallBack interrupted = ReportAlgoXCallBack.create("req-interrupt");
        ReportAlgoXCallBack.interrupt("req-interrupt");
        assertEquals(ReportAlgoXCallBack.CALLBACK_INTERRUPT, interrupted.getRequestInfo());

        ReportAlgoXCallBack cb = ReportAlgoXCallBack.create("req-done");
        cb.onFinished();
        ReportAlgoXCallBack.interrupt("req-done");
        assertEquals(ReportAlgoXCallBack.CALLBACK_FINISH, cb.getRequestInfo());

        // A failure reported after finishing still overwrites the status with CALLBACK_FAIL. The
        // fail info is the message, then the current trace id in "[traceId:…]", then a trailing
        // space.
        cb.onFailed(new Exception("boom"));
        assertEquals(ReportAlgoXCallBack.CALLBACK_FAIL, cb.getRequestInfo());
        assertEquals("boom [traceId:" + RequestContext.get().getTraceId() + "] ", cb.getRequestInfoFailInfo());

        // close clears the status, but the fail text can still be read.
        cb.close();
        assertNull(cb.getRequestInfo());
        assertTrue(cb.getRequestInfoFailInfo().startsWith("boom"));
    }

    @Test
    public void filterEvalByOperatorFamily() {
        // Equality compares numbers by value (5.0 equals 5) and strings case-sensitively (kg is
        // not KG). in and not in accept an array or a list, and comparisons accept a numeric
        // string ("5.5") or a Date. like matches a substring (k in kg). is null is true for a key
        // present with null but false for a missing key.
        Map<String, Object> vals = new HashMap<>();
        vals.put("qty", new BigDecimal("5.0"));
        vals.put("unit", "kg");
        vals.put("date", new Date(1000));
        vals.put("empty", null);
        QFilterEval eval = new QFilterEval(vals);
        assertTrue(eval.eval(new QFilter("qty", "=", 5)));
        assertTrue(eval.eval(new QFilter("unit", "<>", "g")));
        assertFalse(eval.eval(new QFilter("unit", "=", "KG")));
        assertTrue(eval.eval(new QFilter("qty", "in", new Object[] { 1, 5 })));
        assertTrue(eval.eval(new QFilter("unit", "not in", Arrays.asList("g", "t"))));
        assertTrue(eval.eval(new QFilter("qty", ">=", 5)));
        assertFalse(eval.eval(new QFilter("qty", ">", 5)));
        assertTrue(eval.eval(new QFilter("qty", "<", "5.5")));
        assertTrue(eval.eval(new QFilter("date", "<=", new Date(1000))));
        assertTrue(eval.eval(new QFilter("unit", "like", "k")));
        assertFalse(eval.eval(new QFilter("unit", "not like", "g")));
        assertTrue(eval.eval(new QFilter("empty", "is null", null)));
        assertTrue(eval.eval(new QFilter("unit", "is not null", null)));
        assertFalse(eval.eval(new QFilter("missing", "is null", null)));
    }

    @Test
    public void filterEvalRefusesWhatItCannotDecide() {
        // Each filter must be rejected with a "not supported" KDBizException instead of being
        // answered. They cover a null value compared with =, an ordering on a string, like on a
        // number, in given a single string instead of a collection, and the exists, ftlike, match
        // and ~ operators.
        Map<String, Object> vals = new HashMap<>();
        vals.put("unit", "kg");
        vals.put("qty", BigDecimal.ONE);
        vals.put("empty", null);
        QFilterEval eval = new QFilterEval(vals);
        QFilter[] refused = { new QFilter("empty", "=", 1), new QFilter("unit", ">", "a"),
                new QFilter("qty", "like", "1"), new QFilter("unit", "in", "kg"), new QFilter("unit", "exists", 1),
                new QFilter("unit", "ftlike", "k"), new QFilter("unit", "match", "k"), new QFilter("unit", "~", "k") };
        for (QFilter fs : refused) {
            try {
                eval.eval(fs);
                // fail carries the filter's text, so a failing run shows which filter was
                // accepted.
                fail(fs.toString());
            } catch (KDBizException e) {
                assertTrue(e.getMessage().contains("not supported"));
            }
        }
    }

    @Test
    public void loadReportConfPicksTheEnabledConfig() {
        // The two rpt_pick configurations differ in their third argument. Only the one created
        // with "1" is expected back, with its repo entity, a time-out of 5 and its column settings
        // in the order given.
        TestData.conf("rpt_pick", "big_pick", "0", "a|A|A|1");
        DynamicObject enabled = TestData.conf("rpt_pick", "big_pick", "1", "a|甲|A|1", "q|数量|B|0");
        ReportConf conf = ReportDataHandle.loadReportConf("rpt_pick");
        assertEquals(enabled.getPkValue(), conf.getId());
        assertEquals("big_pick", conf.getRepoEntity());
        assertEquals(5, conf.getTimeOut());
        assertEquals("甲", conf.getBigTableColConf().get(0).getColName());
        assertFalse(conf.getBigTableColConf().get(1).isDefShow());
        // A report with no configuration throws KDBizException whose message names the report.
        try {
            ReportDataHandle.loadReportConf("rpt_none");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("rpt_none"));
        }
    }
}
