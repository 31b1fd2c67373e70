package org.jraf.android.batteryfun;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.jraf.android.batteryfun.util.FontUtil;

/**
 * Shows each theme as its thumbnail and its name, in the app's font. A null theme stands for the
 * "get more" row of the theme chooser.
 */
public class ThemeListAdapter extends ArrayAdapter<Theme> {
    private final int mLayoutResId;

    /**
     * layoutResId is only inflated when there are rows, so -1 is fine with an empty list.
     */
    public ThemeListAdapter(Context context, int layoutResId, List<Theme> themes) {
        super(context, layoutResId, themes);
        mLayoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View res = convertView;
        if (res == null) {
            res = LayoutInflater.from(getContext()).inflate(mLayoutResId, parent, false);
            FontUtil.setFontForAllTextViews(getContext(), res);
        }
        ImageView thumbnail = (ImageView) res.findViewById(R.id.thumbnail);
        TextView name = (TextView) res.findViewById(R.id.name);
        Theme theme = getItem(position);
        if (theme == null) {
            thumbnail.setImageResource(R.drawable.dotdotdot);
            name.setText(R.string.select_getMore);
        } else {
            thumbnail.setImageBitmap(theme.getThumbnail());
            name.setText(theme.getName());
        }
        return res;
    }
}
