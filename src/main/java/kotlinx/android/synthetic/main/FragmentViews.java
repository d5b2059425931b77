// Finds a view in a fragment's view the way the Kotlin Android Extensions plugin did: null while
// the fragment has no view. Being Java, it gives the accessors platform types, so callers may use
// both `view.` and `view?.` as they did with the plugin.
package kotlinx.android.synthetic.main;

import android.view.View;
import androidx.fragment.app.Fragment;

public final class FragmentViews {
    private FragmentViews() {
    }

    public static <T extends View> T find(Fragment fragment, int id) {
        View view = fragment.getView();
        return view == null ? null : view.<T>findViewById(id);
    }
}
