package kd.bplat.scmc.report.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

import kd.bos.entity.datamodel.IDataModel;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;

import org.apache.commons.lang3.StringUtils;

/**
 * @title 报表工具
 */
public class ReportUtil {

    /**
     * The values of a multi-select combo, stored as "a,b" or ",a,b,". Empty when blank.
     */
    public static Set<String> parseCombColVal(IDataModel model, String key) {
        return parseCombColVal((String) model.getValue(key));
    }

    public static Set<String> parseCombColVal(String val) {
        Set<String> vals = new LinkedHashSet<>();
        if (StringUtils.isNotBlank(val)) {
            for (String v : val.split(",")) {
                if (StringUtils.isNotBlank(v)) {
                    vals.add(v);
                }
            }
        }
        return vals;
    }

    /**
     * The keys of the config's returned columns that pass the filter, in config order.
     */
    public static Set<String> filterBigtableCols(ReportConf conf, Predicate<BigTableColConf> filter) {
        Set<String> cols = new LinkedHashSet<>();
        for (BigTableColConf colConf : conf.getBigTableColConf()) {
            if (filter.test(colConf)) {
                cols.add(colConf.getCol());
            }
        }
        return cols;
    }
}
