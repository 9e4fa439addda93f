/*
 * Lifecycle hooks that a map screen's presenter takes from its view.
 */
package www.yiba.com.wifimap.map.presenter;

public interface BaseMapPresenter {

    public void createView();

    public void destoryView();

    public void resume();

    public void attach();

    public void detach();

}
