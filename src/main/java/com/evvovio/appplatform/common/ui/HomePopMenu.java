/*
 * Shows a drop-down menu in a PopupWindow, with its list rows built from an ItemBean array. The
 * constructor inflates the list once and binds a PopAdapter that reads the outer itemList field
 * directly. For this reason, setItemList refreshes the adapter itself after replacing the array.
 * showAsDropDown places the window near the right edge of the screen, and callers react to taps
 * through setOnItemClickListener.
 */
package com.evvovio.appplatform.common.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvovio.appplatform.application.BaseApplication;
import com.evvovio.txds.R;

public class HomePopMenu {

    private final Context context;
    private final PopupWindow popupWindow;
    private final ListView listView;
    private ItemBean[] itemList;
    private final int menuWidth;
    /**
     * Margin in pixels, taken off the popup width and off the right edge when positioning.
     */
    private static final int menuXoff = 5;
    private final PopAdapter popAdapter;

    public HomePopMenu(Context context, final int w, int h) {
        this.context = context;
        this.menuWidth = w;
        final View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
        listView = (ListView) view.findViewById(R.id.popmenu_listview);
        popAdapter = new PopAdapter();
        listView.setAdapter(popAdapter);

        // The window is 5 pixels narrower than w and as tall as its content.
        popupWindow = new PopupWindow(view, (menuWidth - menuXoff), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public ItemBean[] getItemList() {
        return itemList;
    }

    public void refreshData() {
        popAdapter.notifyDataSetChanged();
    }

    public void setItemList(ItemBean[] itemList) {
        this.itemList = itemList;
        refreshData();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void showAsDropDown(View v) {
        // Offset from the anchor's left edge. With screen width 720 and w 200, xoff is 515 and the
        // window is 195 wide, so an anchor at x 0 gives a span of 515 to 710.
        int xoff = BaseApplication.getInstance().getScreenWidth() - menuWidth
                - menuXoff;
        popupWindow.showAsDropDown(v, xoff, 0);
        // Focus and outside touch are set after showing, so update() is needed to apply them to
        // the window already on screen.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        this.popupWindow.update();
    }

    private final class PopAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list shows as an empty menu. getView indexes itemList without a null check
            // and is only reached when the count is above zero.
            return itemList == null ? 0 : itemList.length;
        }

        @Override
        public Object getItem(int position) {
            return itemList == null ? null : itemList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the holder stored in their tag instead of looking the views up
            // again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pomenu_item, null);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.popmenu_title);
                holder.img = (ImageView) convertView.findViewById(R.id.popmenu_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(itemList[position].getTitle());
            // resId is applied as the icon's background, not as its image source.
            holder.img.setBackgroundResource(itemList[position].getResId());
            return convertView;
        }

        private final class ViewHolder {
            private TextView title;
            private ImageView img;
        }
    }

    /**
     * A non-static inner class, so instances are created through a HomePopMenu instance. The
     * adapter reads only title and resId.
     */
    public class ItemBean {
        private int itemId;
        private String title;
        private int resId;

        public ItemBean() {
            super();
        }
        /**
         * Argument order is id, then icon resource, then title.
         */
        public ItemBean(int id, int resId, String title) {
            super();
            this.itemId = id;
            this.title = title;
            this.resId = resId;
        }

        public int getItemId() {
            return itemId;
        }

        public int getResId() {
            return resId;
        }

        public String getTitle() {
            return title;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public void setResId(int resId) {
            this.resId = resId;
        }

        public void setTitle(String title) {
            this.title = title;
        }

    }
}
