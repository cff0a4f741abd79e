package teldavel.android.application.polkadotsflowfree;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/** Test helper: the views of a type below a view, in layout order. */
public class Views {
	public static <T> List<T> all(View view, Class<T> type) {
		List<T> found = new ArrayList<T>();
		collect(view, type, found);
		return found;
	}

	/**
	 * Depth-first, a parent before its children, so get(0) is the outermost match in layout order.
	 */
	private static <T> void collect(View view, Class<T> type, List<T> found) {
		if (type.isInstance(view)) found.add(type.cast(view));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
				collect(((ViewGroup)view).getChildAt(i), type, found);
			}
		}
	}
}
