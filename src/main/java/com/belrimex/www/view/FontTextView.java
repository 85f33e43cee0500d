package com.belrimex.www.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrimex.www.R;

import java.util.HashMap;
import java.util.Map;

/**
 * TextView whose glyphs come from an icon font: the font file under assets/ named by the layout's
 * app:iconFont. Each font file is loaded once and shared. Without iconFont, or when the file
 * cannot be read, the text keeps the default typeface.
 */
public class FontTextView extends AppCompatTextView {
    /**
     * This cache is shared by all instances and guarded by locking on itself. It is never cleared.
     */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<String, Typeface>();

    public FontTextView(Context context) {
        // No attributes are given here, so no icon font is applied and the default typeface stays.
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyIconFont(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyIconFont(context, attrs, defStyleAttr);
    }

    private void applyIconFont(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, defStyleAttr, 0);
        String fontPath = a.getString(R.styleable.FontTextView_iconFont);
        // The TypedArray is recycled only after the string has been read from it.
        a.recycle();
        if (TextUtils.isEmpty(fontPath)) {
            return;
        }
        Typeface typeface = loadTypeface(context, fontPath);
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    private static Typeface loadTypeface(Context context, String fontPath) {
        synchronized (TYPEFACES) {
            // containsKey is used rather than a null check on get. A file that failed to load is
            // stored as null, so it is not retried for every view.
            if (TYPEFACES.containsKey(fontPath)) {
                return TYPEFACES.get(fontPath);
            }
            Typeface typeface;
            try {
                // createFromAsset throws a RuntimeException for a missing or unreadable file. The
                // application context's assets are used so the cache holds no activity.
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), fontPath);
            } catch (RuntimeException e) {
                typeface = null;
            }
            TYPEFACES.put(fontPath, typeface);
            return typeface;
        }
    }
}
