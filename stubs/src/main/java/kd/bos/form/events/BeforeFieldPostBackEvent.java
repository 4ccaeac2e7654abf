// Stand-in for the platform: a value the user typed, before it reaches the model; may be cancelled.
package kd.bos.form.events;

public class BeforeFieldPostBackEvent {
    private final String key;
    private boolean cancel;

    public BeforeFieldPostBackEvent(String key, Object value) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
