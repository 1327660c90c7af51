package com.caldano.keypad.lock.screen.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldano.keypad.lock.screen.R;

import java.util.List;

/**
 * Shows each font name rendered in its own font; position i in the names list must line up with
 * fontPaths[i].
 */
class FontListAdapter extends ArrayAdapter {
    /**
     * Order matters: getView loads the path at the same index as the name, so adding a name needs
     * a path at the same index.
     */
    public static String[] fontPaths = new String[]{"font/din.ttf", "font/Aileron-Thin.otf", "font/CODE Light.otf", "font/SIMPLIFICA.ttf", "font/Roboto-Regular.ttf", "font/Roboto-Thin.ttf", "font/Roboto-Bold.ttf", "font/Lobster.otf", "font/helsinki.ttf", "font/SEASRN.ttf", "font/Moonshiner-Sharp.otf"};
    private Context context;
    private List fontNames;
    private int itemLayoutId;

    public FontListAdapter(Context context, int i, List list) {
        super(context, i, list);
        this.context = context;
        this.itemLayoutId = i;
        this.fontNames = list;
    }

    /**
     * Creates a new Typeface on every call, so each list row rebinding reads the asset again; i
     * past the array end throws.
     */
    public Typeface loadTypeface(int i) {
        Log.v("TYPEFACE", "" + fontPaths[i]);
        Log.i(null, fontPaths[i]);
        return Typeface.createFromAsset(context.getAssets(), fontPaths[i]);
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        View view1;
        // Reuses the recycled row when given one, inflating only when none exists.
        if (view == null) {
            view1 = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(itemLayoutId, null);
        } else {
            view1 = view;
        }
        TextView textview = (TextView) view1.findViewById(R.id.list_text);
        if (fontNames.get(i) != null) {
            // -16777216 is 0xFF000000, opaque black; size unit 2 is scaled pixels (sp).
            textview.setTextColor(-16777216);
            textview.setText((CharSequence) fontNames.get(i));
            textview.setTypeface(loadTypeface(i));
            textview.setTextSize(2, 35F);
        }
        return view1;
    }


}
