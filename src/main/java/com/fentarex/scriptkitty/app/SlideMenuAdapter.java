/*
 * Supplies the drawer menu's rows from a list of DrawerItem, with each row showing the item's icon
 * and title. The adapter tracks one selected position and paints that row in the pressed color and
 * every other row in the normal background. setSelectedItem only stores the position, so colors
 * change the next time the list asks for its views.
 */
package com.fentarex.scriptkitty.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentarex.scriptkitty.app.entities.DrawerItem;

import java.util.List;

public class SlideMenuAdapter extends BaseAdapter {

    private final Context _context;
    private final List<DrawerItem> _items;
    private int _selectedColor;
    private int _backgroundColor;
    private int _selectedItemPosition;


    public SlideMenuAdapter(Context i_Context, List<DrawerItem> i_Items) {
        _context = i_Context;
        _items = i_Items;
        // The first item starts out selected.
        _selectedItemPosition = 0;
        _selectedColor = _context.getResources().getColor(R.color.list_background_pressed);
        _backgroundColor = _context.getResources().getColor(R.color.list_background);
    }

    @Override
    public int getCount() {
        return _items.size();
    }

    @Override
    public Object getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // DrawerItem does not override hashCode, so the id is the item object's identity hash.
        return _items.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_menu, parent, false);
        }
        // Both branches set a color because rows are recycled; without the else, a reused row
        // would keep the previous highlight.
        if(_selectedItemPosition == position)
            view.setBackgroundColor(_selectedColor);
        else
            view.setBackgroundColor(_backgroundColor);

        ImageView imageView = view.findViewById(R.id.drawer_icon_image);
        imageView.setImageDrawable(_items.get(position).getIcon());

        TextView textView = view.findViewById(R.id.drawer_item_title);
        textView.setText(_items.get(position).getTitle());
        return view;
    }

    public void setSelectedItem(int position) {
        _selectedItemPosition = position;
    }

    public int getSelectedItem(){
        return _selectedItemPosition;
    }
}
