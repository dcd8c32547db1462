// Stand-in for androidx.core.view.WindowInsetsCompat: wraps the framework WindowInsets.
package androidx.core.view;

import android.graphics.Insets;
import android.view.WindowInsets;

public final class WindowInsetsCompat {
    private final WindowInsets insets;

    WindowInsetsCompat(WindowInsets insets) {
        this.insets = insets;
    }

    /**
     * Returns framework Insets, while the library returns androidx.core.graphics.Insets.
     */
    public Insets getInsets(int typeMask) {
        return insets.getInsets(typeMask);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    public static final class Type {
        private Type() {}

        public static int systemBars() {
            return WindowInsets.Type.systemBars();
        }
    }
}
