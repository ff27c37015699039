/*
 * Callback that receives the manager's item collection on the main looper.
 */
package unnamed;

import java.util.Collection;

public interface ItemsListener {
    void onItemsReady(Collection items);
}
