/*
 * Popup menu that lists MenuItem2 entries in a ListView backed by a MenuItemAdapter, which reads
 * this popup's items, inflater and style fields directly. addItem appends an entry and refreshes
 * the list; clicking an entry dismisses the popup and then reports that item to the registered
 * MenuItemListener. The menu key also closes the popup, and the style sets both the popup width
 * and whether item icons are shown.
 */
package com.opera.max.ui.packagequery;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.opera.max.R;

import java.util.ArrayList;
import java.util.List;

public final class ItemMenuPopup extends PopupWindow {

    /**
     * Package-private so MenuItemAdapter can read it; clicked list positions index straight into
     * this list.
     */
    final List<MenuItem2> items = new ArrayList<MenuItem2>();

    final private Context context;

    MenuStyle style;
    final LayoutInflater inflater;
    MenuItemListener itemListener;

    private final ListView listView;
    private final MenuItemAdapter adapter;
    private final int[] location = new int[2];

    public ItemMenuPopup(Context context, MenuStyle style) {
        super(context);
        this.context = context;
        this.style = style;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layer_item_menu, null);
        listView = (ListView) view.findViewById(R.id.MenuList);
        // Created before any items exist; the adapter reads the shared list on each call, so later
        // additions appear after notifyDataSetChanged.
        adapter = new MenuItemAdapter(this);
        listView.setAdapter(adapter);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        // the menu key closes the popup
        View.OnKeyListener listener = new View.OnKeyListener() {
            @Override
            final public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;
                // Only the key-down of the menu key is consumed; any other key falls through to
                // default handling.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    ItemMenuPopup.this.dismiss();
                    b = true;
                }
                return b;
            }
        };
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            final public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The popup closes even with no listener set; the chosen item is looked up by the
                // clicked position.
                ItemMenuPopup.this.dismiss();
                if (itemListener != null) {
                    MenuItem2 item = items.get(pos);
                    itemListener.onItemSelected(item);
                }
            }
        });
        setContentView(view);
        // A focusable popup with focus requested on the list is what lets the key listener receive
        // the menu key.
        setFocusable(true);
        listView.setOnKeyListener(listener);
        listView.requestFocus();
        view.setOnKeyListener(listener);
        // The popup never asks for the soft keyboard.
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);

        // Image menus use a wider width dimension than text menus.
        setWidth(context.getResources().getDimensionPixelSize(
                style == MenuStyle.ImageMenu ? R.dimen.menu_item_width_image
                        : R.dimen.menu_item_width_text));
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.menu_button_popup_bg));
    }

    final public void addItem(MenuItem2 item) {
        if (item != null) {
            items.add(item);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    final public void setItemListener(MenuItemListener listener) {
        itemListener = listener;
    }
}
