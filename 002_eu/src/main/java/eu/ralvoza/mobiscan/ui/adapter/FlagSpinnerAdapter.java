/*
 * Supplies spinner rows that each show a flag image and a name taken from two parallel arrays at
 * the same index. It inflates a new row layout on every call and switches the name to a bold font
 * on newer Android versions.
 */
package eu.ralvoza.mobiscan.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import eu.ralvoza.mobiscan.R;

public class FlagSpinnerAdapter extends BaseAdapter {
    Context context;
    int[] flags;
    String[] names;
    /**
     * Static, so every constructor call replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    public FlagSpinnerAdapter(Context context, int[] flags, String[] names) {
        this.context = context;
        this.flags = flags;
        this.names = names;
        inflater = (LayoutInflater.from(context));
    }

    @Override
    public int getCount()
    {
        // The row count comes from flags alone, so names needs at least as many entries or getView
        // fails on a high position.
        return flags.length;
    }
    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = inflater.inflate(R.layout.spinner_language, null);
        TextView tv = vi.findViewById(R.id.textViewFlag);
        ImageView img = vi.findViewById( R.id.imageViewFlag );
        tv.setText( names[position] );
        // Resources.getFont exists only from API 26; below that, or if loading the font throws,
        // the name keeps its default typeface.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Typeface typeface_bold = context.getResources().getFont(R.font.dinbold);
                tv.setTypeface(typeface_bold);
            } catch (Exception e) {
            }
        }
        img.setImageResource( flags[position]);
        return vi;
    }
}
