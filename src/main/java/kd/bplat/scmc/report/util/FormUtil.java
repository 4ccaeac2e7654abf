/*
 * Returns the operation key of a before-operation event; the event's source must be an
 * AbstractOperate or the cast throws.
 */
package kd.bplat.scmc.report.util;

import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;

/**
 * @title 表单工具
 */
public class FormUtil {

    /**
     * 操作事件的操作编码。
     */
    public static String getOpKey(BeforeDoOperationEventArgs e) {
        return ((AbstractOperate) e.getSource()).getOperateKey();
    }
}
