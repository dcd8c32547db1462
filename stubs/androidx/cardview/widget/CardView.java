// Stand-in for androidx.cardview.widget.CardView: a plain android.widget.FrameLayout.
package androidx.cardview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Card corner radius, elevation and card background attributes are ignored here, unlike the
 * library.
 */
public class CardView extends android.widget.FrameLayout {
    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
