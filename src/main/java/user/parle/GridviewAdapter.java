/*
 * Backs a grid whose cells each pair an icon resource with a text label, both taken from two
 * parallel lists at the same index; the grid's count and its items come from the label list only.
 */
package user.parle;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The main grid's adapter: each cell shows the icon at its position in listIcon over the label at
 * the same position in listMenu. getItem returns the label.
 */
public class GridviewAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<String> listMenu;
    private ArrayList<Integer> listIcon;

    public GridviewAdapter(Activity activity, ArrayList<String> listMenu, ArrayList<Integer> listIcon) {
        this.activity = activity;
        this.listMenu = listMenu;
        this.listIcon = listIcon;
    }

    @Override
    public int getCount() {
        // The count comes from listMenu alone, so listIcon must hold at least as many entries or
        // getView fails on the extra positions.
        return listMenu.size();
    }

    @Override
    public String getItem(int position) {
        return listMenu.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is and only its icon and label are reset, so any field a
        // cell shows must be set on every call.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.grid_cell, parent, false);
        }
        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
        TextView tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
        imgIcon.setImageResource(listIcon.get(position));
        tvLabel.setText(listMenu.get(position));
        return convertView;
    }
}
