/*
 * Shows name and address pairs read from a raw text resource in a ListView, and opens a tapped
 * address in a browser. The constructor parses each non-blank line that does not contain the app's
 * package name into Row, sets RowCount and attaches a click listener to the given ListView.
 * getView then renders Row[0..RowCount-1].
 */
package arb.mhm.arbstandard;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbactivity.ArbCompatActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Each instance keeps its own array of 100 entries.
 */
public class ArbAdapterReference extends BaseAdapter {
    public TRow[] Row = new TRow[100];
    public int RowCount = 0;
    private ArbCompatActivity activity;

    /**
     * Text before the first ';' becomes Name and text between the first and second becomes Url, so
     * "A;b;c" gives Name "A" and Url "b". A line without two semicolons, or more than 100 kept
     * lines, throws. The error is logged and construction stops with RowCount still 0 and no click
     * listener.
     */
    public ArbAdapterReference(ArbCompatActivity this_activity, ListView view1, int file_id) {
        try {
            InputStream ins = this_activity.getResources().openRawResource(file_id);
            BufferedReader buffreader = new BufferedReader(new InputStreamReader(ins));
            String line;
            String PN = this_activity.getPackageName();
            int i, j = -1;
            while ((line = buffreader.readLine()) != null) {
                line = line.trim();
                // lines mentioning this app's own package are skipped
                if (!line.equals("") && line.indexOf(PN) < 0) {
                    j++;
                    if (j == 0) {
                        line = line.substring(0, line.length());
                    }
                    Row[j] = new TRow();
                    i = line.indexOf(";");
                    Row[j].Name = line.substring(0, i);
                    line = line.substring(i + 1, line.length());
                    i = line.indexOf(";");
                    Row[j].Url = line.substring(0, i);
                }
            }
            buffreader.close();

            activity = this_activity;
            RowCount = j + 1;
            view1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        String url = "http://" + Row[position].Url;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(browserIntent);
                    } catch (Exception E) {
                        ArbGlobal.addError("ArbStandard002", E);
                    }
                }
            });
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard002", e);
        }
    }

    public int getCount() {
        return RowCount;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates arb_box_reference only when no recycled view is passed in. Otherwise it reuses the
     * TextViews held in the view's tag.
     */
    public View getView(int position, View view, ViewGroup parent) {
        try {
            WordView holder;
            LayoutInflater inflater = activity.getLayoutInflater();
            if (view == null) {
                holder = new WordView();
                view = inflater.inflate(R.layout.arb_box_reference, null);
                holder.textName = (TextView) view.findViewById(R.id.textName);
                holder.textUrl = (TextView) view.findViewById(R.id.textUrl);
                view.setTag(holder);
            } else {
                holder = (WordView) view.getTag();
            }

            if (Row[position] != null){
                holder.textName.setText(Row[position].Name);
                holder.textUrl.setText(Row[position].Url);
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard002", e);
        }
        return view;
    }

    private class WordView {
        TextView textName,textUrl;
    }

    /**
     * Both fields start empty until parsing fills them.
     */
    private class TRow {
        public String Url = "";
        public String Name = "";
    }


}
