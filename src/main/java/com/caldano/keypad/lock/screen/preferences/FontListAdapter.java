/*
 * Shows a list of font names with each row drawn in its own font. getView reuses or inflates a
 * row, then writes the name at that position in black at 35sp. It sets the typeface that
 * loadTypeface reads from the assets at the same index of fontPaths. Names and fontPaths are
 * matched by position only, so name i must belong to the file at fontPaths[i]; a list longer than
 * fontPaths throws when a row past its end is drawn.
 */
package com.caldano.keypad.lock.screen.preferences;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldano.keypad.lock.screen.R;

import java.util.List;

class FontListAdapter extends ArrayAdapter {
    /**
     * Asset paths in display order; the adapter reads them by row position.
     */
    public static String[] fontPaths = new String[]{"font/din.ttf", "font/Aileron-Thin.otf", "font/CODE Light.otf", "font/SIMPLIFICA.ttf", "font/Roboto-Regular.ttf", "font/Roboto-Thin.ttf", "font/Roboto-Bold.ttf", "font/Lobster.otf", "font/helsinki.ttf", "font/SEASRN.ttf", "font/Moonshiner-Sharp.otf"};
    private Context context;
    private List fontNames;
    private int itemLayoutId;

    public FontListAdapter(Context context, int itemLayoutId, List fontNames) {
        super(context, itemLayoutId, fontNames);
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.fontNames = fontNames;
    }

    /**
     * A new Typeface is created from the assets on each call, so each time getView fills a row,
     * that row's font file is read again.
     */
    public Typeface loadTypeface(int i) {
        Log.v("TYPEFACE", "" + fontPaths[i]);
        Log.i(null, fontPaths[i]);
        return Typeface.createFromAsset(context.getAssets(), fontPaths[i]);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // Reuses the recycled row when the list offers one; a new row is inflated with no parent.
        if (convertView == null) {
            row = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(itemLayoutId, null);
        } else {
            row = convertView;
        }
        TextView textView = (TextView) row.findViewById(R.id.list_text);
        // A null name leaves the row as inflated or as last recycled, still showing its earlier
        // text and font.
        if (fontNames.get(position) != null) {
            textView.setTextColor(Color.BLACK);
            textView.setText((CharSequence) fontNames.get(position));
            textView.setTypeface(loadTypeface(position));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35F);
        }
        return row;
    }


}
