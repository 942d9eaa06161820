// Stand-in for the support library's RecyclerView: a framework ListView that shows the rows of a
// RecyclerView.Adapter through a bridge, with the adapter and holder members the launcher calls.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ListView {

    public RecyclerView(Context context) {
        super(context);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The list is vertical already. */
    public void setLayoutManager(LinearLayoutManager layoutManager) {
    }

    public void setAdapter(final Adapter adapter) {
        BaseAdapter bridge = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                int type = adapter.getItemViewType(position);
                ViewHolder holder = convertView == null ? null : (ViewHolder) convertView.getTag();
                // The bridge reports one view type, so a recycled view may hold another type's
                // holder, which is replaced; the library keeps a pool per type.
                if (holder == null || holder.type != type) {
                    holder = adapter.onCreateViewHolder(parent, type);
                    holder.type = type;
                    holder.itemView.setTag(holder);
                }
                holder.position = position;
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        adapter.observers.add(bridge);
        super.setAdapter(bridge);
    }

    /** The adapter: its rows, the type of each, and a holder made and bound per row. */
    public abstract static class Adapter<VH extends ViewHolder> {
        final List<BaseAdapter> observers = new ArrayList<>();

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /** Rows were inserted from start on. */
        public final void notifyItemRangeInserted(int start, int count) {
            // start and count are ignored and every row is bound again, unlike the library, which
            // updates and animates only that range.
            changed();
        }

        /** Rows were removed from start on. */
        public final void notifyItemRangeRemoved(int start, int count) {
            changed();
        }

        private void changed() {
            for (BaseAdapter observer : observers) {
                observer.notifyDataSetChanged();
            }
        }
    }

    /** The holder of one row's views. */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;
        int type;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position this holder is bound to now. */
        public final int getAdapterPosition() {
            return position;
        }
    }
}
