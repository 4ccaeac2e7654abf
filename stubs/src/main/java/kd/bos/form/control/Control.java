// Stand-in for the platform: a control of a form; a click reaches the plug-ins listening to it.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.plugin.AbstractFormPlugin;

public class Control {
    private final String key;
    private final List<AbstractFormPlugin> clickListeners = new ArrayList<>();

    public Control(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(AbstractFormPlugin listener) {
        clickListeners.add(listener);
    }

    public void click() {
        for (AbstractFormPlugin p : clickListeners) {
            p.click(new EventObject(this));
        }
    }
}
