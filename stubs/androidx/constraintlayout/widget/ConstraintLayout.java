// Stand-in for androidx.constraintlayout.widget.ConstraintLayout (a LinearLayout; constraints are not solved): a plain android.widget.LinearLayout.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;

public class ConstraintLayout extends android.widget.LinearLayout {
    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
