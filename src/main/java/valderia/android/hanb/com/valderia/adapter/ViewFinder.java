/*
 * Caches child-view lookups in a SparseArray kept as the row view's tag and keyed by view id, so a
 * recycled row calls findViewById only once per id.
 */
package valderia.android.hanb.com.valderia.adapter;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(final View view, int id) {
        // Any other object already stored in the tag makes this cast fail.
        SparseArray<View> holder = (SparseArray<View>) view.getTag();
        if (holder == null) {
            holder = new SparseArray<View>();
            view.setTag(holder);
        }

        View childView = holder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            holder.put(id, childView);
        }

        return (T) childView;
    }
}
