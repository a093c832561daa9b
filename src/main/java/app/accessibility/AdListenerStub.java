/*
 * HintCallback that keeps nothing from the activity and overrides no callbacks.
 */
package app.accessibility;

public class AdListenerStub extends AdHintController.HintCallback {
    public AdListenerStub(AdActivity act) {
    }
}
