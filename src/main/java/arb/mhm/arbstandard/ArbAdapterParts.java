/*
 * Supplies rows to a ListView, either from the lines of a raw text resource or from a fav database
 * table, and can show a per-row icon that adds or removes a favourite. Execute and setSearch fill
 * the shared Row array and RowCount from the resource, LoadFav fills them from the table instead,
 * and getView renders Row[0..RowCount-1]. Favourite lookups and toggles go through Con, so Con
 * must be set before IsFav rows load or an icon is clicked. After LoadFav, isLoadFav stays true
 * and setFAV uses each row's stored GUID, file and part.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ArbAdapterParts extends BaseAdapter {
    /**
     * Fixed capacity of 1000. A load that writes past it throws, and the exception is caught and
     * logged. Entries beyond RowCount may still hold rows from an earlier load, but they are never
     * shown.
     */
    public TRow[] Row = new TRow[1000];
    public ArbDbSQL Con;
    public int RowCount = 0;
    public boolean IsRight = true;
    public int DefImageID = 0;
    public int DefColorText = 0;
    public int DefColorSelect = 0xffe00210;
    private int fileID;
    public ListView list = null;
    /**
     * Highlighted row index, or -1 for none. setPosition sets it and getView reads it.
     */
    public int SelectRow = -1;
    public int DefSizeText = 0;
    public int DefColorPeculiar = 0;
    public int BoxID = 0;
    public int PartID = 0;
    public boolean IsFav = false;
    private String ImageName = "";
    public String PartFav = "";
    public String TypeFav = "";
    private boolean isLoadFav = false;
    private ArbCompatActivity activity;

    public ArbAdapterParts(ArbCompatActivity this_activity, int file_id) {
        activity = this_activity;
        fileID = file_id;
    }

    /**
     * Stores the display settings and the resource id, then reloads through Execute, which lists
     * every line with an empty search.
     */
    public void Old(ArbCompatActivity this_activity, int file_id, int default_image, int default_color, int default_color_peculiar, int default_size, int box_id, String SearchKey, boolean isRight){
        try {
            IsRight = isRight;
            DefImageID = default_image;
            DefColorText = default_color;
            DefColorPeculiar = default_color_peculiar;
            DefSizeText = default_size;
            BoxID = box_id;
            fileID = file_id;
            Execute();
        } catch (Exception E) {
            ArbGlobal.addError("ArbStandard001", E);
        }
    }

    public void Execute() {
        try {
            if (ImageName.equals("")){
                ImageName = "part_";
            }
            setSearch("");
        } catch (Exception E) {
            ArbGlobal.addError("ArbStandard001", E);
        }
    }

    /**
     * Rebuilds Row from the raw resource fileID. Blank lines are skipped and take no index, so j
     * counts matching lines only, and n, a row's Num, counts the file's non-blank lines.
     */
    public void setSearch(String SearchKey){
        try {
            int i;
            boolean NotFirst = true;
            InputStream ins = activity.getResources().openRawResource(fileID);
            BufferedReader buffreader = new BufferedReader(new InputStreamReader(ins));
            String line;
            int j = -1;
            int n = -1;
            while ((line = buffreader.readLine()) != null) {
                line = line.trim();
                if (!line.equals("")){
                    n++;
                    // the first character of the file is dropped
                    if (NotFirst) {
                        NotFirst = false;
                        line = line.substring(1, line.length());
                    }
                    // Matching is a case-sensitive substring test, made after the first-character
                    // trim. An empty key matches every line.
                    i = -1;
                    if (!SearchKey.equals("")){
                        i = line.indexOf(SearchKey);
                    }
                    if (SearchKey.equals("") || i >= 0) {
                        j++;
                        Row[j] = new TRow(activity, n, line);
                        String NK = Integer.toString(j);
                        // Every resource row takes TypeFav as its type, and its icon is the
                        // drawable of that name. If that lookup gives zero, getView falls back to
                        // DefImageID.
                        Row[j].Type = TypeFav;
                        Row[j].ImageID = ArbFile.getDrawableID(activity, Row[j].Type);
                        if (IsFav){
                            // The favourite key is "<fileID>_<row Num>". For example resource
                            // 2131 and row 4 give "2131_4". setFAV builds the same form.
                            String NKF = Integer.toString(fileID) + "_" + Integer.toString(n);
                            Row[j].IsFav = isFAV(NKF);
                        }
                    }
                }
            }
            buffreader.close();
            // With no matching lines this gives zero. If the loop throws, this line is skipped and
            // RowCount keeps its earlier value.
            RowCount = j + 1;
            notifyDataSetChanged();
        } catch (Exception E) {
            ArbGlobal.addError("ArbStandard001", E);
        }
    }


    public int getCount() {
        return RowCount;
    }

    /**
     * An item is identified only by its position. Row data is read directly from Row.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Highlights and scrolls to the first row whose Name contains s. With no match it clears the
     * highlight and shows a toast. Nothing happens while list is unset.
     */
    public void setPosition(String s){
        try {
            if (list == null){
                return;
            }
            for (int i = 0; i < RowCount; i++){
                if (Row[i] != null && Row[i].Name.indexOf(s) >= 0){
                    SelectRow = i;
                    notifyDataSetChanged();
                    list.setSelection(i);
                    return;
                }
            }
            SelectRow = -1;
            notifyDataSetChanged();
            Toast.makeText(activity, "Not Found",Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard001", e);
        }
    }

    /**
     * Replaces the rows with every fav entry ordered by Name. Each row is marked as a favourite
     * and takes Num from the Pos column. If the query fails before any row is read, a toast is
     * shown, the error is logged and RowCount becomes 0.
     */
    public void LoadFav(){
        try {
            isLoadFav = true;
            if (ImageName.equals("")){
                ImageName = "part_";
            }
            int j = -1;
            try {
                ArbDbCursor cursor = Con.rawQuery("select * from fav order by Name");
                try {
                    for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                        String s = cursor.getStr(cursor.getColumnIndex("Name"));
                        j++;
                        Row[j] = new TRow(activity, cursor.getInt(cursor.getColumnIndex("Pos")), s);
                        Row[j].Guid = cursor.getStr(cursor.getColumnIndex("GUID"));
                        Row[j].FileID = cursor.getInt(cursor.getColumnIndex("File"));
                        Row[j].PartID = cursor.getInt(cursor.getColumnIndex("Part"));
                        Row[j].Url = cursor.getStr(cursor.getColumnIndex("Url"));
                        Row[j].Type = cursor.getStr(cursor.getColumnIndex("Type"));
                        Row[j].IsFav = true;
                        Row[j].ImageID = ArbFile.getDrawableID(activity, Row[j].Type);
                    }
                } finally {
                    // this gets called even if there is an exception somewhere above
                    cursor.close();
                }
            } catch (Exception e) {
                Toast.makeText(activity, " Error011: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                ArbGlobal.addError("ArbStandard001", e);
            }
            RowCount = j + 1;
            notifyDataSetChanged();
        } catch (Exception e) {
            ArbGlobal.addMes("ArbStandard001");
        }
    }

    /**
     * Recycled views are reused through the WordView holder kept in the view's tag. Layout,
     * gravity and the favourite icon lookup are fixed when a view is first inflated, while text,
     * image, colour and icon state are rebound on every call.
     */
    public View getView(int position, View view, ViewGroup parent) {
        try {
            WordView holder;
            LayoutInflater inflater = activity.getLayoutInflater();
            if (view == null) {
                holder = new WordView();
                if (BoxID == 0){
                    view = inflater.inflate(R.layout.arb_box_parts, null);
                }else{
                    view = inflater.inflate(BoxID, null);
                }
                holder.textName = (TextView) view.findViewById(R.id.textName);
                if (IsRight) {
                    holder.textName.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }else{
                    holder.textName.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
                holder.imageView = (ImageView) view.findViewById(R.id.imageView);
                if (IsFav){
                    holder.imageFav = (ImageView) view.findViewById(R.id.imageFav);
                    holder.imageFav.setVisibility(View.VISIBLE);
                }
                view.setTag(holder);
            } else {
                holder = (WordView) view.getTag();
            }
            if (Row[position] != null){
                holder.textName.setText(Row[position].Name);
                if (Row[position].ImageID != 0){
                    holder.imageView.setImageResource(Row[position].ImageID) ;
                }else{
                    holder.imageView.setImageResource(DefImageID) ;
                }
                // DefColorSelect or DefColorText is applied first, then DefColorPeculiar overrides
                // both, so a selected peculiar row still shows the peculiar colour.
                if (position == SelectRow){
                    holder.textName.setTextColor(DefColorSelect);
                }else{
                    holder.textName.setTextColor(DefColorText);
                }
                // Zero keeps the text size from the layout.
                if (DefSizeText != 0){
                    holder.textName.setTextSize(DefSizeText);
                }
                if (Row[position].IsPeculiar){
                    holder.textName.setTextColor(DefColorPeculiar);
                }
                if (IsFav){
                    if (Row[position].IsFav){
                        holder.imageFav.setImageResource(R.drawable.arb_fav_enable);
                    }else{
                        holder.imageFav.setImageResource(R.drawable.arb_fav_false);
                    }
                    // The tag carries the row position to fav_click, which passes it to setFAV.
                    holder.imageFav.setTag(position);
                    holder.imageFav.setOnClickListener(new fav_click());
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard001", e);
        }
        return view;
    }

    private class WordView {
        TextView textName;
        ImageView imageView;
        ImageView imageFav;
    }

    /**
     * Num is the ordinal among non-blank resource lines when setSearch loads the row, or the
     * stored Pos column when LoadFav loads it. Only LoadFav fills Guid, FileID, PartID and Url.
     */
    public static class TRow {
        public String Url = "";
        public String Guid = "";
        public int ImageID = 0;
        public String Type = "";
        public int FileID = 0;
        public int PartID = 0;
        public int Num;
        public String Name;
        public boolean IsPeculiar = false;
        public boolean IsFav = false;

        public TRow(Context context, int num, String name){
            Num = num;
            Name = name;
        }
    }

    //----------------------------------------------------------------------------------------------
    // escapes single quotes for use inside an SQL string literal
    private static String sqlText(String s){
        return s == null ? null : s.replace("'", "''");
    }

    /**
     * True when Con counts at least one fav row with this GUID. Any exception, such as Con being
     * unset, gives false.
     */
    private boolean isFAV(String NK){
        boolean b = false;
        try {
            if (Con.getCount("fav", "GUID = '" + sqlText(NK) +"'") > 0){
                b = true;
            }
        } catch (Exception e) {
            ArbGlobal.addError("ArbStandard001", e);
        }
        return b;
    }

    /**
     * Toggles one row: an existing entry is deleted by GUID, otherwise a new entry is inserted.
     * The icon then refreshes through notifyDataSetChanged.
     */
    private void setFAV(int position){
        try {
            String NK = Integer.toString(fileID) + "_" + Integer.toString(Row[position].Num);
            String url = Row[position].Url;
            String name = Row[position].Name;
            String Type = Row[position].Type;
            // In favourites mode, the adapter's own fileID and PartID fields are overwritten with
            // the stored row's values, and those values persist for later calls.
            if (isLoadFav){
                NK = Row[position].Guid;
                Type = Row[position].Type;
                fileID = Row[position].FileID;
                PartID = Row[position].PartID;
            }else{
                // A PartFav of "Intro" and a line "Hello" are stored as "Intro - Hello".
                if (!PartFav.equals("")){
                    name = PartFav + " - " + name;
                }
            }
            if (isFAV(NK)){
                String sql = " delete from fav where GUID = '" + sqlText(NK) +"'";
                Con.execSQL(sql);
                Row[position].IsFav = false;
            }else{
                // Num is written to Pos so that LoadFav can restore it. The text values are
                // escaped with sqlText.
                String sql = " insert into fav (GUID, Name, File, Type, Part, Pos, Url) values (" +
                        "'" + sqlText(NK) +"', '"+ sqlText(name) +"', "+Integer.toString(fileID)+", '"+sqlText(Type)+"', "+Integer.toString(PartID)+ ", "+ Integer.toString(Row[position].Num) +", '"+ sqlText(url) + "')";
                Con.execSQL(sql);
                Row[position].IsFav = true;
            }
            notifyDataSetChanged();
        } catch (Exception E) {
            ArbGlobal.addError("ArbStandard001", E);
        }
    }

    private class fav_click implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            try {
                int position = (Integer) v.getTag();
                setFAV(position);
            } catch (Exception e) {
                ArbGlobal.addError("ArbStandard001", e);
            }
        }
    }

}
