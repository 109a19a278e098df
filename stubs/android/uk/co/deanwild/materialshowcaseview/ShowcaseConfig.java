// Stand-in for MaterialShowcaseView's ShowcaseConfig (com.github.deano2390:MaterialShowcaseView): no registry here
// serves it. Only the member that the app calls; nothing reads the delay.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {

    private long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
