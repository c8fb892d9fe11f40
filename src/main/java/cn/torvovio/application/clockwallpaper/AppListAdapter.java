/*
 * Backs a ListView with AppInfo rows, showing each entry's name and an icon that ImageLoader
 * delivers through a callback. The list is kept by reference, so its owner changes it in place and
 * then calls notifyDataSetChanged.
 */
package cn.torvovio.application.clockwallpaper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.torvovio.application.clockwallpaper.model.AppInfo;

import com.qb.ad.sdk.R;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
    private List<AppInfo> apps;
    private Context context;

    public AppListAdapter(Context ctx, List<AppInfo> apps) {
        this.context = ctx;
        this.apps = apps;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty.
        if (apps != null) {
            return apps.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Gives null for a null list or an out-of-range position, and getView then leaves the
        // row's views unchanged.
        if (position >= 0 && apps != null && position < apps.size()) {
            return apps.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is reordered or
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Reuses a recycled row when one is given. Inflating with a null parent ignores the
            // layout root's own layout params.
            view = LayoutInflater.from(this.context).inflate(R.layout.item_app, null);
        }
        TextView tvTitle = view.findViewById(R.id.tv_title);
        final ImageView ivIcon = view.findViewById(R.id.iv_icon);

        AppInfo info = (AppInfo) getItem(position);
        if (info != null) {
            tvTitle.setText(info.getName());
            // A new ImageLoader is built on every bind, from the entry's icon string, and the
            // callback writes into the captured ImageView.
            ImageLoader loader = new ImageLoader(info.getIcon());
            loader.load(new ImageLoader.ImageLoadCallback()
            {
                @Override
                public void onImageLoaded(Drawable drawable) {
                    ivIcon.setImageDrawable(drawable);
                }
            });
        }
        return view;
    }
}
